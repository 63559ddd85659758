package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for an access list reply: one Acl per acl element.
 */
public class GetAcl extends BaseSaxHandler {

    private GetAclResponse response = new GetAclResponse();
    private Acl acl;

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (acl != null) {
	    if (localName.equalsIgnoreCase("acl")) {
		response.getAcls().add(acl);
		acl = null;
	    } else if (localName.equalsIgnoreCase("shareforuserid")) {
		acl.shareForUserid = v;
	    } else if (localName.equalsIgnoreCase("privilege")) {
		acl.privilege = v;
	    }
	} else if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("nonmemberprivilege")) {
	    response.setNonMemberPrivilege(v);
	}
	builder.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if (localName.equalsIgnoreCase("acl"))
	    acl = new Acl();
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
