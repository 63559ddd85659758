/*
 * Holds the reply to an entry information request and writes it back as XML under a getentryinfo
 * root. The common fields go out first: status and log message from ApiResponse, then scrip,
 * folder flag, display name, parent, backup flag and attribute. The folder flag then picks the
 * tail. Files add mimetype, infection flag, size, created time and head version, while folders add
 * only the hidden flag. Setting the folder flag therefore decides which other fields toXml reads.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 取得檔案或資料夾的資訊
 *
 */
public class GetEntryInfoResponse extends ApiResponse {
	private boolean _isfolder;
	private String _scrip;
	private String _display;
	private String _parent;
	private boolean _isbackup;
	
	/**
	 * Must be non-null before toXml runs, because toXml calls its toXml directly.
	 */
	private Attribute _attribute;
	private String _mimetype;
	/**
	 * Written only for files, like the rest of this field group.
	 */
	private boolean _isinfected = false;
	private long _filesize;
	private String _createdtime;
	private int _headversion;
	
	/**
	 * Written only when the entry is a folder.
	 */
	private boolean _ishidden = false;
	
	public boolean getIsFolder(){
		return _isfolder;
	}
	public void setIsFolder(boolean value){
		_isfolder = value;
	}
	
	public String getScrip(){
		return _scrip;
	}
	public void setScrip(String value){
		_scrip = value;		
	}
	
	public String getDisplay(){
		return _display;
	}
	public void setDisplay(String value){
		_display = value;		
	}
	
	public String getParent(){
		return _parent;
	}
	public void setParent(String value){
		_parent = value;		
	}
	
	public boolean getIsBackup(){
		return _isbackup;
	}
	public void setIsBackup(boolean value){
		_isbackup = value;		
	}
	
	public Attribute getAttribute(){
		return _attribute; 
	}
	public void setAttribute(Attribute value){
		_attribute = value;
	}
	
	public String getMimetype(){
		return _mimetype;
	}
	public void setMimetype(String value){
		_mimetype = value;
	}
	
	public boolean getIsInfected(){
		return _isinfected;
	}
	public void setIsInfected(boolean value){
		_isinfected = value;
	}
	
	public long getFileSize(){
		return _filesize;
	}
	public void setFileSize(long value){
		_filesize = value;
	}
	
	public String getCreatedTime(){
		return _createdtime;
	}
	public void setCreatedTime(String value){
		_createdtime = value;
	}
	
	public int getHeadVersion(){
		return _headversion;
	}
	public void setHeadVersion(int value){
		_headversion = value;
	}
	
	public boolean getIsHidden(){
		return _ishidden;
	}
	public void setIsHidden(boolean value){
		_ishidden = value;
	}
	
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getentryinfo");
			{
				serializer.startTag("", "status");
				serializer.text(String.valueOf(this._status));
				serializer.endTag("", "status");
				
				serializer.startTag("", "logmessage");
				// _logmessage is inherited from ApiResponse.
				serializer.text(this._logmessage);
				serializer.endTag("", "logmessage");

				serializer.startTag("", "scrip");
				serializer.text(this._scrip);
				serializer.endTag("", "scrip");

				serializer.startTag("", "isfolder");
				serializer.text(this._isfolder ? "1" : "0");
				serializer.endTag("", "isfolder");
				
				serializer.startTag("", "display");
				serializer.text(this._display);
				serializer.endTag("", "display");
				
				serializer.startTag("", "parent");
				serializer.text(this._parent);
				serializer.endTag("", "parent");
				
				serializer.startTag("", "isbackup");
				serializer.text(this._isbackup ? "1" : "0");
				serializer.endTag("", "isbackup");
				
				serializer.startTag("", "attribute");
				{
					// The attribute's XML goes through text(), which writes it as escaped
					// character data, so its markup ends up as text inside the attribute element,
					// not as child elements.
					serializer.text(this._attribute.toXml());
				}
				serializer.endTag("", "attribute");
				
				// Example: a file of size 2048 with head version 3 emits filesize "2048" and
				// headversion "3" and no ishidden, while a folder emits ishidden and none of these
				// five.
				if (!this._isfolder) {
					serializer.startTag("", "mimetype");
					serializer.text(this._mimetype);
					serializer.endTag("", "mimetype");
					
					serializer.startTag("", "isinfected");
					serializer.text(this._isinfected ? "1" : "0");
					serializer.endTag("", "isinfected");
					
					serializer.startTag("", "filesize");
					serializer.text(String.valueOf(this._filesize));
					serializer.endTag("", "filesize");
					
					serializer.startTag("", "createdtime");
					serializer.text(this._createdtime);
					serializer.endTag("", "createdtime");
					
					serializer.startTag("", "headversion");
					serializer.text(String.valueOf(this._headversion));
					serializer.endTag("", "headversion");
				} else {
					serializer.startTag("", "ishidden");
					serializer.text(this._ishidden ? "1" : "0");
					serializer.endTag("", "ishidden");
				}
			}	
			serializer.endTag("", "getentryinfo");
			serializer.endDocument();

		} catch (Exception ex) {
			// Checked serializer exceptions are rethrown unchecked.
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
