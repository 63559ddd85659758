/*
 * Response type that adds a single scrip string to the ApiResponse fields.
 */
package net.obmevia.aws.api.entity;

public class RejectSharingResponse extends ApiResponse {

	private String _scrip;

	public String getScrip() {
		return _scrip;
	}

	public void setScrip(String value) {
		_scrip = value;
	}

}
