package net.obmevia.aws.api.entity;

/**
 * Device data sent with a registration.
 */
public class Provision {

	private String _clienttype;
	private String _clientversion;
	private String _manufacturer;
	private String _machineid;
	private String _productname;
	private String _uuid;
	private String _mac;

	public Provision(String clienttype, String clientversion, String manufacturer,
			String machineid, String productname, String uuid, String mac) {
		_clienttype = clienttype;
		_clientversion = clientversion;
		_manufacturer = manufacturer;
		_machineid = machineid;
		_productname = productname;
		_uuid = uuid;
		_mac = mac;
	}

	public String getClienttype() { return _clienttype; }
	public String getClientversion() { return _clientversion; }
	public String getManufacturer() { return _manufacturer; }
	public String getMachineid() { return _machineid; }
	public String getProductname() { return _productname; }
	public String getUuid() { return _uuid; }
	public String getMac() { return _mac; }
}
