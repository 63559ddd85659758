package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.PackageInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for an account info reply.
 */
public class GetAccountInfo extends BaseSaxHandler {

    private GetAccountInfoResponse response = new GetAccountInfoResponse();
    private PackageInfo pi;

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (pi != null) {
	    if (localName.equalsIgnoreCase("packageinfo")) {
		response.setPackageinfo(pi);
		pi = null;
	    } else {
		setPackageInfo(pi, localName, v);
	    }
	} else if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("logmessage")) {
	    response.setLogmessage(v);
	} else if (localName.equalsIgnoreCase("account")) {
	    response.setAccount(v);
	} else if (localName.equalsIgnoreCase("email")) {
	    response.setEmail(v);
	} else if (localName.equalsIgnoreCase("regyear")) {
	    response.setRegyear(v);
	} else if (localName.equalsIgnoreCase("language")) {
	    response.setLanguage(v);
	} else if (localName.equalsIgnoreCase("activateddate")) {
	    response.setActivateddate(v);
	} else if (localName.equalsIgnoreCase("credential")) {
	    response.setCredential(v);
	} else if (localName.equalsIgnoreCase("credentialstate")) {
	    response.setCredentialstate(v);
	} else if (localName.equalsIgnoreCase("usedcapacity")) {
	    response.setUsedcapacity(Long.parseLong(v));
	} else if (localName.equalsIgnoreCase("freecapacity")) {
	    response.setFreecapacity(Long.parseLong(v));
	} else if (localName.equalsIgnoreCase("packageattrs")) {
	    response.setPackageattrs(v);
	}
	builder.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if (localName.equalsIgnoreCase("packageinfo"))
	    pi = new PackageInfo();
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
