package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a shared (area) token reply: the token and relay hosts.
 */
public class GetSharedToken extends BaseSaxHandler {

    private GetSharedTokenResponse response = new GetSharedTokenResponse();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("token")) {
	    response.setToken(v);
	} else if (localName.equalsIgnoreCase("inforelay")) {
	    response.setInforelay(v);
	} else if (localName.equalsIgnoreCase("filerelay")) {
	    response.setFilerelay(v);
	} else if (localName.equalsIgnoreCase("rssrelay")) {
	    response.setRssrelay(v);
	} else if (localName.equalsIgnoreCase("contentrelay")) {
	    response.setContentrelay(v);
	} else if (localName.equalsIgnoreCase("webrelay")) {
	    response.setWebrelay(v);
	} else if (localName.equalsIgnoreCase("mediarelay")) {
	    response.setMediarelay(v);
	} else if (localName.equalsIgnoreCase("searchserver")) {
	    response.setSearchserver(v);
	} else if (localName.equalsIgnoreCase("jobrelay")) {
	    response.setJobRelay(v);
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
