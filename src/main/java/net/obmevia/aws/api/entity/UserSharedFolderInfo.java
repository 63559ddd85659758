package net.obmevia.aws.api.entity;

/**
 * One folder of the shared-folder list.
 */
public class UserSharedFolderInfo {

	private String _id;
	private String _display;
	private String _accesscontrol;
	private Attribute _attribute;

	public String getId() { return _id; }
	public void setId(String value) { _id = value; }

	public String getDisplay() { return _display; }
	public void setDisplay(String value) { _display = value; }

	public String getAccesscontrol() { return _accesscontrol; }
	public void setAccesscontrol(String value) { _accesscontrol = value; }

	public Attribute getAttribute() { return _attribute; }
	public void setAttribute(Attribute value) { _attribute = value; }
}
