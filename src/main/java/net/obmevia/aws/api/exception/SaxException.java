/*
 * Wraps a message as an API error without changing the inherited status field.
 */
package net.obmevia.aws.api.exception;

public class SaxException extends APIException {

	public SaxException(String msg) {
		super(msg);
	}

}
