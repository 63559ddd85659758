package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SubmitJobResponse;

/**
 * SAX handler for the job relay's reply: status only.
 */
public class SubmitJob extends StatusReply<SubmitJobResponse> {

    public SubmitJob() {
	super(new SubmitJobResponse());
    }
}
