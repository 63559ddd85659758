package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

/**
 * 第一次使用 mark the info, the App is first time start up or not
 * 
 */
public class OOBE {
	
	private int isfirsttouse = 0;

	/**
	 * Set Member Value by @param
	 * 
	 * @param isfirsttouse
	 */
	public OOBE(int isfirsttouse) {
		this.isfirsttouse = isfirsttouse;
	}

	/**
	 * Set Member Value by Cursor
	 *
	 * @param cr
	 */
	public OOBE(Cursor cr) {
		int idx = 0;

		isfirsttouse = cr.getInt(idx++);
	}

	/**
	 * Because it is declared void, this is an ordinary method. Instances come only from the int or
	 * Cursor constructors.
	 */
	public void OOBE() {
	}

	public int getIsfirsttouse() {
		return isfirsttouse;
	}

	public void setIsfirsttouse(int isfirsttouse) {
		this.isfirsttouse = isfirsttouse;
	}

	@Override
	public String toString() {
		String rtn = "";
		// The label is printed with this spelling.
		rtn += "isfirtimesttouse=" + isfirsttouse;
		return rtn;
	}
}
