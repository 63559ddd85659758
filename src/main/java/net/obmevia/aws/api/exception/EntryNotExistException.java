/*
 * Signals an API error, setting the inherited status field to 219.
 */
package net.obmevia.aws.api.exception;

public class EntryNotExistException extends APIException {
	
	public EntryNotExistException(String msg){
		super(msg);
		this.status =219;
	}

}
