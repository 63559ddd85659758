package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SelfActivationResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a self-activation reply.
 */
public class SelfActivation extends BaseSaxHandler {

    private SelfActivationResponse response = new SelfActivationResponse();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("userid")) {
	    response.setUserid(v);
	} else if (localName.equalsIgnoreCase("userpwd")) {
	    response.setUserpwd(v);
	} else if (localName.equalsIgnoreCase("password")) {
	    response.setPassword(v);
	} else if (localName.equalsIgnoreCase("servicegateway")) {
	    response.setServicegateway(v);
	} else if (localName.equalsIgnoreCase("time")) {
	    response.setTime(v);
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
