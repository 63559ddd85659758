package net.obmevia.aws.api.entity;

/**
 * Parent of a browsed folder.
 */
public class ParentFolder {

	private String _id;
	private String _name;

	public String getId() { return _id; }
	public void setId(String value) { _id = value; }

	public String getName() { return _name; }
	public void setName(String value) { _name = value; }
}
