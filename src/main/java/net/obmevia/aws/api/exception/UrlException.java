/*
 * Signals an API error, setting the inherited status field to 0x02.
 */
package net.obmevia.aws.api.exception;

public class UrlException extends APIException {

	public UrlException(String msg) {
		super(msg);
		this.status = 0x02;
	}

}
