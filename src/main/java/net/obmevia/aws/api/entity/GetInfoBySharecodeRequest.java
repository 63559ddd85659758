package net.obmevia.aws.api.entity;

/**
 * Body of a look-up of the entry behind a share code.
 */
public class GetInfoBySharecodeRequest {

	private String _token;
	private String _userid;
	private String _sharecode;

	public GetInfoBySharecodeRequest(String token, String userid, String sharecode) {
		_token = token;
		_userid = userid;
		_sharecode = sharecode;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "userid", _userid }, { "sharecode", _sharecode } };
		return RequestXml.toXml("getinfobysharecode", tags);
	}
}
