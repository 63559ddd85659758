package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.CheckPasswordResponse;

/**
 * SAX handler for a share password check reply; ifpasswd "1" means a password is needed.
 */
public class CheckPassword extends StatusReply<CheckPasswordResponse> {

    public CheckPassword() {
	super(new CheckPasswordResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("ifpasswd")) {
	    response.setIfpasswd("1".equals(v));
	}
    }
}
