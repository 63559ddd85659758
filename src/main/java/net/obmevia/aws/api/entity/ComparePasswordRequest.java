/*
 * Serializes a comparepassword request made of a token, a user id, a folder flag, an id under the
 * ffid tag and a password. Fields come from the five-argument constructor or the setters and are
 * read only when toXml runs. toXml emits them as XML children in a fixed order.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ComparePasswordRequest extends ApiResponse {
	
	private String _token;
	
	private String _userid;
	
	private boolean _isfolder;
	       
	private String _ffid;
	
	private String _password;
	
	public ComparePasswordRequest(){

	}

	/**
	 * Parameters put the user id before the token, the reverse of their order in the output, so
	 * positional calls must follow this signature.
	 */
	public ComparePasswordRequest(String uid, String token, boolean isfolder, String ffid, String password){

		_userid = uid;
		_token = token;
		_isfolder = isfolder;
		_ffid = ffid;
		_password = password;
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
	
	public boolean getIsfolder(){
		
		return _isfolder;
	}
	
	public void setIsfolder(boolean value){
		
		_isfolder = value;
	}
	
	public String getFfid() {
		
		return _ffid;
	}

	public void setFfid(String value) {
		
		_ffid = value;
	}

	public String getPassword() {
		
		return _password;
	}

	public void setPassword(String value) {
		
		_password = value;
	}

	public String toXml(){
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        
        try{
	        xmlSerializer.setOutput(writer);
	        xmlSerializer.startDocument("UTF-8", true);
	        xmlSerializer.startTag("", "comparepassword");
	        
	        xmlSerializer.startTag("", "token");
	        xmlSerializer.text(_token);
	        xmlSerializer.endTag("", "token");
	        
	        xmlSerializer.startTag("", "userid");
	        xmlSerializer.text(_userid);
	        xmlSerializer.endTag("", "userid");
	        
	        xmlSerializer.startTag("", "isfolder");
	        // The boolean is sent as a digit, so true gives <isfolder>1</isfolder> and false gives
	        // 0.
	        xmlSerializer.text(_isfolder ? "1" : "0");
	        xmlSerializer.endTag("", "isfolder");
	        
	        // entryid
	        xmlSerializer.startTag("", "ffid");
	        xmlSerializer.text(_ffid);
	        xmlSerializer.endTag("", "ffid");
	        
	        // password
	        xmlSerializer.startTag("", "passwd");
	        // The password goes out under the tag passwd, not password, as plain text inside the
	        // document.
	        xmlSerializer.text(_password);
	        xmlSerializer.endTag("", "passwd");
	        
	        xmlSerializer.endTag("", "comparepassword");
	        xmlSerializer.endDocument();
	        
	        return writer.toString();
        }	
        
        catch(Exception e){
        	
        	// Any serializer failure is rethrown unchecked, with the original exception as the
        	// cause.
        	throw new RuntimeException(e);
        } 
	}
	
}
