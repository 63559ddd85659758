/*
 * Holds one folder's properties and serializes part of them into a standalone XML document with a
 * root "folder" element. Values are set through the setters and read back through the getters.
 * toXml writes a fixed subset of the fields in a fixed order, turning booleans into "1" or "0" and
 * numbers into decimal text. Album info, contributor and the privacy risk flag are kept on the
 * object but never written by toXml.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FolderInfo {
	private String _id;
	private String _display;
	private String _createdtime;
	private Attribute _attribute;
	private boolean _issharing;
	private boolean _isencrypted;
	private boolean _isowner;
	private boolean _isbackup;
	private boolean _isorigdeleted;
	private boolean _ispublic;
	private String _markid;
	private AlbumInfo _albumInfo;
	private long _treesize;
	private String contributor;
	/**
	 * Stored and written as a plain integer rather than a boolean, so toXml emits whatever number
	 * was set, for example 2 becomes "2".
	 */
	private int isgroupaware = 0;
	
	/**
	 * Defaults to false and is only reachable through its getter and setter; toXml leaves it out.
	 */
	private boolean isprivacyrisk = false;
	
	
	public String getId() { return _id; }
	public void setId(String value) { _id = value; }
	
	public String getDisplay() { return _display; }
	public void setDisplay(String value) { _display = value; }

	public Attribute getAttribute() { return _attribute; }
	public void setAttribute(Attribute value) { _attribute = value; }
	
	public boolean getIssharing() { return _issharing; }
	public void setIssharing(boolean value) { _issharing = value; }
	
	public boolean getIsencrypted() { return _isencrypted; }
	public void setIsencrypted(boolean value) { _isencrypted = value; }
	
	public boolean getIsowner() { return _isowner; }
	public void setIsowner(boolean value) { _isowner = value; }
	
	public boolean getIsbackup() { return _isbackup; }
	public void setIsbackup(boolean value) { _isbackup = value; }
	
	public boolean getIsorigdeleted() { return _isorigdeleted; }
	public void setIsorigdeleted(boolean value) { _isorigdeleted = value; }

	public boolean getIspublic() { return _ispublic; }
	public void setIspublic(boolean value) { _ispublic = value; }

	public String getCreatedtime() { return _createdtime; }
	public void setCreatedtime(String value) { _createdtime = value; }

	public String getMarkid() { return _markid; }
	public void setMarkid(String value) { _markid = value; }

	public int getIsgroupaware() {
		return isgroupaware;
	}
	public void setIsgroupaware(int isgroupaware) {
		this.isgroupaware = isgroupaware;
	}

	public AlbumInfo getAlbumInfo() {
		return _albumInfo;
	}
	public void setAlbumInfo(AlbumInfo ai) {
		_albumInfo = ai;
	}
	
	public long getTreeSize() { return _treesize; }
	public void setTreeSize(long value) { _treesize = value; }

	public String getContributor() { return contributor; }
	public void setContributor(String n) { contributor = n; }

	public boolean getIsprivacyrisk() { return isprivacyrisk; }
	public void setIsprivacyrisk(boolean n) { isprivacyrisk = n; }

	/**
	 * Builds the whole document in a StringWriter, so the result is the complete text from the XML
	 * declaration to the closing folder tag. Any exception from the serializer or from a field
	 * read, such as a NullPointerException when _attribute is null, is wrapped in a
	 * RuntimeException, so callers never see a checked exception.
	 */
	public String toXml() {
		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		
		try {
			xs.setOutput(sw);
			// The second argument marks the document as standalone in the XML declaration.
			xs.startDocument("UTF-8", true);
			xs.startTag("", "folder");
			{
				xs.startTag("", "id");
					xs.text(_id);
				xs.endTag("", "id");

				xs.startTag("", "treesize");
					xs.text(String.valueOf(_treesize));
				xs.endTag("", "treesize");
				
				xs.startTag("", "display");
				xs.text(_display);
				xs.endTag("", "display");
				
				xs.startTag("", "attribute");
				// The attribute's own XML is passed through text(), so its markup is escaped and
				// written as character data inside this element rather than as nested elements.
				xs.text(_attribute.toXml());
				xs.endTag("", "attribute");
				
				xs.startTag("", "issharing");
				// Each flag becomes "1" when true and "0" when false, and the other boolean fields
				// below follow the same rule.
				xs.text(_issharing ? "1" : "0");
				xs.endTag("", "issharing");
				
				xs.startTag("", "isencrypted");
				xs.text(_isencrypted ? "1" : "0");
				xs.endTag("", "isencrypted");
				
				xs.startTag("", "isowner");
				xs.text(_isowner ? "1" : "0");
				xs.endTag("", "isowner");
				
				xs.startTag("", "isbackup");
				xs.text(_isbackup ?  "1" : "0");
				xs.endTag("", "isbackup");
				
				xs.startTag("", "isorigdeleted");
				xs.text(_isorigdeleted ? "1" : "0");
				xs.endTag("", "isorigdeleted");
				
				xs.startTag("", "ispublic");
				xs.text(_ispublic ? "1" : "0");
				xs.endTag("", "ispublic");
				
				xs.startTag("", "createdtime");
				xs.text(_createdtime);
				xs.endTag("", "createdtime");

				xs.startTag("", "isgroupaware");
				xs.text(String.valueOf(isgroupaware));
				xs.endTag("", "isgroupaware");
				
				xs.startTag("", "markid");
				xs.text(_markid);
				xs.endTag("", "markid");
			}
			xs.endTag("", "folder");
			xs.endDocument();
			return sw.toString();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
