package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.NewregisterResponse;

/**
 * SAX handler for a registration reply.
 */
public class Newregister extends StatusReply<NewregisterResponse> {

    public Newregister() {
	super(new NewregisterResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("registrationuri")) {
	    response.setRegistrationuri(v);
	} else if (localName.equalsIgnoreCase("rejectionuri")) {
	    response.setRejectionuri(v);
	}
    }
}
