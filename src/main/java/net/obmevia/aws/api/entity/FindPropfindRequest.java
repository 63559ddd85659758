package net.obmevia.aws.api.entity;

/**
 * Body of a look-up of one child of parent by name and type (system.folder / system.file).
 */
public class FindPropfindRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _parent;
	private String _find;
	private String _type;

	public FindPropfindRequest(String userid, String token, String parent, String find, String type) {
		_userid = userid;
		_token = token;
		_parent = parent;
		_find = find;
		_type = type;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "parent", _parent },
				{ "find", _find }, { "type", _type } };
		return RequestXml.toXml("findpropfind", tags);
	}
}
