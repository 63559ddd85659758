/*
 * Has no fields, and its toXml returns the fixed string "0".
 */
package net.obmevia.aws.api.entity;

public class GetSharedTokenRequest {
	
	public String toXml() {
		return "0";	
	}
}
