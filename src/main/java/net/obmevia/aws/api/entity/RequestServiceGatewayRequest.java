package net.obmevia.aws.api.entity;

/**
 * Body of a look-up of the user's service gateway; domain and brand are sent only when set.
 */
public class RequestServiceGatewayRequest {

	private String _userid;
	private String _password;
	private String _domain;
	private String _brand;

	public RequestServiceGatewayRequest(String userid, String password) {
		_userid = userid;
		_password = password;
	}

	public void setDomain(String value) { _domain = value; }
	public void setBrand(String value) { _brand = value; }

	public String toXml() {
		String[][] tags = { { "userid", _userid }, { "password", _password }, { "domain", _domain },
				{ "brand", _brand } };
		return RequestXml.toXml("requestservicegateway", tags, true);
	}
}
