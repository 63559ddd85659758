package net.obmevia.aws.api.entity;

/**
 * One entry shared with the user, as listed by getsharedentries. marks "1" = starred.
 */
public class SharedEntry {

	private String _id;
	private String _parent;
	private String _rawentryname;
	private String _sharingavailabletime;
	private String _createdtime;
	private String _marks;
	private boolean _isfolder;
	private boolean _isbackup;
	private boolean _isorigdeleted;
	private boolean _isinfected;
	private boolean _ispublic;
	private long _lastchangetime;
	private long _size;
	private Attribute _attribute;

	public String getId() { return _id; }
	public void setId(String value) { _id = value; }

	public void setParent(String value) { _parent = value; }

	public String getRawentryname() { return _rawentryname; }
	public void setRawentryname(String value) { _rawentryname = value; }

	public void setSharingavailabletime(String value) { _sharingavailabletime = value; }

	public String getCreatedtime() { return _createdtime; }
	public void setCreatedtime(String value) { _createdtime = value; }

	public String getMarks() { return _marks; }
	public void setMarks(String value) { _marks = value; }

	public boolean getIsFolder() { return _isfolder; }
	public void setIsFolder(boolean value) { _isfolder = value; }

	public boolean getIsBackup() { return _isbackup; }
	public void setIsBackup(boolean value) { _isbackup = value; }

	public boolean getIsOrigdeleted() { return _isorigdeleted; }
	public void setIsorigdeleted(boolean value) { _isorigdeleted = value; }

	public void setIsinfected(boolean value) { _isinfected = value; }

	public boolean getIsPublic() { return _ispublic; }
	public void setIspublic(boolean value) { _ispublic = value; }

	public long getLastchangetime() { return _lastchangetime; }
	public void setLastchangetime(Long value) { _lastchangetime = value; }

	public long getSize() { return _size; }
	public void setSize(Long value) { _size = value; }

	public Attribute getAttribute() { return _attribute; }
	public void setAttribute(Attribute value) { _attribute = value; }
}
