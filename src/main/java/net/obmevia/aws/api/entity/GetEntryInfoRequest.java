/*
 * Builds the XML body of a request for information on one file or folder. A caller sets token,
 * folder flag and entry id. toXml then writes token, scrip, isfolder and entryid under a
 * getentryinfo root. The class extends ApiResponse, but toXml here uses only its own fields.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 取得檔案或資料夾的資訊
 *
 */
public class GetEntryInfoRequest extends ApiResponse  {
	private String _token;
	/**
	 * Millisecond clock reading taken at construction.
	 */
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private boolean _isFolder = false;
	private String _entryid;
	
	public GetEntryInfoRequest() {
	}
	
	/**
	 * Scrip keeps its construction-time default.
	 */
	public GetEntryInfoRequest(String token, boolean isFolder, String entryid) {
		_token = token;
		_isFolder = isFolder;
		_entryid = entryid;
	}

	public String getToken(){
		return _token;
	}
	public void setToken(String value){
		_token = value;
	}

	/**
	 * Scrip 是與 response pair
	 * @return
	 */
	public String getScrip(){
		return _scrip;	
	}
	/**
	 * Scrip 是與 response pair
	 */
	public void setScrip(String value){
		_scrip = value;
	}
	
	public boolean getIsFolder(){
		return _isFolder;
	}
	public void setIsFolder(boolean value){
		_isFolder = value;
	}
	
	public String getEntryId(){
		return _entryid;
	}
	public void setEntryId(String value){
		_entryid = value;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getentryinfo");
			{
				serializer.startTag("", "token");
				serializer.text(_token);
				serializer.endTag("", "token");
				
				serializer.startTag("", "scrip");
				serializer.text(_scrip);
				serializer.endTag("", "scrip");
				
				serializer.startTag("", "isfolder");
				// The boolean is written as "1" or "0".
				serializer.text(_isFolder ? "1" : "0");
				serializer.endTag("", "isfolder");
				
				serializer.startTag("", "entryid");
				serializer.text(_entryid);
				serializer.endTag("", "entryid");
			}
			serializer.endTag("", "getentryinfo");
			serializer.endDocument();

		} catch (Exception ex) {
			// Serializer exceptions are rethrown unchecked.
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
