/*
 * Carries a token, a user id and an optional client set, and serializes them into a
 * listacltoothers XML document. The fields are filled by the three-argument constructor or by the
 * setters, and toXml reads them at call time.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ListAclToOthersRequest 
{

	private String _token;
	
	public String getToken()
	{
		return _token;
	}
	public void setToken(String value)
	{
		_token = value;
	}
	
	private String _userid;
	
	public String getUserid()
	{
		return _userid;
	}
	public void setUserid(String value)
	{
		_userid = value;
	}
	
	private String clientSet;
	
	public String getClientSet() {
		return clientSet;
	}

	public void setClientSet(String clientSet) {
		this.clientSet = clientSet;
	}
	
	public ListAclToOthersRequest ()
	{
		
	}
	
	public ListAclToOthersRequest (String uid, String token, String clientSet)
	{
		_userid = uid;
		_token = token;
		this.clientSet = clientSet;
		
	}
	
	/**
	 * Element order is token, userid, then the optional clientset. Serializer exceptions are
	 * caught and rethrown as an unchecked RuntimeException.
	 */
	public String toXml()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "listacltoothers");
			serializer.startTag("", "token");
			serializer.text(_token);
			serializer.endTag("", "token");
			serializer.startTag("", "userid");
			serializer.text(_userid);
			serializer.endTag("", "userid");
			// A null client set drops the clientset element altogether; it is never written as an
			// empty tag.
			if (this.clientSet != null)
			{
				serializer.startTag("", "clientset");
				serializer.text(this.clientSet);
				serializer.endTag("", "clientset");				
			}
			serializer.endTag("", "listacltoothers");
			serializer.endDocument();
			return writer.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
}
