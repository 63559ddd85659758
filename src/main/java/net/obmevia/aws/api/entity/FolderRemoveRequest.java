package net.obmevia.aws.api.entity;

/**
 * Body of a remove call for one folder; the same remove element as FileRemoveRequest.
 */
public class FolderRemoveRequest extends FileRemoveRequest {

	public FolderRemoveRequest(String userid, String token, String id, boolean isgroupaware) {
		super(userid, token, id, isgroupaware);
	}
}
