package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;

/**
 * SAX handler for a set-share-code reply.
 */
public class SetAdvancedShareCode extends StatusReply<SetAdvancedShareCodeResponse> {

    public SetAdvancedShareCode() {
	super(new SetAdvancedShareCodeResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	} else if (localName.equalsIgnoreCase("sharecode")) {
	    response.setShareCode(v);
	}
    }
}
