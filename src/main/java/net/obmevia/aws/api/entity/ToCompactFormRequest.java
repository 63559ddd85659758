package net.obmevia.aws.api.entity;

/**
 * Body of a request for the compact form of a share code.
 */
public class ToCompactFormRequest {

	private String _token;
	private String _sharecode;

	public ToCompactFormRequest(String token, String sharecode) {
		_token = token;
		_sharecode = sharecode;
	}

	public String toXml() {
		String[][] tags = { { "token", _token }, { "sharecode", _sharecode } };
		return RequestXml.toXml("tocompactform", tags);
	}
}
