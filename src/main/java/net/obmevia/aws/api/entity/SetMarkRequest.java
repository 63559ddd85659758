package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a mark (star) change on one entry.
 */
public class SetMarkRequest {

	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _entryid;
	private boolean _isfolder;
	private String _mark;

	public SetMarkRequest(String token, String entryid, boolean isfolder, String mark) {
		_token = token;
		_entryid = entryid;
		_isfolder = isfolder;
		_mark = mark;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "isfolder", _isfolder ? "1" : "0" },
				{ "entryid", _entryid }, { "mark", _mark } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "setmark");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "setmark");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
