/*
 * Signals an API error, setting the inherited status field to 224.
 */
package net.obmevia.aws.api.exception;

public class NoMoreWSSpaceException extends APIException{
	public NoMoreWSSpaceException(String msg){
		super(msg);
		status = 224;
	}
}
