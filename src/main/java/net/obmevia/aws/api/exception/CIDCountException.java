/*
 * Signals an API error, setting the inherited status field to 506.
 */
package net.obmevia.aws.api.exception;

public class CIDCountException extends APIException {

	public CIDCountException(String msg) {
		super(msg);
		this.status = 506;
	}

}
