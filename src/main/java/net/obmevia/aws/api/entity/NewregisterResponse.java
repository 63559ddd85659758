/*
 * Renders a registration reply as a newregister XML document holding the inherited status and up
 * to two URIs. The URIs are set through the accessors, and toXml reads them and the status field
 * when it runs.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class NewregisterResponse extends ApiResponse 
{
	
	private String registrationuri;
	
	private String rejectionuri;

	public String getRegistrationuri() {
		return registrationuri;
	}

	public void setRegistrationuri(String registrationuri) {
		this.registrationuri = registrationuri;
	}

	public String getRejectionuri() {
		return rejectionuri;
	}

	public void setRejectionuri(String rejectionuri) {
		this.rejectionuri = rejectionuri;
	}

	public String toXml()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "newregister");
			serializer.startTag("", "status");
			// _status is inherited from ApiResponse and is always written, converted with
			// String.valueOf.
			serializer.text(String.valueOf(_status));
			serializer.endTag("", "status");
			// Each URI element is left out when its field is null, and any serializer failure is
			// rethrown as a RuntimeException.
			if (registrationuri != null)
			{
				serializer.startTag("", "registrationuri");
				serializer.text(registrationuri);
				serializer.endTag("", "registrationuri");
			}
			if (rejectionuri != null)
			{
				serializer.startTag("", "rejectionuri");
				serializer.text(rejectionuri);
				serializer.endTag("", "rejectionuri");
			}
			serializer.endTag("", "newregister");
			serializer.endDocument();
			return writer.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
}
