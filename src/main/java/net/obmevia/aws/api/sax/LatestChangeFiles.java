package net.obmevia.aws.api.sax;

import java.util.List;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for a latest-changes reply: one BaseEntry per entry element. The same reply shape
 * serves latest uploads through the second constructor.
 */
public class LatestChangeFiles extends BaseSaxHandler {

    private ApiResponse response;
    private List<BaseEntry> entries;
    private BaseEntry be;
    private Attribute at;

    boolean isEntry = false;
    boolean isAttr = false;

    public LatestChangeFiles() {
	GetLatestChangeFilesResponse r = new GetLatestChangeFilesResponse();
	response = r;
	entries = r.getLatestChangeFileList();
    }

    public LatestChangeFiles(ApiResponse response, List<BaseEntry> entries) {
	this.response = response;
	this.entries = entries;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (isAttr) {
	    if (localName.equalsIgnoreCase("attribute")) {
		be.setAttribute(at);
		isAttr = false;
	    } else {
		setAttributeTime(at, localName, v);
	    }
	} else if (isEntry) {
	    if (localName.equalsIgnoreCase("entry")) {
		entries.add(be);
		isEntry = false;
	    } else if (localName.equalsIgnoreCase("id")) {
		be.setId(v);
	    } else if (localName.equalsIgnoreCase("rawfilename")) {
		be.setRawfilename(v);
	    } else if (localName.equalsIgnoreCase("createdtime")) {
		be.setCreatedtime(v);
	    } else if (localName.equalsIgnoreCase("marks")) {
		be.setMarks(v);
	    } else if (localName.equalsIgnoreCase("lastchangetime")) {
		be.setLastchangetime(Long.parseLong(v));
	    } else if (localName.equalsIgnoreCase("size")) {
		be.setSize(Long.parseLong(v));
	    } else if (localName.equalsIgnoreCase("isbackup")) {
		be.setIsBackup("1".equals(v));
	    } else if (localName.equalsIgnoreCase("isorigdeleted")) {
		be.setIsOrigdeleted("1".equals(v));
	    } else if (localName.equalsIgnoreCase("ispublic")) {
		be.setIsPublic("1".equals(v));
	    } else if (localName.equalsIgnoreCase("isinfected")) {
		be.setIsInfected("1".equals(v));
	    }
	} else if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	}
	builder.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if (localName.equalsIgnoreCase("entry")) {
	    be = new BaseEntry();
	    isEntry = true;
	} else if (localName.equalsIgnoreCase("attribute")) {
	    at = new Attribute();
	    isAttr = true;
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
