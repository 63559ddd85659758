/*
 * Builds the rejectsharing XML body from a token, a scrip and an entry id, and returns it as plain
 * XML text with no URL encoding. The constructor sets the token and the entry id, while the scrip
 * is filled in automatically.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class RejectSharingRequest {

	public RejectSharingRequest() {
	}

	public RejectSharingRequest(String token, String entryid) {
		_token = token;
		_entryid = entryid;
	}

	private String _token;
	/**
	 * Defaults to the creation time in epoch milliseconds as a decimal string, so two requests
	 * built in the same millisecond get the same value; setScrip replaces it.
	 */
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _entryid;

	public String getToken() {
		return _token;
	}

	public void setToken(String value) {
		_token = value;
	}

	public String getScrip() {
		return _scrip;
	}

	public void setScrip(String value) {
		_scrip = value;
	}

	public String getEntryid() {
		return _entryid;
	}

	public void setEntryid(String value) {
		_entryid = value;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "rejectsharing");

			serializer.startTag("", "token");
			serializer.text(_token);
			serializer.endTag("", "token");

			serializer.startTag("", "scrip");
			serializer.text(_scrip);
			serializer.endTag("", "scrip");

			serializer.startTag("", "entryid");
			// Elements follow the fixed order token, scrip, entryid.
			serializer.text(_entryid);
			serializer.endTag("", "entryid");

			serializer.endTag("", "rejectsharing");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
