package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetSharedFolderListResponse;
import net.obmevia.aws.api.entity.UserSharedFolderInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for the shared-folder list: one UserSharedFolderInfo per folder element.
 */
public class GetSharedFolderList extends BaseSaxHandler {

    private GetSharedFolderListResponse response = new GetSharedFolderListResponse();
    private UserSharedFolderInfo fi;
    private Attribute at;

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (at != null) {
	    if (localName.equalsIgnoreCase("attribute")) {
		fi.setAttribute(at);
		at = null;
	    } else {
		setAttributeTime(at, localName, v);
	    }
	} else if (fi != null) {
	    if (localName.equalsIgnoreCase("folder")) {
		response.getFolderList().add(fi);
		fi = null;
	    } else if (localName.equalsIgnoreCase("id")) {
		fi.setId(v);
	    } else if (localName.equalsIgnoreCase("display")) {
		fi.setDisplay(v);
	    } else if (localName.equalsIgnoreCase("accesscontrol")) {
		fi.setAccesscontrol(v);
	    }
	} else if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	}
	builder.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if (localName.equalsIgnoreCase("folder")) {
	    fi = new UserSharedFolderInfo();
	} else if (fi != null && localName.equalsIgnoreCase("attribute")) {
	    at = new Attribute();
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
