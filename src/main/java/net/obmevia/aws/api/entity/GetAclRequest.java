/*
 * Builds the XML body of a getacl request from the inherited _token, _scrip, _userid, _isFolder
 * and _entryid fields of GetAdvancedSharecodeRequest, plus an optional clientset. The constructor
 * passes the first four values to the parent, and toXml is overridden to write a getacl root in
 * their place.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetAclRequest extends GetAdvancedSharecodeRequest {

	protected String clientset;

	public GetAclRequest(String token, String userid, boolean isFolder,
			String entryid, String clientset) {

		super(token, userid, isFolder, entryid);
		this.clientset = clientset;
	}

	@Override
	public String toXml() {

		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getacl");

			serializer.startTag("", "token");
			serializer.text(_token);
			serializer.endTag("", "token");

			serializer.startTag("", "scrip");
			serializer.text(_scrip);
			serializer.endTag("", "scrip");

			serializer.startTag("", "userid");
			serializer.text(_userid);
			serializer.endTag("", "userid");

			// isfolder
			serializer.startTag("", "isfolder");
			// The folder flag is sent as "1" or "0".
			serializer.text(_isFolder ? "1" : "0");
			serializer.endTag("", "isfolder");

			// entryid
			serializer.startTag("", "entryid");
			serializer.text(_entryid);
			serializer.endTag("", "entryid");

			// clientset is the last element and is written only when non-null; an empty string
			// still gives an empty element.
			if (clientset != null) {
				serializer.startTag("", "clientset");
				serializer.text(clientset);
				serializer.endTag("", "clientset");
			}

			serializer.endTag("", "getacl");
			serializer.endDocument();

			return writer.toString();

		} catch (Exception e) {

			throw new RuntimeException(e);
		}
	}
}
