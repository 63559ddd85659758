/*
 * Builds the XML body of an account-info request whose root element is aaa. It always carries the
 * userid, password and a time value, and adds token and progkey only when they are set. The time
 * defaults to the moment the object was built, in epoch milliseconds, not the moment toXml runs,
 * unless setTime replaces it.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetAccountInfoRequest {

	private String _userid = null;
	private String _password = null;
	private String _token = null;
	/**
	 * Read once at construction and stored as decimal text, so a request built and serialized
	 * later still sends its creation time.
	 */
	private String _time = String.valueOf(System.currentTimeMillis());
	private String _progkey = null;

	public GetAccountInfoRequest() {
	}

	public GetAccountInfoRequest(String uid, String pwd) {
		_userid = uid;
		_password = pwd;
	}

	public String getUserid() {
		return _userid;
	}

	public void setUserid(String value) {
		_userid = value;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String value) {
		_password = value;
	}

	public String getToken() {
		return _token;
	}

	public void setToken(String value) {
		_token = value;
	}

	public String getTime() {
		return _time;
	}

	public void setTime(String value) {
		_time = value;
	}

	public String getProgkey() {
		return _progkey;
	}

	public void setProgkey(String value) {
		_progkey = value;
	}

	/**
	 * Builds the &lt;aaa&gt; request: userid, password, optional token, time
	 * and optional progkey.
	 */
	public String toXml() {

		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "aaa");

			serializer.startTag("", "userid");
			serializer.text(_userid);
			serializer.endTag("", "userid");

			serializer.startTag("", "password");
			serializer.text(_password);
			serializer.endTag("", "password");

			// token and progkey are left out only when null; an empty string still produces an
			// empty element. The element order is fixed: userid, password, token, time, progkey.
			if (_token != null) {
				serializer.startTag("", "token");
				serializer.text(_token);
				serializer.endTag("", "token");
			}

			serializer.startTag("", "time");
			serializer.text(_time);
			serializer.endTag("", "time");

			if (_progkey != null) {
				serializer.startTag("", "progkey");
				serializer.text(_progkey);
				serializer.endTag("", "progkey");
			}

			serializer.endTag("", "aaa");
			serializer.endDocument();

			return writer.toString();

		} catch (Exception e) {

			// Any exception thrown while serializing is rethrown unchecked as RuntimeException.
			throw new RuntimeException(e);
		}
	}

}
