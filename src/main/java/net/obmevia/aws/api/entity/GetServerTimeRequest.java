package net.obmevia.aws.api.entity;

/**
 * Body of a server time request; it has no fields.
 */
public class GetServerTimeRequest {

	public String toXml() {
		return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><getservertime />";
	}
}
