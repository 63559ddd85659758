package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a latest-changes (or latest-uploads) list: top entries under the targetroot ids.
 */
public class GetLatestChangeFilesRequest {

	private String _userid;
	private String _token;
	private int _top;
	private String _targetroot;
	private int _sortdirection;

	public GetLatestChangeFilesRequest(String userid, String token, int top, String targetroot, int sortdirection) {
		_userid = userid;
		_token = token;
		_top = top;
		_targetroot = targetroot;
		_sortdirection = sortdirection;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "userid", _userid }, { "token", _token }, { "top", String.valueOf(_top) },
				{ "targetroot", _targetroot }, { "sortdirection", String.valueOf(_sortdirection) } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getlatestchangefiles");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "getlatestchangefiles");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
