package net.obmevia.aws.api.exception;

/**
 *  Uses the same status code (214) as FileExistedException.
 */
public class FileNotExistException extends APIException {

	/**
	 * The status alone cannot distinguish this from FileExistedException.
	 */
	public FileNotExistException(String msg) {
		super(msg);
		this.status = 214;
	}

}
