package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a look-up of an area's service gateway.
 */
public class AcquireServiceGatewayRequest {

	private String _areaid;

	public AcquireServiceGatewayRequest(String areaid) {
		_areaid = areaid;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "areaid", _areaid } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "acquireservicegateway");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "acquireservicegateway");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
