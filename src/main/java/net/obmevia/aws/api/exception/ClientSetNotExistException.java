/*
 * Signals an API error, setting the inherited status field to 244.
 */
package net.obmevia.aws.api.exception;

public class ClientSetNotExistException extends APIException {

	public ClientSetNotExistException(String msg) {
		super(msg);
		this.status = 244;
	}

}
