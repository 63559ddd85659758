/*
 * Saves, loads and deletes one MonthIdx per user through MonthIdxAdapter, opening and closing the
 * adapter within each call.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.obmevia.aws.sqlite.entity.MonthIdx;

public class MonthIdxHelper {
	public static String TAG = "MonthIdxHelper";
	
	/**
	 * Returns -1 without opening the database for a null index or a null or empty user id.
	 * Otherwise an existing row leads to an update, returning the changed-row count, and a missing
	 * one to an insert, returning the new row id.
	 */
	public static long saveIdx(Context ctx, MonthIdx monthIdx) {
		long rtn = -1;
		if (monthIdx == null || monthIdx.userid == null || monthIdx.userid.length() <= 0) {
			return rtn;
		}
		MonthIdxAdapter wia = new MonthIdxAdapter(ctx);
		wia.open();
		Cursor cr = wia.getIdx(monthIdx.userid);
		if (cr != null && cr.getCount() > 0) {
			rtn = wia.updateIdx(monthIdx);
		} else {
			rtn = wia.insertIdx(monthIdx);
		}
		if (cr != null) {
			cr.close();
		}
		wia.close();

		return rtn;
	}
	
	/**
	 * Returns the user's first row, or null when there is none.
	 */
	public static MonthIdx getIdx(Context ctx,String userid) {
		Log.d(TAG, "getIdx\r\n\t" + userid);
		MonthIdx os = null;
		MonthIdxAdapter wia = new MonthIdxAdapter(ctx);
		wia.open();

		Cursor cr = wia.getIdx(userid);

		if (cr != null && cr.moveToNext()) {
			os = new MonthIdx(cr);
		}
		if (cr != null) {
			cr.close();
		}
		wia.close();

		return os;
	}
	
	/**
	 * True only when at least one row was deleted.
	 */
	public static boolean deleteIdx(Context ctx,String userid) {
		boolean rtn = false;
		MonthIdxAdapter wia = new MonthIdxAdapter(ctx);
		wia.open();
		rtn = wia.deleteAccIdx(userid);
		wia.close();
		return rtn;
	}
}
