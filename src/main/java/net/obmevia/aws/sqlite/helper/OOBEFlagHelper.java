/*
 * Wraps each flag operation in its own sequence on a fresh OOBEFlagAdapter: open, one call, close.
 * Callers need only a Context.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.obmevia.aws.sqlite.entity.OOBE;

public class OOBEFlagHelper {

	public static String TAG = "OOBEFlagHelper";
	
	public static void insertFirstToUseFlag(Context ctx, int firsToUse) {
		Log.d(TAG, "insertFirstToUseFlag\r\n\t" + firsToUse);
		OOBEFlagAdapter wia = new OOBEFlagAdapter(ctx);
		wia.open();
		wia.insertFirstToUseFlag(firsToUse);
		wia.close();
	}
	
	public static void deleteOOBEFlag(Context ctx) {
		Log.d(TAG, "removeMac\r\n\t");
		OOBEFlagAdapter wia = new OOBEFlagAdapter(ctx);
		wia.open();
		wia.deleteOOBEFlag();
		wia.close();
	}

	/**
	 * Returns 0 when the query gives no cursor or the table is empty; otherwise it returns the
	 * value from the first row only, read through OOBE.
	 */
	public static int getOOBEFlag(Context ctx) {
		int flag = 0;

		OOBEFlagAdapter rta = new OOBEFlagAdapter(ctx);
		rta.open();

		Cursor cr = rta.getOOBEFlag();
		if (cr != null) {
			if (cr.moveToNext()) {
				OOBE oobe = new OOBE(cr);
				if (oobe != null) {
					flag = oobe.getIsfirsttouse();
				}
			}
		}

		// The cursor is closed before rta.close(), so it is released before the adapter gives up
		// the connection.
		if (cr != null) {
			cr.close();
		}

		rta.close();

		return flag;
	}	
	
	public static void updateFirstTimeToUseFlag(Context ctx, int firstTimeFlag) {
		Log.d(TAG, "updateFirstTimeToUseFlag\r\n\t");
		OOBEFlagAdapter wia = new OOBEFlagAdapter(ctx);
		wia.open();
		wia.updateFirstTimeToUseFlag(firstTimeFlag);
		wia.close();
	}	
}
