/*
 * Holds a self-activation reply, carrying an account id, two password fields, a service gateway
 * and a time on top of the status kept by ApiResponse. toXml writes them back out as a plain
 * selfactivation XML document.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SelfActivationResponse extends ApiResponse {

	private String _time;
	private String _userid;
	private String _userpwd;
	private String _password;
	private String _servicegateway;

	public SelfActivationResponse() {
	}

	public String getTime() {
		return _time;
	}

	public void setTime(String value) {
		_time = value;
	}

	public String getUserid() {
		return _userid;
	}

	public void setUserid(String _userid) {
		this._userid = _userid;
	}

	public String getUserpwd() {
		return _userpwd;
	}

	public void setUserpwd(String _userpwd) {
		this._userpwd = _userpwd;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String _password) {
		this._password = _password;
	}

	public String getServicegateway() {
		return _servicegateway;
	}

	public void setServicegateway(String _servicegateway) {
		this._servicegateway = _servicegateway;
	}

	/**
	 * Writes status first, from the inherited _status field, then userid, userpwd, password,
	 * servicegateway and time in that order. Unlike SelfActivationRequest.toXml, the result is
	 * returned as XML text without encryption. Serializer failures surface as a RuntimeException.
	 */
	public String toXml() {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			ser.setOutput(sw);
			ser.startDocument("UTF-8", true);
			ser.startTag("", "selfactivation");
			ser.startTag("", "status");
			ser.text(String.valueOf(_status));
			ser.endTag("", "status");

			ser.startTag("", "userid");
			ser.text(_userid);
			ser.endTag("", "userid");

			ser.startTag("", "userpwd");
			ser.text(_userpwd);
			ser.endTag("", "userpwd");

			ser.startTag("", "password");
			ser.text(_password);
			ser.endTag("", "password");

			ser.startTag("", "servicegateway");
			ser.text(_servicegateway);
			ser.endTag("", "servicegateway");

			ser.startTag("", "time");
			ser.text(_time);
			ser.endTag("", "time");

			ser.endTag("", "selfactivation");
			ser.endDocument();

			return sw.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
