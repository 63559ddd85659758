/*
 * Signals an API error, setting the inherited status field to 214.
 */
package net.obmevia.aws.api.exception;

public class FileExistedException extends APIException {

	public FileExistedException(String msg) {
		super(msg);
		this.status = 214;
	}

}
