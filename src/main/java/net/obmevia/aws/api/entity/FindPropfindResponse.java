package net.obmevia.aws.api.entity;

/**
 * Reply to a child lookup by name. type "system.notfund" means no such child.
 */
public class FindPropfindResponse extends ApiResponse {

	private String _id;
	private String _type;
	private long _size;

	public String getId() { return _id; }
	public void setId(String value) { _id = value; }

	public String getType() { return _type; }
	public void setType(String value) { _type = value; }

	public long getSize() { return _size; }
	public void setSize(long value) { _size = value; }
}
