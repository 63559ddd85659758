package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetChangeSeqResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a change sequence reply.
 */
public class GetChangeSeq extends BaseSaxHandler {

    private GetChangeSeqResponse response = new GetChangeSeqResponse();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	} else if (localName.equalsIgnoreCase("changeseq")) {
	    response.setChangeSeq(v);
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
