package net.obmevia.aws.api.entity;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

/**
 * Times of an entry as epoch seconds in text, plus the machine and client that wrote it.
 */
public class Attribute {

	private String _creationtime;
	private String _lastaccesstime;
	private String _lastwritetime;
	private String _xmachinename;
	private String _clienttype;

	public String getCreationtime() { return _creationtime; }
	public void setCreationtime(String value) { _creationtime = value; }

	public String getLastaccesstime() { return _lastaccesstime; }
	public void setLastaccesstime(String value) { _lastaccesstime = value; }

	public String getLastwritetime() { return _lastwritetime; }
	public void setLastwritetime(String value) { _lastwritetime = value; }

	public void setxMachinename(String value) { _xmachinename = value; }

	public void setClienttype(String value) { _clienttype = value; }

	/**
	 * Writes the set fields as sibling elements without a prolog, to sit inside an attribute
	 * element.
	 */
	public String toXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xmlSerializer.setOutput(writer);
			tag(xmlSerializer, "creationtime", _creationtime);
			tag(xmlSerializer, "lastaccesstime", _lastaccesstime);
			tag(xmlSerializer, "lastwritetime", _lastwritetime);
			tag(xmlSerializer, "xmachinename", _xmachinename);
			tag(xmlSerializer, "clienttype", _clienttype);
			xmlSerializer.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	private static void tag(XmlSerializer xs, String name, String value) throws IOException {
		if (value == null)
			return;
		xs.startTag("", name);
		xs.text(value);
		xs.endTag("", name);
	}

}
