package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a remove call for one entry.
 */
public class FolderRemoveRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _id;
	private boolean _isgroupaware;

	public FolderRemoveRequest(String userid, String token, String id, boolean isgroupaware) {
		_userid = userid;
		_token = token;
		_id = id;
		_isgroupaware = isgroupaware;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "remove");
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

				serializer.startTag("", "id");
				serializer.text(_id);
				serializer.endTag("", "id");

				serializer.startTag("", "isgroupaware");
				serializer.text(_isgroupaware ? "1" : "0");
				serializer.endTag("", "isgroupaware");
			}
			serializer.endTag("", "remove");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
