package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a file or folder rename; with autorename the server picks a free name instead of
 * replying 214.
 */
public class RenameRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _id;
	private boolean _isencrypted;
	private String _display;
	private boolean _isgroupaware;
	private boolean _autorename;

	public RenameRequest(String userid, String token, String id, boolean isencrypted, String display,
			boolean isgroupaware, boolean autorename) {
		_userid = userid;
		_token = token;
		_id = id;
		_isencrypted = isencrypted;
		_display = display;
		_isgroupaware = isgroupaware;
		_autorename = autorename;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "id", _id },
				{ "isencrypted", _isencrypted ? "1" : "0" }, { "display", _display },
				{ "isgroupaware", _isgroupaware ? "1" : "0" }, { "autorename", _autorename ? "1" : "0" } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "rename");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "rename");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
