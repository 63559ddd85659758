package net.obmevia.aws.api.entity;

/**
 * Body of a remove call for one entry.
 */
public class FileRemoveRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _id;
	private boolean _isgroupaware;

	public FileRemoveRequest(String userid, String token, String id, boolean isgroupaware) {
		_userid = userid;
		_token = token;
		_id = id;
		_isgroupaware = isgroupaware;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "id", _id },
				{ "isgroupaware", _isgroupaware ? "1" : "0" } };
		return RequestXml.toXml("remove", tags);
	}
}
