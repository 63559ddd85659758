package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.RejectSharingResponse;

/**
 * SAX handler for a reject-sharing reply.
 */
public class RejectSharing extends StatusReply<RejectSharingResponse> {

    public RejectSharing() {
	super(new RejectSharingResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	}
    }
}
