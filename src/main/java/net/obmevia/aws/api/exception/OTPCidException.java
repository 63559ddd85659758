/*
 * Signals an API error, setting the inherited status field to 507.
 */
package net.obmevia.aws.api.exception;

public class OTPCidException extends APIException {

	public OTPCidException(String msg) {
		super(msg);
		this.status = 507;
	}

}
