/*
 * Builds the XML body of a request that lists the folders shared with a user. Token and user id
 * come from the constructor or setters. toXml writes token, scrip and user id under a
 * getsharedfolderlist root. Its scrip gets a default like the other requests' do.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 取得所有與我分享的資料夾資訊
 *
 */
public class GetSharedFolderListRequest {
	private String _token;
	/**
	 * Millisecond clock reading as a decimal string, taken at construction.
	 */
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _userid;
	
	public GetSharedFolderListRequest() {
	}
	
	/**
	 * Takes the user id first, then the token; scrip keeps its default.
	 */
	public GetSharedFolderListRequest(String uid, String token) {
		_userid = uid;
		_token = token;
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
	public void setScrip(String value){
		_scrip = value;
	}
	
	public String getUserid(){
		return _userid;
	}
	public void setUserid(String value){
		_userid = value;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getsharedfolderlist");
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
			}
			serializer.endTag("", "getsharedfolderlist");
			serializer.endDocument();

		} catch (Exception ex) {
			// Checked serializer exceptions become unchecked.
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
