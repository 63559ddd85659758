/*
 * Plain holder for one entry's owner and entry ids, name, folder flag, password-access flag and
 * two privilege strings, with no serialization of its own.
 */
package net.obmevia.aws.api.entity;

public class Entry {

	private String userid;

	private String entryid;
	
	/**
	 * Kept as an int rather than a boolean, so callers compare it against numbers, not true and
	 * false.
	 */
	private int isfolder;
	
	private String rawentryname;
	
	private boolean isPasswordAccess;
	
	/**
	 * Both privilege strings stay null until a setter assigns them.
	 */
	private String privilege = null;
	
	private String nonmemberprivilege = null;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEntryid() {
		return entryid;
	}

	public void setEntryid(String entryid) {
		this.entryid = entryid;
	}

	public int getIsfolder() {
		return isfolder;
	}

	public void setIsfolder(int isfolder) {
		this.isfolder = isfolder;
	}

	public String getRawentryname() {
		return rawentryname;
	}

	public void setRawentryname(String rawentryname) {
		this.rawentryname = rawentryname;
	}

	public boolean isPasswordAccess() {
		return isPasswordAccess;
	}

	public void setPasswordAccess(boolean isPasswordAccess) {
		this.isPasswordAccess = isPasswordAccess;
	}
	
	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
	
	public String getNonmemberprivilege() {
		return nonmemberprivilege;
	}
	
	public void setNonmemberprivilege(String nonmemberprivilege) {
		this.nonmemberprivilege = nonmemberprivilege;
	}
}
