/*
 * Signals an API error, setting the inherited status field to 505.
 */
package net.obmevia.aws.api.exception;

public class OTPLockException extends APIException {

	public OTPLockException(String msg) {
		super(msg);
		this.status = 505;
	}

}
