package net.obmevia.aws.api.entity;

/**
 * Reply naming the user's service gateway host, and for a domain sign-in its own gateway and
 * area name.
 */
public class RequestServiceGatewayResponse extends AcquireServiceGatewayResponse {

	private String _wesservicegateway;
	private String _wesareaname;

	public String getWesservicegateway() { return _wesservicegateway; }
	public void setWesservicegateway(String value) { _wesservicegateway = value; }

	public String getWesareaname() { return _wesareaname; }
	public void setWesareaname(String value) { _wesareaname = value; }
}
