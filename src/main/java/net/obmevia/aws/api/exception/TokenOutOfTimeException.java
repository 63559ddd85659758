/*
 * Signals an API error, setting the inherited status field to 403.
 */
package net.obmevia.aws.api.exception;

public class TokenOutOfTimeException extends APIException{

	public TokenOutOfTimeException(String msg) {
		super(msg);
		this.status = 403;
	}



}
