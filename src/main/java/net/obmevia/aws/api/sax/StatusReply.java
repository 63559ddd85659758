package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a reply that carries status and logmessage; fills the response it is given.
 * Subclasses read the reply's other elements in element.
 */
public class StatusReply<R extends ApiResponse> extends BaseSaxHandler {

    protected R response;

    public StatusReply(R response) {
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
	} else {
	    element(localName, v);
	}
	builder.setLength(0);
    }

    /**
     * An element other than status and logmessage ended with the trimmed text v.
     */
    protected void element(String localName, String v) {
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
