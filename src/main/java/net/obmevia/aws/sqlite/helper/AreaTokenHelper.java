/*
 * Copies an ApiConfig's token and server addresses into the areatoken table and rebuilds an
 * ApiConfig from it. Both methods turn the string area id into an int, using 0 when it cannot be
 * parsed. saveToken updates only the token on an existing row and inserts a full row only for an
 * area above 0. getAreaToken returns null when no row matches.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.obmevia.aws.api.ApiConfig;

public class AreaTokenHelper {
	public static String TAG="AreaTokenHelper";
	
	public static long saveToken(Context ctx, ApiConfig apicfg) {
		long rtn=-1;
		
		Log.d(TAG,"saveToken\r\n\t"+apicfg);
		if (apicfg != null && apicfg.token != null && apicfg.token.length() > 0) {
			AreaTokenAdapter wia = new AreaTokenAdapter(ctx);
			wia.open();
			Cursor cr = null;
			try {
			
			int area=0;
			try {
				// A null or non-numeric areaid such as "abc" throws here and is ignored, so area
				// stays 0.
				area = Integer.valueOf(apicfg.areaid);
			}
			catch(Exception ex) {}
			
			cr = wia.getAreaToken(area);
			if (cr != null && cr.getCount() > 0) {
				// Only the token is refreshed. Server addresses are stored when the row is first
				// inserted and are not changed here.
				rtn = wia.updateToken(area, apicfg.token);
			}
			else if (area > 0) {
				rtn = wia.insertToken(area, apicfg.token, 
						apicfg.ServiceGateway, apicfg.infoRelay, apicfg.mediaRelay, apicfg.searchServer, apicfg.webRelay);
			}
			
			} finally {
			if (cr != null) cr.close();
			wia.close();
			}
		}
		return rtn;
	}
	
	
	public static ApiConfig getAreaToken(Context ctx, String areaId) {
		Log.d(TAG,"getAreaToken\r\n\t"+areaId);
		
		ApiConfig apicfg=null;
		
		AreaTokenAdapter wia = new AreaTokenAdapter(ctx);
		wia.open();
		
		int area=0;
		try {
			area = Integer.valueOf(areaId);
		}
		catch(Exception ex) {}

		Cursor cr = wia.getAreaToken(area);
		if (cr != null && cr.moveToNext()) {
			// i walks the columns in TableScheme order: areaid, token, servicegateway, inforelay,
			// mediarelay, searchserver, webrelay.
			int i=0;
			
			apicfg = new ApiConfig();
			apicfg.areaid = String.valueOf(cr.getInt(i++));
			apicfg.token = cr.getString(i++);
			apicfg.ServiceGateway = cr.getString(i++);
			apicfg.infoRelay = cr.getString(i++);
			apicfg.mediaRelay = cr.getString(i++);
			apicfg.searchServer = cr.getString(i++);
			apicfg.webRelay = cr.getString(i++);
		}
		if (cr!=null) cr.close();
		wia.close();
		
		return apicfg;
	}
}
