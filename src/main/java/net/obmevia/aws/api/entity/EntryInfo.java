package net.obmevia.aws.api.entity;

/**
 * One search hit. time is "yyyyMMddHHmmss".
 */
public class EntryInfo {

	public enum KIND {
		ALL(0), FOLDER(1), FILE(2);

		private final int value;

		KIND(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}
	}

	private String _id;
	private String _parent;
	private String _rawentryname;
	private String _time;
	private String _score;
	private String _marks;
	private boolean _ispublic;
	private boolean _isorigdeleted;
	private boolean _isbackup;
	private boolean _groupAware;
	private long _size;
	private KIND _kind;
	private Attribute _attribute;

	public String getId() { return _id; }
	public void setId(String value) { _id = value; }

	public void setParent(String value) { _parent = value; }

	public String getRawentryname() { return _rawentryname; }
	public void setRawentryname(String value) { _rawentryname = value; }

	public String getTime() { return _time; }
	public void setTime(String value) { _time = value; }

	public void setScore(String value) { _score = value; }

	public String getMarks() { return _marks; }
	public void setMarks(String value) { _marks = value; }

	public boolean getIspublic() { return _ispublic; }
	public void setIspublic(boolean value) { _ispublic = value; }

	public boolean getIsorigdeleted() { return _isorigdeleted; }
	public void setIsorigdeleted(boolean value) { _isorigdeleted = value; }

	public boolean getIsBackup() { return _isbackup; }
	public void setIsBackup(boolean value) { _isbackup = value; }

	public void setGroupAware(boolean value) { _groupAware = value; }

	public long getSize() { return _size; }
	public void setSize(long value) { _size = value; }

	public KIND getKind() { return _kind; }
	public void setKind(KIND value) { _kind = value; }

	public Attribute getAttribute() { return _attribute; }
	public void setAttribute(Attribute value) { _attribute = value; }
}
