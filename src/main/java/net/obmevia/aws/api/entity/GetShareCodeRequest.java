package net.obmevia.aws.api.entity;

/**
 * Body of a share link request; entrytype "0" is a folder, "1" a file.
 */
public class GetShareCodeRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _entrytype;
	private String _entryid;
	private boolean _isgroupaware;

	public GetShareCodeRequest(String userid, String token, String entrytype, String entryid, boolean isgroupaware) {
		_userid = userid;
		_token = token;
		_entrytype = entrytype;
		_entryid = entryid;
		_isgroupaware = isgroupaware;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "entrytype", _entrytype },
				{ "entryid", _entryid }, { "isgroupaware", _isgroupaware ? "1" : "0" } };
		return RequestXml.toXml("getsharecode", tags);
	}
}
