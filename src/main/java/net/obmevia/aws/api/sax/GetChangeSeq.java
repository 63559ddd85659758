package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetChangeSeqResponse;

/**
 * SAX handler for a change sequence reply.
 */
public class GetChangeSeq extends StatusReply<GetChangeSeqResponse> {

    public GetChangeSeq() {
	super(new GetChangeSeqResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	} else if (localName.equalsIgnoreCase("changeseq")) {
	    response.setChangeSeq(v);
	}
    }
}
