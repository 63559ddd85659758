package net.obmevia.aws.api.entity;

/**
 * Reply to a folder create: the new folder's id.
 */
public class FolderCreateResponse extends ApiResponse {

	private long _id;

	public long getId() { return _id; }
	public void setId(long value) { _id = value; }
}
