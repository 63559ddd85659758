/*
 * Signals an API error, setting the inherited status field to 30.
 */
package net.obmevia.aws.api.exception;

public class ExceedRetryCountException extends APIException {

	public ExceedRetryCountException(String msg) {
		super(msg);
		this.status = 30;
	}

}
