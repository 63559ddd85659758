package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a look-up of the user's service gateway; domain and brand are sent only when set.
 */
public class RequestServiceGatewayRequest {

	private String _userid;
	private String _password;
	private String _domain;
	private String _brand;

	public RequestServiceGatewayRequest(String userid, String password) {
		_userid = userid;
		_password = password;
	}

	public void setDomain(String value) { _domain = value; }
	public void setBrand(String value) { _brand = value; }

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "userid", _userid }, { "password", _password }, { "domain", _domain },
				{ "brand", _brand } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "requestservicegateway");
			for (String[] tag : tags) {
				if (tag[1] == null)
					continue;
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "requestservicegateway");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
