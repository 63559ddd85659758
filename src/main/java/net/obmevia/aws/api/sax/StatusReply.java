package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a reply that carries only status and logmessage; fills the response it is given.
 */
public class StatusReply extends BaseSaxHandler {

    private ApiResponse response;

    public StatusReply(ApiResponse response) {
	this.response = response;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(builder.toString().trim()));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(builder.toString().trim());
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
