package net.obmevia.aws.api.entity;

/**
 * Body of a file or folder rename; with autorename the server picks a free name instead of
 * replying 214.
 */
public class RenameRequest {

	private String _userid;
	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _id;
	private boolean _isencrypted;
	private String _display;
	private boolean _isgroupaware;
	private boolean _autorename;

	public RenameRequest(String userid, String token, String id, boolean isencrypted, String display,
			boolean isgroupaware, boolean autorename) {
		_userid = userid;
		_token = token;
		_id = id;
		_isencrypted = isencrypted;
		_display = display;
		_isgroupaware = isgroupaware;
		_autorename = autorename;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "userid", _userid }, { "id", _id },
				{ "isencrypted", _isencrypted ? "1" : "0" }, { "display", _display },
				{ "isgroupaware", _isgroupaware ? "1" : "0" }, { "autorename", _autorename ? "1" : "0" } };
		return RequestXml.toXml("rename", tags);
	}
}
