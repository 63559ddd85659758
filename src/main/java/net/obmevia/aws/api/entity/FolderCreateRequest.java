package net.obmevia.aws.api.entity;

/**
 * Body of a folder create. attr is the Attribute XML fragment, sent as text.
 */
public class FolderCreateRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _parent;
	private String _display;
	private String _attr;
	private boolean _isgroupaware;

	public FolderCreateRequest(String userid, String token, String parent, String display, String attr,
			boolean isgroupaware) {
		_userid = userid;
		_token = token;
		_parent = parent;
		_display = display;
		_attr = attr;
		_isgroupaware = isgroupaware;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "parent", _parent },
				{ "display", _display }, { "attribute", _attr }, { "isgroupaware", _isgroupaware ? "1" : "0" } };
		return RequestXml.toXml("create", tags);
	}
}
