package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a service gateway reply; the wes fields are read only into a
 * RequestServiceGatewayResponse.
 */
public class ServiceGateway extends BaseSaxHandler {

    private AcquireServiceGatewayResponse response;

    public ServiceGateway(AcquireServiceGatewayResponse response) {
	this.response = response;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("servicegateway")) {
	    response.setServicegateway(v);
	} else if (localName.equalsIgnoreCase("wesservicegateway")) {
	    if (response instanceof RequestServiceGatewayResponse)
		((RequestServiceGatewayResponse) response).setWesservicegateway(v);
	} else if (localName.equalsIgnoreCase("wesareaname")) {
	    if (response instanceof RequestServiceGatewayResponse)
		((RequestServiceGatewayResponse) response).setWesareaname(v);
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
