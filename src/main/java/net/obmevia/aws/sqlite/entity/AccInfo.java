package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

/**
 * Record the Account and Password
 */
public class AccInfo {
	/** userid */
	public String uid = null;
	/** password */
	public String pwd = null;
	/** Service Gateway */
	public String sgw = null;
	/** Password */
	public String orgPwd = null;

	/**
	 * Empty Constructor
	 */
	public AccInfo() {
	}

	/**
	 * Set Member Value by Cursor
	 *
	 * @param cr
	 */
	public AccInfo(Cursor cr) {
		int idx = 0;
		uid = cr.getString(idx++);
		pwd = cr.getString(idx++);
		sgw = cr.getString(idx++);
		orgPwd = cr.getString(idx++);
	}

	/**
	 * Set Member Value by @param
	 */
	public AccInfo(String uid, String pwd, String sgw, String orgPwd) {
		this.uid = uid;
		this.pwd = pwd;
		this.sgw = sgw;
        // A null orgPwd leaves the field at its null default.
        if(orgPwd != null)
            this.orgPwd = orgPwd;
	}

	/**
	 * Leaves both password fields out of the output.
	 */
	@Override
	public String toString() {
		String rtn = "";
		rtn += "uid=" + uid;
		rtn += "\nsgw=" + sgw;
		return rtn;
	}

}
