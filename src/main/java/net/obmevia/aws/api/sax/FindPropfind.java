package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FindPropfindResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a child look-up reply: status, id, type ("system.notfund" when absent)
 * and size.
 */
public class FindPropfind extends BaseSaxHandler {

    private FindPropfindResponse response = new FindPropfindResponse();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("id")) {
	    response.setId(v);
	} else if (localName.equalsIgnoreCase("type")) {
	    response.setType(v);
	} else if (localName.equalsIgnoreCase("size")) {
	    response.setSize(Long.parseLong(v));
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
