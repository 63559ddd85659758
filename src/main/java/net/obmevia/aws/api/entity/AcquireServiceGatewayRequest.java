package net.obmevia.aws.api.entity;

/**
 * Body of a look-up of an area's service gateway.
 */
public class AcquireServiceGatewayRequest {

	private String _areaid;

	public AcquireServiceGatewayRequest(String areaid) {
		_areaid = areaid;
	}

	public String toXml() {
		String[][] tags = { { "areaid", _areaid } };
		return RequestXml.toXml("acquireservicegateway", tags);
	}
}
