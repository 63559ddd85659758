/*
 * Signals an API error, setting the inherited status field to 252.
 */
package net.obmevia.aws.api.exception;

public class NotConfirmEmailException extends APIException{

	public NotConfirmEmailException(String msg) {
		super(msg);
		this.status =252;
	}

}
