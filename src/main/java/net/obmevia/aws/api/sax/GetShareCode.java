package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetShareCodeResponse;

/**
 * SAX handler for a share link reply: status and the link.
 */
public class GetShareCode extends StatusReply<GetShareCodeResponse> {

    public GetShareCode() {
	super(new GetShareCodeResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("uri")) {
	    response.setUri(v);
	}
    }
}
