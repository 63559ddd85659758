/*
 * Signals an API error, setting the inherited status field to 218.
 */
package net.obmevia.aws.api.exception;

public class BackupPCNotExistException extends APIException{
	
	public BackupPCNotExistException(String msg){
		super(msg);
		this.status = 218;
	}

}
