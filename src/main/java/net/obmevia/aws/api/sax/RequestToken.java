package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.RequestTokenResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for a token reply: the token, the relay hosts and the package.
 */
public class RequestToken extends BaseSaxHandler {

    private RequestTokenResponse response = new RequestTokenResponse();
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
	} else if (localName.equalsIgnoreCase("startonurl")) {
	    response.setStartOnUrl(v);
	} else if (localName.equalsIgnoreCase("spsurl")) {
	    response.setSpsUrl(v);
	} else if (localName.equalsIgnoreCase("navigate")) {
	    response.setNavigate(v);
	} else if (localName.equalsIgnoreCase("mediarelay")) {
	    response.setMediarelay(v);
	} else if (localName.equalsIgnoreCase("searchserver")) {
	    response.setSearchserver(v);
	} else if (localName.equalsIgnoreCase("jobrelay")) {
	    response.setJobRelay(v);
	} else if (localName.equalsIgnoreCase("chameleondb")) {
	    response.setChameleonDB(v);
	} else if (localName.equalsIgnoreCase("time")) {
	    response.setTime(v);
	} else if (localName.equalsIgnoreCase("auxpasswordurl")) {
	    response.setAuxpasswordurl(v);
	} else if (localName.equalsIgnoreCase("packageattrs")) {
	    response.setPackageattrs(v);
	} else if (localName.equalsIgnoreCase("omnisearch")) {
	    response.setOmniSearch(v);
	} else if (localName.equalsIgnoreCase("sharegroup")) {
	    response.setShareGroup(Integer.parseInt(v));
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
