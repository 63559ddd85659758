/*
 * Signals status 508 and keeps the given URI in the inherited captchaUri field.
 */
package net.obmevia.aws.api.exception;

public class CaptchaException extends APIException {

	public CaptchaException(String msg, String uri) {
		super(msg);
		this.status = 508;
		this.captchaUri = uri;
	}

}
