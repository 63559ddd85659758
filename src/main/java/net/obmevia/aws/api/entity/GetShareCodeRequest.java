package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a share link request; entrytype "0" is a folder, "1" a file.
 */
public class GetShareCodeRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _entrytype;
	private String _entryid;
	private boolean _isgroupaware;

	public GetShareCodeRequest(String userid, String token, String entrytype, String entryid, boolean isgroupaware) {
		_userid = userid;
		_token = token;
		_entrytype = entrytype;
		_entryid = entryid;
		_isgroupaware = isgroupaware;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "entrytype", _entrytype },
				{ "entryid", _entryid }, { "isgroupaware", _isgroupaware ? "1" : "0" } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getsharecode");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "getsharecode");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
