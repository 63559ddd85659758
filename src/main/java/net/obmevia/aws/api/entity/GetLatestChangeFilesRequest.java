package net.obmevia.aws.api.entity;

/**
 * Body of a latest-changes (or latest-uploads) list: top entries under the targetroot ids.
 */
public class GetLatestChangeFilesRequest {

	private String _userid;
	private String _token;
	private int _top;
	private String _targetroot;
	private int _sortdirection;

	public GetLatestChangeFilesRequest(String userid, String token, int top, String targetroot, int sortdirection) {
		_userid = userid;
		_token = token;
		_top = top;
		_targetroot = targetroot;
		_sortdirection = sortdirection;
	}

	public String toXml() {
		String[][] tags = { { "userid", _userid }, { "token", _token }, { "top", String.valueOf(_top) },
				{ "targetroot", _targetroot }, { "sortdirection", String.valueOf(_sortdirection) } };
		return RequestXml.toXml("getlatestchangefiles", tags);
	}
}
