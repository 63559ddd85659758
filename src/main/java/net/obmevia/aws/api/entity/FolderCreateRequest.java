package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a folder create. attr is the Attribute XML fragment, sent as text.
 */
public class FolderCreateRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _parent;
	private String _display;
	private String _attr;
	private boolean _isgroupaware;

	public FolderCreateRequest(String userid, String token, String parent, String display, String attr,
			boolean isgroupaware) {
		_userid = userid;
		_token = token;
		_parent = parent;
		_display = display;
		_attr = attr;
		_isgroupaware = isgroupaware;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "create");
			{
				serializer.startTag("", "token");
				serializer.text(_token);
				serializer.endTag("", "token");

				serializer.startTag("", "scrip");
				serializer.text(_scrip);
				serializer.endTag("", "scrip");

				serializer.startTag("", "userid");
				serializer.text(_userid);
				serializer.endTag("", "userid");

				serializer.startTag("", "parent");
				serializer.text(_parent);
				serializer.endTag("", "parent");

				serializer.startTag("", "display");
				serializer.text(_display);
				serializer.endTag("", "display");

				serializer.startTag("", "attribute");
				serializer.text(_attr);
				serializer.endTag("", "attribute");

				serializer.startTag("", "isgroupaware");
				serializer.text(_isgroupaware ? "1" : "0");
				serializer.endTag("", "isgroupaware");
			}
			serializer.endTag("", "create");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
