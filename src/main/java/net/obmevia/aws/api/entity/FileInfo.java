/*
 * Holds the metadata of one stored file, filled through setters, and renders it as a file XML
 * document. toXml reads every field when it is called and writes the fields as child elements in a
 * fixed order. Numbers become decimal text and each boolean flag becomes 1 or 0. The attribute
 * object contributes its own toXml output as escaped text.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FileInfo{

	/**
	 * file id
	 */
	private String _id;
	
	/**
	 * file status
	 */
	private int _status;
	
	/**
	 * file name
	 */
	private String _display;
	
	/**
	 * Attribute
	 */
	private Attribute _attribute;
	
	/**
	 * yes or no [0: false, 1:true]
	 */
	private boolean _isencrypted;
	
	/**
	 * file size
	 */
	private long _size;
	
	/**
	 * (1:Yes /0: No)
	 */
	private boolean _isowner;
	
	/**
	 * (1: Yes / 0: No)
	 */
	private boolean _isbackup;
	
	/**
	 * owner origin deleted. Yes/No
	 */
	private boolean _isorigdeleted;
	
	/**
	 * (1:Yes / 0: No)
	 */
	private boolean _isinfected;
	
	/**
	 * (1:Yes / 0: No)
	 */
	private boolean _ispublic;
	
	/**
	 * file version
	 */
	private int _headversion;
	
	/**
	 * (Date)
	 */
	private String _createdtime;
	
	/**
	 * (Date)
	 */
	private String _lastmodifiedtime;
	
	/**
	 * Stored as an int, not as a flag like the others, and written as its number; it starts at 0.
	 */
	private int isgroupaware = 0;
	
	/**
	 * toXml writes neither contributor nor isprivacyrisk, so both exist only on the object and its
	 * accessors.
	 */
	private String contributor;
	
	/**
	 * 0(false) or 1(true)
	 */
	private boolean isprivacyrisk = false;
	
	private String _markid;

	public String getId() {
		return _id;
	}

	public void setId(String value) {
		this._id = value;
	}

	public int getStatus() {
		return _status;
	}

	public void setStatus(int value) {
		this._status = value;
	}

	public String getDisplay() {
		return _display;
	}

	public void setDisplay(String value) {
		this._display = value;
	}

	public Attribute getAttribute() {
		return _attribute;
	}

	public void setAttribute(Attribute value) {
		this._attribute = value;
	}

	public boolean getIsencrypted() {
		return _isencrypted;
	}

	public void setIsencrypted(boolean value) {
		this._isencrypted = value;
	}

	public long getSize() {
		return _size;
	}

	public void setSize(long value) {
		this._size = value;
	}

	public boolean getIsowner() {
		return _isowner;
	}

	public void setIsowner(boolean value) {
		this._isowner = value;
	}

	public boolean getIsbackup() {
		return _isbackup;
	}

	public void setIsbackup(boolean value) {
		this._isbackup = value;
	}

	public boolean getIsorigdeleted() {
		return _isorigdeleted;
	}

	public void setIsorigdeleted(boolean value) {
		this._isorigdeleted = value;
	}

	public boolean getIsinfected() {
		return _isinfected;
	}

	public void setIsinfected(boolean value) {
		this._isinfected = value;
	}

	public boolean getIspublic() {
		return _ispublic;
	}

	public void setIspublic(boolean value) {
		this._ispublic = value;
	}

	public int getHeadversion() {
		return _headversion;
	}

	public void setHeadversion(int value) {
		this._headversion = value;
	}

	public String getCreatedtime() {
		return _createdtime;
	}

	public void setCreatedtime(String value) {
		this._createdtime = value;
	}

	public String getLastmodifiedtime() {
		return _lastmodifiedtime;
	}

	public void setLastmodifiedtime(String value) {
		this._lastmodifiedtime = value;
	}
	
	public int getIsgroupaware() {
		return isgroupaware;
	}
	
	public void setIsgroupaware(int isgroupaware) {
		this.isgroupaware = isgroupaware;
	}
	
	public String getContributor() {
		return contributor;
	}
	
	public void setContributor(String contributor) {
		this.contributor = contributor;
	}
	
	public boolean getIsprivacyrisk() {
		return isprivacyrisk;
	}
	
	public void setIsprivacyrisk(boolean isprivacyrisk) {
		this.isprivacyrisk = isprivacyrisk;
	}

	public String getMarkid() {
		return _markid;
	}

	public void setMarkid(String value) {
		this._markid = value;
	}

	/**
	 * The catch takes every Exception, so any failure, from the serializer or from a field, ends
	 * up wrapped in the RuntimeException below. That includes a null _attribute, which fails when
	 * its toXml is called.
	 */
	public String toXml() {
        
		XmlSerializer xmlSerializer = Xml.newSerializer();
        java.io.StringWriter writer = new StringWriter();
        
        try{
	        
	        xmlSerializer.setOutput(writer);
	        xmlSerializer.startDocument("UTF-8", true);
	        // The root element is named file, and the children use the bare field names without
	        // underscores.
	        xmlSerializer.startTag("", "file");
	        
	        xmlSerializer.startTag("", "id");
	        xmlSerializer.text(_id);
	        xmlSerializer.endTag("", "id");

	        xmlSerializer.startTag("", "status");
	        // status, size and headversion go out through String.valueOf, so a size of 1048576 is
	        // written as the text 1048576, with no unit or grouping.
	        xmlSerializer.text(String.valueOf(_status));
	        xmlSerializer.endTag("", "status");

	        xmlSerializer.startTag("", "display");
	        xmlSerializer.text(_display);
	        xmlSerializer.endTag("", "display");
	        
	        xmlSerializer.startTag("", "attribute");
	        // The attribute's XML is passed to text, not written as elements, so its markup is
	        // escaped. A '<' in that string appears as &lt; inside the attribute element, and
	        // readers must unescape it and parse it again to get the nested structure.
	        xmlSerializer.text(_attribute.toXml());
	        xmlSerializer.endTag("", "attribute");

	        xmlSerializer.startTag("", "isencrypted");
	        // From here on, each boolean flag becomes "1" for true and "0" for false, matching the
	        // 0/1 notes on the fields.
	        xmlSerializer.text(_isencrypted ? "1" : "0");
	        xmlSerializer.endTag("", "isencrypted");
	        
	        xmlSerializer.startTag("", "size");
	        xmlSerializer.text(String.valueOf(_size));
	        xmlSerializer.endTag("", "size");
	        
	        xmlSerializer.startTag("", "isowner");
	        xmlSerializer.text(_isowner ? "1" : "0");
	        xmlSerializer.endTag("", "isowner");
	        
	        xmlSerializer.startTag("", "isbackup");
	        xmlSerializer.text(_isbackup ? "1" : "0");
	        xmlSerializer.endTag("", "isbackup");
	        
	        xmlSerializer.startTag("", "isorigdeleted");
	        xmlSerializer.text(_isorigdeleted ? "1" : "0");
	        xmlSerializer.endTag("", "isorigdeleted");
	        
	        xmlSerializer.startTag("", "isinfected");
	        xmlSerializer.text(_isinfected ? "1" : "0");
	        xmlSerializer.endTag("", "isinfected");
	        
	        xmlSerializer.startTag("", "ispublic");
	        xmlSerializer.text(_ispublic ? "1" : "0");
	        xmlSerializer.endTag("", "ispublic");
	        
	        xmlSerializer.startTag("", "headversion");
	        xmlSerializer.text(String.valueOf(_headversion));
	        xmlSerializer.endTag("", "headversion");
	        
	        xmlSerializer.startTag("", "createdtime");
	        // Both times are passed through as the strings that were set, with no date formatting
	        // here.
	        xmlSerializer.text(_createdtime);
	        xmlSerializer.endTag("", "createdtime");
	        
	        xmlSerializer.startTag("", "lastmodifiedtime");
	        xmlSerializer.text(_lastmodifiedtime);
	        xmlSerializer.endTag("", "lastmodifiedtime");
	        
	        xmlSerializer.startTag("", "isgroupaware");
	        xmlSerializer.text(String.valueOf(isgroupaware));
	        xmlSerializer.endTag("", "isgroupaware");
	        
	        xmlSerializer.startTag("", "markid");
	        // markid is the last child. The file root is then closed, and endDocument flushes the
	        // writer before its buffer is read.
	        xmlSerializer.text(_markid);
	        xmlSerializer.endTag("", "markid");

	        xmlSerializer.endTag("", "file");
	        xmlSerializer.endDocument();
	        
	        return writer.toString();
        }       
        
        catch(Exception e){
        	
        	// Wrapping keeps the signature free of checked exceptions, and the cause is kept on
        	// the RuntimeException.
        	throw new RuntimeException(e);
        } 
	}

}
