package net.obmevia.aws.api.exception;

/**
 * Base of the API errors; status holds the server status the error stands for.
 */
public class APIException extends Exception {

	public int status;
	public String captchaUri;

	public APIException(String msg) {
		super(msg);
	}

}
