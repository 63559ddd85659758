/*
 * Saves and loads the local settings through LocalSettingAdapter, keeping one row in the table.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.obmevia.aws.sqlite.entity.LocalSetting;

public class LocalSettingHelper {
	public static String TAG = "LocalSettingHelper";
	/**
	 * Each save deletes every row and inserts the two flags, leaving one row; the gateway value is
	 * not written. A null setting returns -1 without opening the database.
	 */
	public static long saveSetting(Context ctx, LocalSetting localSetting) {
		long rtn = -1;

		Log.d(TAG, "saveSetting\r\n\t" + localSetting);

		if (localSetting != null) {
			LocalSettingAdapter wia = new LocalSettingAdapter(ctx);
			wia.open();
			wia.deleteAllSetting();
			rtn = wia.insertSetting(localSetting.showmybackup, localSetting.showmycollection);
			wia.close();
		}

		return rtn;
	}

	/**
	 * Reads only the first row; null when the table is empty.
	 */
	public static LocalSetting getSetting(Context ctx) {
		Log.d(TAG, "getSetting\r\n\t");
		LocalSetting os = null;
		LocalSettingAdapter wia = new LocalSettingAdapter(ctx);
		wia.open();

		Cursor cr = wia.getSetting();

		if (cr != null && cr.moveToNext()) {
			os = new LocalSetting(cr);
		}
		if (cr != null) {
			cr.close();
		}
		wia.close();

		return os;
	}
}
