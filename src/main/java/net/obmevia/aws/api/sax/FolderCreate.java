package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FolderCreateResponse;

/**
 * SAX handler for a folder create reply: status and the new folder id.
 */
public class FolderCreate extends StatusReply<FolderCreateResponse> {

    public FolderCreate() {
	super(new FolderCreateResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("id")) {
	    response.setId(Long.parseLong(v));
	}
    }
}
