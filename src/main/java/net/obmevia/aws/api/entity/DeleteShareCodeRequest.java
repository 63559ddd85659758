/*
 * Serializes a deletesharecode request that carries a token, a scrip stamp, a user id, an optional
 * password, an entry type and an entry id. Values are set through the constructor or the setters
 * and read when toXml is called. toXml emits them as children of the root in that order and leaves
 * out the password when it is blank.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DeleteShareCodeRequest {
	
	private String _token;
	
	/**
	 * Set to the wall-clock milliseconds, as a decimal string, when the object is created. Unless
	 * setScrip replaces it, toXml sends that creation time, not the time of sending.
	 */
	private String _scrip = String.valueOf( System.currentTimeMillis() );
		
	private String _entryid;
	
	private String _userid;
	
	private String _password;
	
	private String _entrytype;
	
	public DeleteShareCodeRequest(){
		
	}
	
	/**
	 * Unlike the other request classes, the token comes before the user id here, and the type
	 * comes before the entry id.
	 */
	public DeleteShareCodeRequest(String token, String userid, String type, String eid, String password){
		
		_token = token;
		
		_userid = userid;
		
		_entrytype = type;	
		
		_entryid = eid;
		
		_password = password;
	}
	
	public String getToken(){
		
		return _token;
	}
	
	public void setToken(String value){
		
		_token = value;
	}
	
	public String getScrip(){
		
		return _scrip;
	}
	
	public void setScrip(String value){
		
		_scrip = value;
	}
	 
	public String getEntryid(){
		
		return _entryid;
	}
	
	public void setEntryid(String value){
		
		_entryid = value;
	}
	
	public String getUserId(){
		
		return _userid;
	}
	
	public void setUserId(String value){
		
		_userid = value;
	}
	
	public String getPassword(){
		
		return _password;
	}
	
	public void setPassword(String value){
		
		_password = value;
	}
	
	public String getEntryType(){
		
		return _entrytype;
	}
	
	public void setEntryType(String value){
		
		_entrytype = value;
	}
	
	public String toXml(){
        
		XmlSerializer xmlSerializer = Xml.newSerializer();
        java.io.StringWriter writer = new StringWriter();
        
        try{
        	xmlSerializer.setOutput(writer);
        	xmlSerializer.startDocument("UTF-8", true);
        	xmlSerializer.startTag("", "deletesharecode");
        	
        	xmlSerializer.startTag("", "token");
        	xmlSerializer.text(_token);
        	xmlSerializer.endTag("", "token");
        	
        	xmlSerializer.startTag("", "scrip");
        	xmlSerializer.text(_scrip);
        	xmlSerializer.endTag("", "scrip");
        	
        	xmlSerializer.startTag("", "userid");
        	xmlSerializer.text(_userid);
        	xmlSerializer.endTag("", "userid");
        	
        	// A password is sent only if it has at least one non-space character. Null, "" or "
        	// " leave out the whole password element, and a non-blank password is sent untrimmed.
        	if(_password != null && _password.trim().length() > 0){
	        	xmlSerializer.startTag("", "password");
	        	xmlSerializer.text(_password);
	        	xmlSerializer.endTag("", "password");
        	}

        	xmlSerializer.startTag("", "entrytype");
        	xmlSerializer.text(_entrytype);
        	xmlSerializer.endTag("", "entrytype");
        	
        	xmlSerializer.startTag("", "entryid");
        	xmlSerializer.text(_entryid);
        	xmlSerializer.endTag("", "entryid");
        	
        	xmlSerializer.endTag("", "deletesharecode");
	        xmlSerializer.endDocument();
	        
	        return writer.toString();
        }       
        
        catch(Exception e){
        	
        	throw new RuntimeException(e);
        } 
	}

}
