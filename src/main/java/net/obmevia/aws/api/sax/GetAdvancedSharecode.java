package net.obmevia.aws.api.sax;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

import org.xml.sax.SAXException;

/**
 * SAX handler for a share code reply; shareforuserid may repeat.
 */
public class GetAdvancedSharecode extends BaseSaxHandler {

    private GetAdvancedSharecodeResponse response = new GetAdvancedSharecodeResponse();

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
	} else if (localName.equalsIgnoreCase("sharecode")) {
	    response.setSharecode(v);
	} else if (localName.equalsIgnoreCase("ispasswordneeded")) {
	    response.setIspasswordneeded(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("isgroupaware")) {
	    response.setIsgroupaware(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("shareforuserid")) {
	    if (response.getShareforuserid() == null)
		response.setShareforuserid(new ArrayList<String>());
	    response.getShareforuserid().add(v);
	} else if (localName.equalsIgnoreCase("expiredtime")) {
	    response.setExpiredtime(v);
	} else if (localName.equalsIgnoreCase("folderquota")) {
	    response.setFolderquota(Long.parseLong(v));
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
