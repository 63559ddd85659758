package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for an entry info reply.
 */
public class GetEntryInfo extends BaseSaxHandler {

    private GetEntryInfoResponse response = new GetEntryInfoResponse();
    private Attribute at;

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (at != null) {
	    if (localName.equalsIgnoreCase("attribute")) {
		response.setAttribute(at);
		at = null;
	    } else {
		setAttributeTime(at, localName, v);
	    }
	} else if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	} else if (localName.equalsIgnoreCase("isfolder")) {
	    response.setIsFolder("1".equals(v));
	} else if (localName.equalsIgnoreCase("display")) {
	    response.setDisplay(v);
	} else if (localName.equalsIgnoreCase("parent")) {
	    response.setParent(v);
	} else if (localName.equalsIgnoreCase("isbackup")) {
	    response.setIsBackup("1".equals(v));
	} else if (localName.equalsIgnoreCase("mimetype")) {
	    response.setMimetype(v);
	} else if (localName.equalsIgnoreCase("isinfected")) {
	    response.setIsInfected("1".equals(v));
	} else if (localName.equalsIgnoreCase("filesize")) {
	    response.setFileSize(Long.parseLong(v));
	} else if (localName.equalsIgnoreCase("createdtime")) {
	    response.setCreatedTime(v);
	} else if (localName.equalsIgnoreCase("headversion")) {
	    response.setHeadVersion(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("ishidden")) {
	    response.setIsHidden("1".equals(v));
	}
	builder.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if (localName.equalsIgnoreCase("attribute"))
	    at = new Attribute();
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
