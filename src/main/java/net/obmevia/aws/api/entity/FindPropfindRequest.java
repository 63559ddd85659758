package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a look-up of one child of parent by name and type (system.folder / system.file).
 */
public class FindPropfindRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _parent;
	private String _find;
	private String _type;

	public FindPropfindRequest(String userid, String token, String parent, String find, String type) {
		_userid = userid;
		_token = token;
		_parent = parent;
		_find = find;
		_type = type;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "parent", _parent },
				{ "find", _find }, { "type", _type } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "findpropfind");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "findpropfind");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
