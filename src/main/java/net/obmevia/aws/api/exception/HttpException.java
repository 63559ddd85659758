/*
 * Wraps a message as an API error, leaving status as the base class sets it.
 */
package net.obmevia.aws.api.exception;

public class HttpException extends APIException {

	public HttpException(String msg){
		super(msg);
	}
}
