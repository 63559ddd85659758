/*
 * Adds a single scrip string to the fields inherited from ApiResponse.
 */
package net.obmevia.aws.api.entity;

public class DeleteShareCodeResponse extends ApiResponse{
	
	private String _scrip;
	
	public String getScrip(){
		
		return _scrip;
	}
	
	public void setScrip(String value){
		
		_scrip = value;
	}

}
