package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;

/**
 * SAX handler for a service gateway reply; the wes fields are read only into a
 * RequestServiceGatewayResponse.
 */
public class ServiceGateway extends StatusReply<AcquireServiceGatewayResponse> {

    public ServiceGateway(AcquireServiceGatewayResponse response) {
	super(response);
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("servicegateway")) {
	    response.setServicegateway(v);
	} else if (localName.equalsIgnoreCase("wesservicegateway")) {
	    if (response instanceof RequestServiceGatewayResponse)
		((RequestServiceGatewayResponse) response).setWesservicegateway(v);
	} else if (localName.equalsIgnoreCase("wesareaname")) {
	    if (response instanceof RequestServiceGatewayResponse)
		((RequestServiceGatewayResponse) response).setWesareaname(v);
	}
    }
}
