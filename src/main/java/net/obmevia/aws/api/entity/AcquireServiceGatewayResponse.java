package net.obmevia.aws.api.entity;

/**
 * Reply naming the service gateway host of an area.
 */
public class AcquireServiceGatewayResponse extends ApiResponse {

	private String _servicegateway;

	public String getServicegateway() { return _servicegateway; }
	public void setServicegateway(String value) { _servicegateway = value; }
}
