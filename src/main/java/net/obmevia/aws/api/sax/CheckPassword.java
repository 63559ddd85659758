package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.CheckPasswordResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a share password check reply; ifpasswd "1" means a password is needed.
 */
public class CheckPassword extends BaseSaxHandler {

    private CheckPasswordResponse response = new CheckPasswordResponse();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("ifpasswd")) {
	    response.setIfpasswd("1".equals(v));
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
