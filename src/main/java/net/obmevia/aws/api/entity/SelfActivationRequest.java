/*
 * Holds the fields of a self-activation request and turns them into an encrypted request body.
 * Both constructors fill in a language, service and time, with the time read from the clock at
 * construction. The seven device details come from the second constructor or from the setters.
 * toXml writes a selfactivation document with those three values first, then a provision element
 * holding the device details, and returns the encrypted, encoded text of that XML.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import com.ecareme.utils.codec.Base64;
import com.ecareme.utils.crypto.AESCipher;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SelfActivationRequest {

	private String _language;
	private String _service;
	/**
	 * Milliseconds since the epoch as decimal text, fixed when the object is built. Only setTime
	 * replaces it, so a request serialized long after construction still carries its creation
	 * time.
	 */
	private String _time;

	private String _clienttype;
	private String _clientversion;
	private String _manufacturer;
	private String _productname;
	private String _machineid;
	private String _uuid;
	private String _mac;

	/**
	 * The seven device fields stay null here until the setters fill them.
	 */
	public SelfActivationRequest() {
		_language = "en_US";
		_service = "1";
		_time = String.valueOf(System.currentTimeMillis());
	}

	public SelfActivationRequest(String clienttype, String clientversion,
			String manufacturer, String productname, String machineid,
			String uuid, String mac) {
		_language = "en_US";
		_service = "1";
		_time = String.valueOf(System.currentTimeMillis());

		_clienttype = clienttype;
		_clientversion = clientversion;
		_manufacturer = manufacturer;
		_productname = productname;
		_machineid = machineid;
		_uuid = uuid;
		_mac = mac;
	}

	public String getClienttype() {
		return _clienttype;
	}

	public void setClienttype(String value) {
		_clienttype = value;
	}

	public String getClientversion() {
		return _clientversion;
	}

	public void setClientversion(String value) {
		_clientversion = value;
	}

	public String getManufacturer() {
		return _manufacturer;
	}

	public void setManufacturer(String value) {
		_manufacturer = value;
	}

	public String getProductname() {
		return _productname;
	}

	public void setProductname(String value) {
		_productname = value;
	}

	public String getMachineid() {
		return _machineid;
	}

	public void setMachineid(String value) {
		_machineid = value;
	}

	public String getUuid() {
		return _uuid;
	}

	public void setUuid(String value) {
		_uuid = value;
	}

	public String getMac() {
		return _mac;
	}

	public void setMac(String value) {
		_mac = value;
	}

	public String getLanguage() {
		return _language;
	}

	public void setLanguage(String value) {
		_language = value;
	}

	public String getService() {
		return _service;
	}

	public void setService(String value) {
		_service = value;
	}

	public String getTime() {
		return _time;
	}

	public void setTime(String value) {
		_time = value;
	}

	/**
	 * Element order is fixed: language, service, time, then provision with clienttype,
	 * clientversion, manufacturer, productname, machineid, uuid and mac. Any exception from
	 * serializing, encoding or encrypting is rethrown wrapped in a RuntimeException, so callers
	 * handle no checked exception.
	 */
	public String toXml() {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			ser.setOutput(sw);
			// Writes the XML declaration with UTF-8 encoding and standalone set, before the root
			// tag.
			ser.startDocument("UTF-8", true);
			ser.startTag("", "selfactivation");
			ser.startTag("", "language");
			ser.text(_language);
			ser.endTag("", "language");
			ser.startTag("", "service");
			ser.text(_service);
			ser.endTag("", "service");
			ser.startTag("", "time");
			ser.text(_time);
			ser.endTag("", "time");
			// The braces below only group the device elements; each one is nested inside
			// provision.
			ser.startTag("", "provision");
			{
				ser.startTag("", "clienttype");
				ser.text(_clienttype);
				ser.endTag("", "clienttype");

				ser.startTag("", "clientversion");
				ser.text(_clientversion);
				ser.endTag("", "clientversion");

				ser.startTag("", "manufacturer");
				ser.text(_manufacturer);
				ser.endTag("", "manufacturer");

				ser.startTag("", "productname");
				ser.text(_productname);
				ser.endTag("", "productname");

				ser.startTag("", "machineid");
				ser.text(_machineid);
				ser.endTag("", "machineid");

				ser.startTag("", "uuid");
				ser.text(_uuid);
				ser.endTag("", "uuid");

				ser.startTag("", "mac");
				ser.text(_mac);
				ser.endTag("", "mac");
			}
			ser.endTag("", "provision");
			ser.endTag("", "selfactivation");
			ser.endDocument();

			// The request body is AES-encrypted and Base64-encoded before sending
			AESCipher cipher = AESCipher.getInstance("AES_KEY_PLACEHOLDER".getBytes());
			// Encrypts the whole document text. endDocument must run before this, because it
			// closes any open tags and flushes output into sw.
			byte[] temp = cipher.encrypt(sw.toString().getBytes("UTF-8"));
			return Base64.encodeToString(temp);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

}
