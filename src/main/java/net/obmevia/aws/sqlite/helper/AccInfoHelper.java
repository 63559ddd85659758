/*
 * Wraps each accinfo operation in its own open/close cycle of AccInfoAdapter, so callers need not
 * manage the database lock.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.obmevia.aws.sqlite.entity.AccInfo;

public class AccInfoHelper {

	public static String TAG = "AccInfoHelper";
	
	public static void insertAccInfo(Context ctx, AccInfo ai){
		Log.d(TAG, "insertAccInfo\r\n\t"+ai.toString());
		AccInfoAdapter aa = new AccInfoAdapter(ctx);
		aa.open();
		aa.insertAccInfo(ai.uid, ai.pwd, ai.sgw, ai.orgPwd);
		aa.close();
	}

	public static void updateAccEncryptPwd(Context ctx, String ancryptPwd){
		Log.d(TAG, "updateAccEncryptPwd");
		// Read before opening: getAccInfo opens its own adapter and would wait on the lock
		AccInfo ai = AccInfoHelper.getAccInfo(ctx);
		AccInfoAdapter aa = new AccInfoAdapter(ctx);
		aa.open();
		try {
			// ai must be non-null here, so a row must already be stored; the id, password and
			// gateway are rewritten with their current values.
			aa.updateAccEncryptPwd(ai.uid, ai.pwd, ai.sgw, ancryptPwd);
		} finally {
			aa.close();
		}
	}
	
	public static void removeAccInfo(Context ctx){
		Log.d(TAG, "removeAccInfo\r\n\t");
		AccInfoAdapter aa = new AccInfoAdapter(ctx);
		aa.open();
		aa.deleteAccInfo();
		aa.close();
	}
	
	/**
	 * Only the first row is read; null is returned when the table is empty.
	 */
	public static AccInfo getAccInfo(Context ctx){
		AccInfo ai = null;
		AccInfoAdapter aa = new AccInfoAdapter(ctx);
		aa.open();
		Cursor cr = aa.getAccInfo();
		if(cr!=null && cr.moveToNext()){
			ai = new AccInfo(cr);
		}
		if(cr!=null)cr.close();
		aa.close();
		
		return ai;
	}
}
