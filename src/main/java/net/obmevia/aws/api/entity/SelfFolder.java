/*
 * Describes one folder entry and serializes it to a selffolder XML document. The entry has a root
 * id, a display name, a tree size, two flags and a creation time. Flags are written as "1" or "0"
 * and the size as decimal text, while the string fields go out as stored.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SelfFolder {

	private String _systemrootid;
	private String _display;
	private long _treesize;
	private boolean _isbackup;
	private boolean _ispublic;
	private String _createdtime;

	/**
	 * Only display gets a value here, an empty string. The root id and creation time stay null
	 * until set, and treesize starts at 0.
	 */
	public SelfFolder() {
		_display = "";
	}

	public String getSystemrootid() {
		return _systemrootid;
	}

	public void setSystemrootid(String value) {
		_systemrootid = value;
	}

	public String getDisplay() {
		return _display;
	}

	public void setDisplay(String value) {
		_display = value;
	}

	public boolean getIsbackup() {
		return _isbackup;
	}

	public void setIsbackup(boolean value) {
		_isbackup = value;
	}

	public boolean getIspublic() {
		return _ispublic;
	}

	public void setIspublic(boolean value) {
		_ispublic = value;
	}

	public long getTreeSize() {
		return _treesize;
	}

	public void setTreeSize(long value) {
		_treesize = value;
	}

	public String getCreatedtime() {
		return _createdtime;
	}

	public void setCreatedtime(String value) {
		_createdtime = value;
	}

	/**
	 * Element order is fixed: systemrootid, display, treesize, isbackup, ispublic and createdtime,
	 * all directly under selffolder.
	 */
	public String toXml() {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			ser.setOutput(sw);
			ser.startDocument("UTF-8", true);
			ser.startTag("", "selffolder");
			ser.startTag("", "systemrootid");
			ser.text(_systemrootid);
			ser.endTag("", "systemrootid");
			ser.startTag("", "display");
			ser.text(_display);
			ser.endTag("", "display");

			ser.startTag("", "treesize");
			ser.text(String.valueOf(_treesize));
			ser.endTag("", "treesize");

			ser.startTag("", "isbackup");
			// A true flag becomes "1" and false becomes "0". A fresh object therefore writes "0"
			// for both flags and "0" for treesize.
			ser.text(_isbackup ? "1" : "0");
			ser.endTag("", "isbackup");

			ser.startTag("", "ispublic");
			ser.text(_ispublic ? "1" : "0");
			ser.endTag("", "ispublic");

			ser.startTag("", "createdtime");
			ser.text(_createdtime);
			ser.endTag("", "createdtime");

			ser.endTag("", "selffolder");
			ser.endDocument();
			return sw.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

}
