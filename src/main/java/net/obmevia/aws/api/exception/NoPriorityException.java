/*
 * Signals an API error, setting the inherited status field to 245.
 */
package net.obmevia.aws.api.exception;

public class NoPriorityException extends APIException{
	public NoPriorityException(String msg){
		super(msg);
		this.status =245;
	}
}
