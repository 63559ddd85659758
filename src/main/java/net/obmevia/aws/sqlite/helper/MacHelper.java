/*
 * Finds the device identifier the app uses and keeps a fallback copy in the mac table. getMac
 * prefers the telephony device id, reads the stored value only when that id is null or empty, and
 * caches the result in AWSMemo.macaddr.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brireria.memo.AWSMemo;

public class MacHelper {
	public static String TAG = "AccInfoHelper";
	/**
	 * 使用Mac addr
	 * 
	 */
	public static void insertMac(Context ctx, String macaddr) {
		Log.d(TAG, "insertMac\r\n\t" + macaddr);
		MacAdapter wia = new MacAdapter(ctx);
		wia.open();
		wia.insertMac(macaddr);
		wia.close();
	}
	
	public static void removeMac(Context ctx) {
		Log.d(TAG, "removeMac\r\n\t");
		MacAdapter wia = new MacAdapter(ctx);
		wia.open();
		wia.deleteMac();
		wia.close();
	}
	
	public static String getMac(Context ctx) {
		String macaddr = "";
		TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);  
		macaddr = telephonyManager.getDeviceId();
		// Fall back to the stored address when no device id is available
		if (macaddr == null || macaddr.length()<=0) {
		  MacAdapter rta  = new MacAdapter(ctx);
		  rta.open();
		  Cursor cr = rta.getMac();
		  // Takes column 0 of the first row; with an empty table, macaddr keeps the null or empty
		  // id, and that is what gets cached and returned.
		  if(cr.moveToNext()) {
			  macaddr = cr.getString(0);
		  }
		  if (cr != null) { 
			  cr.close();
		  }
		  rta.close();
		}
		
		// Set on every call, so the cache holds whichever source supplied the value.
		AWSMemo.macaddr = macaddr;
		return macaddr;
	}

}
