package net.obmevia.aws.api.entity;

/**
 * The account's package: name, capacity and expiry date, as sent in a token reply.
 */
public class PackageInfo {

	private String _display;
	private String _capacity;
	private String _expire;

	public String getDisplay() { return _display; }
	public void setDisplay(String value) { _display = value; }

	public String getCapacity() { return _capacity; }
	public void setCapacity(String value) { _capacity = value; }

	public String getExpire() { return _expire; }
	public void setExpire(String value) { _expire = value; }
}
