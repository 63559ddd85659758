/*
 * Serializes a move request that puts one file id under a new parent, together with a user id and
 * a token. All values come from the constructor, and setters can change them. toXml writes token,
 * scrip, userid, id and parent under a move root, in that order.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FileMoveRequest{
	
	private String _token;
	
	/**
	 * Stamped with the creation-time milliseconds as text, so a request reused later still carries
	 * its original stamp unless setScrip is called.
	 */
	private String _scrip = String.valueOf( System.currentTimeMillis() );
		
	private String _id;
	
	private String _parent;
	
	private String _userid;
	
	/**
	 * There is no no-argument constructor. dstPath is stored as the parent and sent under the
	 * parent tag.
	 */
	public FileMoveRequest(String uid, String token, String fileid, String dstPath){
		
		_userid = uid;
		
		_token = token;
		
		_id = fileid;
		
		_parent = dstPath;
	}
	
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
	
	public String getUserid(){
		
		return _userid;
	}
	
	public void setUserid(String value){
		
		_userid = value;
	}

	public String getId() {
		return _id;
	}

	public void setId(String value) {
		this._id = value;
	}

	public String getParent() {
		return _parent;
	}

	public void setParent(String value) {
		this._parent = value;
	}


	public String toXml() {
        
		XmlSerializer xmlSerializer = Xml.newSerializer();
        java.io.StringWriter writer = new StringWriter();
        
        try{
        	
	        xmlSerializer.setOutput(writer);
	        xmlSerializer.startDocument("UTF-8", true);
	        xmlSerializer.startTag("", "move");
	        
	        xmlSerializer.startTag("", "token");
	        xmlSerializer.text(_token);
	        xmlSerializer.endTag("", "token");
	        
	        xmlSerializer.startTag("", "scrip");
	        xmlSerializer.text(_scrip);
	        xmlSerializer.endTag("", "scrip");
	        
	        xmlSerializer.startTag("", "userid");
	        xmlSerializer.text(_userid);
	        xmlSerializer.endTag("", "userid");

	        xmlSerializer.startTag("", "id");
	        xmlSerializer.text(_id);
	        xmlSerializer.endTag("", "id");
	        
	        xmlSerializer.startTag("", "parent");
	        xmlSerializer.text(_parent);
	        xmlSerializer.endTag("", "parent");
	        
	        xmlSerializer.endTag("", "move");
	        xmlSerializer.endDocument();
	        
	        return writer.toString();
        }       
        
        catch(Exception e){
        	
        	// Serializer failures come out as an unchecked RuntimeException wrapping the cause.
        	throw new RuntimeException(e);
        } 
	}
}
