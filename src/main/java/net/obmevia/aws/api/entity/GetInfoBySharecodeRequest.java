package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a look-up of the entry behind a share code.
 */
public class GetInfoBySharecodeRequest {

	private String _token;
	private String _userid;
	private String _sharecode;

	public GetInfoBySharecodeRequest(String token, String userid, String sharecode) {
		_token = token;
		_userid = userid;
		_sharecode = sharecode;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "token", _token }, { "userid", _userid }, { "sharecode", _sharecode } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getinfobysharecode");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "getinfobysharecode");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
