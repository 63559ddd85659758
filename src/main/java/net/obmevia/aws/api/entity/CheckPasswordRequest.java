/*
 * Builds the XML body of a checkpassword request from three strings: a token, a user id and a suri
 * value. The values come from the three-argument constructor or the setters, and toXml reads them
 * only when it is called, so a setter used afterwards changes the next output.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CheckPasswordRequest extends ApiResponse {
	
	private String _token;
	
	private String _userid;
	
	private String _suri;
	
	public CheckPasswordRequest(){
		
	}
	// CONSTRUCTOR
	public CheckPasswordRequest(String uid, String token, String suri){

		_userid = uid;
		_token = token;
		_suri = suri;
	}
	
    public String getToken(){
		
		return _token;
	}
    
	public void setToken(String value){
		
		_token = value;
	}
	
	public String getUserid(){
		
		return _userid;
	}
	
	public void setUserid(String value){
		
		_userid = value;
	}
	
	public String getSuri(){

		return _suri;
	}
	
	public void setSuri(String value){
		
		_suri = value;
	}

	/**
	 * Writes a UTF-8 declaration marked standalone, then a checkpassword root with token, userid
	 * and suri children in that fixed order; the serializer escapes the text of each child.
	 */
	public String toXml(){
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        
        try{
	        xmlSerializer.setOutput(writer);
	        xmlSerializer.startDocument("UTF-8", true);
	        xmlSerializer.startTag("", "checkpassword");
	        
	        xmlSerializer.startTag("", "token");
	        xmlSerializer.text(_token);
	        xmlSerializer.endTag("", "token");
	        
	        xmlSerializer.startTag("", "userid");
	        xmlSerializer.text(_userid);
	        xmlSerializer.endTag("", "userid");
	        
	        xmlSerializer.startTag("", "suri");
	        xmlSerializer.text(_suri);
	        xmlSerializer.endTag("", "suri");
	        
	        xmlSerializer.endTag("", "checkpassword");
	        xmlSerializer.endDocument();
	        
	        return writer.toString();
        }	
        
        catch(Exception e){
        	
        	// IOException and any other failure leave toXml as an unchecked RuntimeException, so
        	// callers need no throws clause.
        	throw new RuntimeException(e);
        } 
	}
}
