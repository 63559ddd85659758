/*
 * Signals an API error, setting the inherited status field to 225.
 */
package net.obmevia.aws.api.exception;

public class InsertValueErrorException extends APIException{
	public InsertValueErrorException(String msg){
		super(msg);
		status = 225;
	}
}
