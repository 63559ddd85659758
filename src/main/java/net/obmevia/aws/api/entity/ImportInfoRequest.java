/*
 * A request type whose XML form is always the empty string.
 */
package net.obmevia.aws.api.entity;

public class ImportInfoRequest extends ApiResponse
{
	public String toXml()
	{
		
		return "";
	}
}
