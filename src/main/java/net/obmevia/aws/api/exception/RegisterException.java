/*
 * Signals an API error, setting the inherited status field to 70.
 */
package net.obmevia.aws.api.exception;

public class RegisterException extends APIException{

	public RegisterException(String msg) {
		super(msg);
		this.status = 70;
	}

}
