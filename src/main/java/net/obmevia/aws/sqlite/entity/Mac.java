/*
 * Holds one MAC address string, set by the constructor and shown only through toString.
 */
package net.obmevia.aws.sqlite.entity;

/**
 * MAC address entity
 * 
 */
public class Mac {
	
	
	private String macaddr = null;
	
	public Mac(String macaddr)
	{
		this.macaddr = macaddr;
	}

	public void Mac() {
		
	}
	
	@Override
	public String toString()
	{
		String rtn = "";
		rtn += "Macaddr="+this.macaddr;
		return rtn;
	}

}
