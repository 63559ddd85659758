package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

/**
 * For fetch specify files by month <br/>
 * 
 * <br>
 * COLUMN ( userid, 當日, 昨日, 本週, 本月, 前月 )
 * 
 */
public class MonthIdx {
	/** User account */
	public String userid = null;
	/** 當日 today file count */
	public int today = -1;
	/** 昨日 yesterday file count */
	public int yesterday = -1;
	/** 本週 week file count */
	public int week = -1;
	/** 本月 month file count */
	public int month = -1;
	/** 前月 month ago file count */
	public int month_ago = -1;

	/**
	 * Empty Constructor
	 */
	public MonthIdx() {
	}

	/**
	 * Set userid
	 */
	public MonthIdx(String userid) {
		this.userid = userid;
	}

	/**
	 * Set Member Value by Cursor
	 *
	 * @param cr
	 */
	public MonthIdx(Cursor cr) {
		// Cursor columns must be in the order userid, today, yesterday, week, month, month_ago.
		int idx = 0;

		userid = cr.getString(idx++);
		today = cr.getInt(idx++);
		yesterday = cr.getInt(idx++);
		week = cr.getInt(idx++);
		month = cr.getInt(idx++);
		month_ago = cr.getInt(idx++);
	}

	/**
	 * Set Member Value by @param
	 *
	 * @param userid
	 * @param today
	 * @param yesterday
	 * @param week
	 * @param month
	 * @param month_ago
	 */
	public MonthIdx(String userid, int today, int yesterday, int week,
			int month, int month_ago) {
		this.userid = userid;
		this.today = today;
		this.yesterday = yesterday;
		this.week = week;
		this.month = month;
		this.month_ago = month_ago;
	}

	@Override
	public String toString() {
		String rtn = "";
		rtn += "userid=" + userid;
		rtn += "\ntoday=" + today;
		rtn += "\nyesterday=" + yesterday;
		rtn += "\nweek=" + week;
		rtn += "\nmonth=" + month;
		rtn += "\nmonth_ago=" + month_ago;
		return rtn;
	}

}
