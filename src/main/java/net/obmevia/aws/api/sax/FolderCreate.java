package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderCreateResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a folder create reply: status and the new folder id.
 */
public class FolderCreate extends BaseSaxHandler {

    private FolderCreateResponse response = new FolderCreateResponse();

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
	    response.setId(Long.parseLong(v));
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
