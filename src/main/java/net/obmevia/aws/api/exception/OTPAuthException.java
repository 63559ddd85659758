/*
 * Signals an API error, setting the inherited status field to 504.
 */
package net.obmevia.aws.api.exception;

public class OTPAuthException extends APIException {

	public OTPAuthException(String msg) {
		super(msg);
		this.status = 504;
	}

}
