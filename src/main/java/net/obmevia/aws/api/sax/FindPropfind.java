package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FindPropfindResponse;

/**
 * SAX handler for a child look-up reply: status, id, type ("system.notfund" when absent)
 * and size.
 */
public class FindPropfind extends StatusReply<FindPropfindResponse> {

    public FindPropfind() {
	super(new FindPropfindResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("id")) {
	    response.setId(v);
	} else if (localName.equalsIgnoreCase("type")) {
	    response.setType(v);
	} else if (localName.equalsIgnoreCase("size")) {
	    response.setSize(Long.parseLong(v));
	}
    }
}
