/*
 * Holds the reply to an advanced share code request and can write itself back out as XML under the
 * same getadvancedsharecode root the request uses. Each field is a plain value set on its own.
 * toXml emits status, scrip, share code, the two integer flags, one element per shared user id,
 * expiry time and folder quota, in that order. Status comes from the ApiResponse parent.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 取得進階分享連結
 *
 */
public class GetAdvancedSharecodeResponse extends ApiResponse {
	private String _scrip;
	private String sharecode;
	/**
	 * Kept as an int and written with String.valueOf, so 1 becomes "1".
	 */
	private int ispasswordneeded=0;
	private int isgroupaware=0;
	/**
	 * May be null; toXml then emits no shareforuserid elements.
	 */
	private List<String> shareforuserid;
	private String expiredtime;
	/**
	 * Defaults to 0 and is written in decimal, e.g. 1048576 gives "1048576".
	 */
	private long folderquota=0;
	
	public String getScrip(){
		return _scrip;
	}
	
	public void setScrip(String value) {
		_scrip = value;
	}
	
	public String getSharecode() {
		return sharecode;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}

	public int getIspasswordneeded() {
		return ispasswordneeded;
	}

	public void setIspasswordneeded(int ispasswordneeded) {
		this.ispasswordneeded = ispasswordneeded;
	}

	public int getIsgroupaware() {
		return isgroupaware;
	}

	public void setIsgroupaware(int isgroupaware) {
		this.isgroupaware = isgroupaware;
	}

	public List<String> getShareforuserid() {
		return shareforuserid;
	}

	public void setShareforuserid(List<String> shareforuserid) {
		this.shareforuserid = shareforuserid;
	}

	public String getExpiredtime() {
		return expiredtime;
	}

	public void setExpiredtime(String expiredtime) {
		this.expiredtime = expiredtime;
	}

	public long getFolderquota() {
		return folderquota;
	}

	public void setFolderquota(long folderquota) {
		this.folderquota = folderquota;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "getadvancedsharecode");
			{
				serializer.startTag("", "status");
				// _status is inherited from ApiResponse.
				serializer.text(String.valueOf(this._status));
				serializer.endTag("", "status");

				serializer.startTag("", "scrip");
				serializer.text(this._scrip);
				serializer.endTag("", "scrip");
				
				serializer.startTag("", "sharecode");
				serializer.text(this.sharecode);
				serializer.endTag("", "sharecode");
				
				serializer.startTag("", "ispasswordneeded");
				serializer.text(String.valueOf(this.ispasswordneeded));
				serializer.endTag("", "ispasswordneeded");
				
				serializer.startTag("", "isgroupaware");
				serializer.text(String.valueOf(this.isgroupaware));
				serializer.endTag("", "isgroupaware");
				
				// The element repeats once per list entry with no wrapping element: two ids give
				// two sibling shareforuserid tags, and a null or empty list gives none.
				if (shareforuserid != null) {
					for (int i = 0; i < shareforuserid.size(); i++) {
						serializer.startTag("", "shareforuserid");
						serializer.text(shareforuserid.get(i));
						serializer.endTag("", "shareforuserid");
					}
				}
				
				serializer.startTag("", "expiredtime");
				// A null expiry time becomes an empty element instead of being passed to the
				// serializer.
				serializer.text((this.expiredtime != null) ? this.expiredtime : "");
				serializer.endTag("", "expiredtime");
				
				serializer.startTag("", "folderquota");
				serializer.text(String.valueOf(this.folderquota));
				serializer.endTag("", "folderquota");
			}
			serializer.endTag("", "getadvancedsharecode");
			serializer.endDocument();

		} catch (Exception ex) {
			// Checked serializer exceptions are rethrown unchecked.
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
