/*
 * Gives one-call static access to the cache_queue table. Each method opens a CacheQueueAdapter,
 * performs a single operation and closes it, which releases the shared database lock. getCacheItem
 * returns a CacheItem built from the matching row, or null when the file id has no entry.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.obmevia.aws.sqlite.entity.CacheItem;

public class CacheQueueHelper {
	public static String TAG="CacheQueueHelper";
	
	public static void insertCache(Context ctx, long fileId, long size, long lastmodifytime) {
		CacheQueueAdapter wia = new CacheQueueAdapter(ctx);
		wia.open();

		// The row id returned by the adapter is discarded, so callers cannot tell whether the
		// insert succeeded.
		wia.insertCache(fileId, size, lastmodifytime);

		wia.close();
	}

	public static void deleteAllCacheItem(Context ctx) {
		Log.d(TAG,"removeUploadItem\r\n\t");
		
		CacheQueueAdapter wia = new CacheQueueAdapter(ctx);
		wia.open();		

		wia.deleteAllCacheItem();
		
		wia.close();
	}

	public static boolean deleteCacheItem(Context ctx, long fileId) {
		CacheQueueAdapter rta = new CacheQueueAdapter(ctx);
		rta.open();

		boolean rtn = rta.deleteCacheItem(fileId);
		rta.close();

		return rtn;
	}

	public static CacheItem getCacheItem(Context ctx, long fileId) {
		CacheItem rtn = null;
		CacheQueueAdapter rta = new CacheQueueAdapter(ctx);
		rta.open();

		Cursor cr = rta.getCacheItem(fileId);
		if (cr.moveToNext()) {
			rtn = new CacheItem(cr);
		}

		if (cr!=null) cr.close();
		rta.close();

		return rtn;
	}
}
