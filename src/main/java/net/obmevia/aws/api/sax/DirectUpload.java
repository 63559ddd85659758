package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DirectUploadResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for an upload reply: status, the new file id and the name the file got.
 */
public class DirectUpload extends BaseSaxHandler {

    private DirectUploadResponse response = new DirectUploadResponse();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("fileid")) {
	    response.setFileId(v);
	} else if (localName.equalsIgnoreCase("rawfilename")) {
	    response.setRawFileName(v);
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
