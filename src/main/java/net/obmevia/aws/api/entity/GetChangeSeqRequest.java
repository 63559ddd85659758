/*
 * Builds the XML body of a request for the change sequence of one folder. Token and folder id come
 * from the constructor or setters. toXml writes token, scrip and folder id under a getchangeseq
 * root, in that order. GetChangeSeqResponse holds the scrip and sequence that come back.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 取得異動序號
 *
 */
public class GetChangeSeqRequest {
	private String _token;
	/**
	 * Millisecond clock reading at construction, as a decimal string.
	 */
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _folderid;
	
	public GetChangeSeqRequest() {
	}
	
	/**
	 * Scrip is not a parameter, so it keeps its default.
	 */
	public GetChangeSeqRequest(String token, String folderid) {
		_token = token;
		_folderid = folderid;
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
	
	public String getFolderid() {
		return _folderid;
	}

	/**
	 * 所屬資料夾的 ID
	 * @param folderid
	 */
	public void setFolderid(String folderid) {
		this._folderid = folderid;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getchangeseq");
			{
				serializer.startTag("", "token");
				serializer.text(_token);
				serializer.endTag("", "token");
				
				serializer.startTag("", "scrip");
				serializer.text(_scrip);
				serializer.endTag("", "scrip");
				
				serializer.startTag("", "folderid");
				serializer.text(_folderid);
				serializer.endTag("", "folderid");
			}
			serializer.endTag("", "getchangeseq");
			serializer.endDocument();

		} catch (Exception ex) {
			// Checked serializer exceptions become unchecked.
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
