package net.obmevia.aws.api.entity;

/**
 * Body of a mark (star) change on one entry.
 */
public class SetMarkRequest {

	private String _token;
	private String _scrip = String.valueOf(System.currentTimeMillis());
	private String _entryid;
	private boolean _isfolder;
	private String _mark;

	public SetMarkRequest(String token, String entryid, boolean isfolder, String mark) {
		_token = token;
		_entryid = entryid;
		_isfolder = isfolder;
		_mark = mark;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "scrip", _scrip }, { "isfolder", _isfolder ? "1" : "0" },
				{ "entryid", _entryid }, { "mark", _mark } };
		return RequestXml.toXml("setmark", tags);
	}
}
