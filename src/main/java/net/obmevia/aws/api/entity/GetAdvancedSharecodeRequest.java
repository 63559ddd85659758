/*
 * Builds the XML body of a request for an advanced share code for one file or folder. A caller
 * fills token, user id, folder flag and entry id through the constructor or setters, then calls
 * toXml, which writes them under a getadvancedsharecode root element in a fixed order. The scrip
 * defaults to the clock reading at construction, and the matching response class carries a scrip
 * too.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 取得進階分享連結
 *
 */
public class GetAdvancedSharecodeRequest {
	/**
	 * Millisecond clock reading as a decimal string, taken once per instance; two requests built
	 * in the same millisecond share a value unless setScrip changes one.
	 */
	protected String _scrip = String.valueOf(System.currentTimeMillis());
	protected String _userid;
	protected boolean _isFolder = false;
	protected String _entryid;
	protected String _token;
	
	public GetAdvancedSharecodeRequest() {
	}
	
	/**
	 * Scrip is not a parameter here, so it keeps its construction-time default.
	 */
	public GetAdvancedSharecodeRequest(String token, String userid, boolean isFolder, String entryid) {
		_userid = userid;
		_token = token;
		_isFolder = isFolder;
		_entryid = entryid;
		}
	
	public String getToken() {
		return _token;
	}

	public void setToken(String value) {
		_token = value;
	}
	
	/**
	 * 使用者的帳號
	 * @return
	 */
	public String getUserid(){
		return _userid;
	}
	
	/**
	 * 使用者的帳號
	 */
	public void setUserid(String value){
		_userid = value;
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
	
	/**
	 * 是否是資料夾
	 * @return
	 */
	public boolean getIsFolder(){
		return _isFolder;
	}
	
	/**
	 * 是否是資料夾
	 */
	public void setIsFolder(boolean value){
		_isFolder = value;
	}
	
	/**
	 * 資料檔或資料夾的 ID
	 * @return
	 */
	public String getEntryId(){
		return _entryid;
	}

	/**
	 * 資料檔或資料夾的 ID
	 */
	public void setEntryId(String value){
		_entryid = value;
	}

	/**
	 * Fields are read when this runs, so setters called earlier show up in the output.
	 */
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			// Writes the XML declaration with UTF-8 encoding and standalone set.
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getadvancedsharecode");
			{
				serializer.startTag("", "token");
				serializer.text(_token);
				serializer.endTag("", "token");
				
				serializer.startTag("", "scrip");
				serializer.text(_scrip);
				serializer.endTag("", "scrip");
				
				serializer.startTag("", "userid");
				serializer.text(_userid);
				serializer.endTag("", "userid");
				
				serializer.startTag("", "isfolder");
				// The flag goes out as "1" or "0", not as "true" or "false".
				serializer.text(_isFolder ? "1" : "0");
				serializer.endTag("", "isfolder");
				
				serializer.startTag("", "entryid");
				serializer.text(_entryid);
				serializer.endTag("", "entryid");
			}
			serializer.endTag("", "getadvancedsharecode");
			serializer.endDocument();

		} catch (Exception ex) {
			// Checked serializer exceptions are rethrown unchecked, so callers never get a partial
			// string.
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
