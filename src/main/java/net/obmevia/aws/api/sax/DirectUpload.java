package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.DirectUploadResponse;

/**
 * SAX handler for an upload reply: status, the new file id and the name the file got.
 */
public class DirectUpload extends StatusReply<DirectUploadResponse> {

    public DirectUpload() {
	super(new DirectUploadResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("fileid")) {
	    response.setFileId(v);
	} else if (localName.equalsIgnoreCase("rawfilename")) {
	    response.setRawFileName(v);
	}
    }
}
