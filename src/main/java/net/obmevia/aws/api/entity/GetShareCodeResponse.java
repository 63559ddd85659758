package net.obmevia.aws.api.entity;

/**
 * Reply to a share-code request: the share link, whose last path part is the code.
 */
public class GetShareCodeResponse extends ApiResponse {

	private String _uri;

	public String getUri() { return _uri; }
	public void setUri(String value) { _uri = value; }
}
