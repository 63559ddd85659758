package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.SelfActivationResponse;

/**
 * SAX handler for a self-activation reply.
 */
public class SelfActivation extends StatusReply<SelfActivationResponse> {

    public SelfActivation() {
	super(new SelfActivationResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("userid")) {
	    response.setUserid(v);
	} else if (localName.equalsIgnoreCase("userpwd")) {
	    response.setUserpwd(v);
	} else if (localName.equalsIgnoreCase("password")) {
	    response.setPassword(v);
	} else if (localName.equalsIgnoreCase("servicegateway")) {
	    response.setServicegateway(v);
	} else if (localName.equalsIgnoreCase("time")) {
	    response.setTime(v);
	}
    }
}
