package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Body of a folder browse. Paging and the time range are written only when set.
 */
public class FolderBrowseRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _parent;
	private int _sort;
	private int _sortByDesc;
	private int _pageno = -1;
	private int _pagesize = -1;
	private long _starttime = 0;
	private long _endtime = 0;
	private boolean _pageEnable = false;
	private String _password;

	public FolderBrowseRequest(String userid, String token, String parent, int sort, int sortByDesc) {
		_userid = userid;
		_token = token;
		_parent = parent;
		_sort = sort;
		_sortByDesc = sortByDesc;
	}

	public void setPageno(int value) { _pageno = value; }
	public void setPagesize(int value) { _pagesize = value; }
	public void setStarttime(long value) { _starttime = value; }
	public void setEndtime(long value) { _endtime = value; }
	public void setPageEnable(boolean value) { _pageEnable = value; }

	/**
	 * Password of an encrypted folder; sent only when set.
	 */
	public void setPassword(String value) { _password = value; }

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "browse");
			{
				serializer.startTag("", "userid");
				serializer.text(_userid);
				serializer.endTag("", "userid");

				serializer.startTag("", "token");
				serializer.text(_token);
				serializer.endTag("", "token");

				serializer.startTag("", "scrip");
				serializer.text(_scrip);
				serializer.endTag("", "scrip");

				serializer.startTag("", "parent");
				serializer.text(_parent);
				serializer.endTag("", "parent");

				serializer.startTag("", "sortby");
				serializer.text(String.valueOf(_sort));
				serializer.endTag("", "sortby");

				serializer.startTag("", "sortdirection");
				serializer.text(String.valueOf(_sortByDesc));
				serializer.endTag("", "sortdirection");

				serializer.startTag("", "pageenable");
				serializer.text(_pageEnable ? "1" : "0");
				serializer.endTag("", "pageenable");

				if (_pageno > 0 && _pagesize > 0) {
					serializer.startTag("", "pageno");
					serializer.text(String.valueOf(_pageno));
					serializer.endTag("", "pageno");

					serializer.startTag("", "pagesize");
					serializer.text(String.valueOf(_pagesize));
					serializer.endTag("", "pagesize");
				}

				if (_starttime > 0 && _endtime > _starttime) {
					serializer.startTag("", "starttime");
					serializer.text(String.valueOf(_starttime));
					serializer.endTag("", "starttime");

					serializer.startTag("", "endtime");
					serializer.text(String.valueOf(_endtime));
					serializer.endTag("", "endtime");
				}

				if (_password != null) {
					serializer.startTag("", "password");
					serializer.text(_password);
					serializer.endTag("", "password");
				}
			}
			serializer.endTag("", "browse");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
