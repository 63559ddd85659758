package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetSharedTokenResponse;

/**
 * SAX handler for a shared (area) token reply: the token and relay hosts.
 */
public class GetSharedToken extends StatusReply<GetSharedTokenResponse> {

    public GetSharedToken() {
	super(new GetSharedTokenResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("token")) {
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
    }
}
