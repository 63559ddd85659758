/*
 * Builds the XML body of a paged request for the entries shared with a user. Paging and sorting
 * are given as plain ints plus a bound string. toXml writes user id, token, kind, page size, sort
 * field, sort direction and first entry bound under a getsharedentries root. Unlike the other
 * request classes here it has no scrip, and most fields are public as well as having accessors.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 取得所有與我分享的檔案
 * @see EntryInfo
 */
public class GetSharedEntriesRequest {
	public String userId;
	private String _token;
	/**
	 * toXml calls getInt on this, so a null kind, which the no-argument constructor leaves, makes
	 * toXml throw a RuntimeException.
	 */
	public EntryInfo.KIND kind;
	/**
	 * The ints default to 0 and are written as decimal strings, e.g. a page size of 50 gives "50".
	 */
	public int pagesize;
	public int sortby;
	public int sortdirection;
	public String firstentrybound;
	
	/**
	 * 
	 * @param token 由登入操作取得
	 * @param userId 與我分享的登入帳號
	 * @param kind 搜尋的資料檔檔種
	 * @param pagesize 搜尋的單頁筆數
	 * @param sortby 指定的排序欄位
	 * @param sortdirection 指定的升冪或降冪
	 * @param firstentrybound 第一筆分享項目的起始位置識別
	 */
	public GetSharedEntriesRequest(String userId, String token, EntryInfo.KIND kind, int pagesize,
			int sortby, int sortdirection, String firstentrybound) {
		// The parameter list takes userId before token, while GetAdvancedSharecodeRequest takes
		// token first; the XML order is fixed in toXml either way.
		this._token = token;
		this.userId = userId;
		this.kind = kind;
		this.pagesize = pagesize;
		this.sortby = sortby;
		this.sortdirection = sortdirection;
		this.firstentrybound = firstentrybound;
	}
	
	/**
	 * Leaves every field at its default: null strings and kind, zero ints.
	 */
	public GetSharedEntriesRequest() {}

	public String getToken(){
		return _token;
	}
	public void setToken(String value){
		_token = value;
	}
	
	/**
	 * 與我分享的登入帳號
	 * @return String
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 搜尋的資料檔檔種
	 * @return EntryInfo.KIND
	 */
	public EntryInfo.KIND getKind() {
		return kind;
	}

	public void setKind(EntryInfo.KIND kind) {
		this.kind = kind;
	}

	/**
	 * 搜尋的單頁筆數
	 * @return int
	 */
	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	/**
	 * 指定的排序欄位
	 * @return int
	 */
	public int getSortby() {
		return sortby;
	}

	public void setSortby(int sortby) {
		this.sortby = sortby;
	}

	/**
	 * 指定的升冪或降冪
	 * @return int
	 */
	public int getSortdirection() {
		return sortdirection;
	}

	public void setSortdirection(int sortdirection) {
		this.sortdirection = sortdirection;
	}

	/**
	 * 第一筆分享項目的起始位置識別
	 * @return String
	 */
	public String getFirstentrybound() {
		return firstentrybound;
	}

	public void setFirstentrybound(String firstentrybound) {
		this.firstentrybound = firstentrybound;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "getsharedentries");
			{
				serializer.startTag("", "userid");
				// The user id is written before the token here, unlike in the other request
				// bodies.
				serializer.text(userId);
				serializer.endTag("", "userid");

				serializer.startTag("", "token");
				serializer.text(_token);
				serializer.endTag("", "token");

				serializer.startTag("", "kind");
				serializer.text(String.valueOf(this.kind.getInt()));
				serializer.endTag("", "kind");

				serializer.startTag("", "pagesize");
				serializer.text(String.valueOf(pagesize));
				serializer.endTag("", "pagesize");

				serializer.startTag("", "sortby");
				serializer.text(String.valueOf(sortby));
				serializer.endTag("", "sortby");

				serializer.startTag("", "sortdirection");
				serializer.text(String.valueOf(sortdirection));
				serializer.endTag("", "sortdirection");

				serializer.startTag("", "firstentrybound");
				serializer.text(firstentrybound);
				serializer.endTag("", "firstentrybound");
			}
			serializer.endTag("", "getsharedentries");
			serializer.endDocument();

		} catch (Exception ex) {
			// Any exception, including the one from a null kind, is rethrown unchecked.
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
