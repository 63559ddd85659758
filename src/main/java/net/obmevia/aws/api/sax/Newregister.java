package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.NewregisterResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a registration reply.
 */
public class Newregister extends BaseSaxHandler {

    private NewregisterResponse response = new NewregisterResponse();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("registrationuri")) {
	    response.setRegistrationuri(v);
	} else if (localName.equalsIgnoreCase("rejectionuri")) {
	    response.setRejectionuri(v);
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
