/*
 * Signals an API error, setting the inherited status field to 999.
 */
package net.obmevia.aws.api.exception;

public class UnknowErrorException extends APIException{

	public UnknowErrorException(String msg) {
		super(msg);
		this.status = 999;
	}

}
