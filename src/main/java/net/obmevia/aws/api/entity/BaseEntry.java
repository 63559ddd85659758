package net.obmevia.aws.api.entity;

/**
 * One entry of a latest-changes or latest-uploads list. createdtime is "yyyy-MM-dd HH:mm:ss".
 */
public class BaseEntry {

	private String _id;
	private String _rawfilename;
	private String _createdtime;
	private String _marks;
	private long _lastchangetime;
	private long _size;
	private boolean _isbackup;
	private boolean _isorigdeleted;
	private boolean _ispublic;
	private boolean _isinfected;
	private Attribute _attribute;

	public String getId() { return _id; }
	public void setId(String value) { _id = value; }

	public String getRawfilename() { return _rawfilename; }
	public void setRawfilename(String value) { _rawfilename = value; }

	public String getCreatedtime() { return _createdtime; }
	public void setCreatedtime(String value) { _createdtime = value; }

	public String getMarks() { return _marks; }
	public void setMarks(String value) { _marks = value; }

	public long getLastchangetime() { return _lastchangetime; }
	public void setLastchangetime(long value) { _lastchangetime = value; }

	public long getSize() { return _size; }
	public void setSize(long value) { _size = value; }

	public boolean getIsBackup() { return _isbackup; }
	public void setIsBackup(boolean value) { _isbackup = value; }

	public boolean getIsOrigdeleted() { return _isorigdeleted; }
	public void setIsOrigdeleted(boolean value) { _isorigdeleted = value; }

	public boolean getIsPublic() { return _ispublic; }
	public void setIsPublic(boolean value) { _ispublic = value; }

	public boolean getIsInfected() { return _isinfected; }
	public void setIsInfected(boolean value) { _isinfected = value; }

	public Attribute getAttribute() { return _attribute; }
	public void setAttribute(Attribute value) { _attribute = value; }
}
