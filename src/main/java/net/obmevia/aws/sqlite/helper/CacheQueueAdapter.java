/*
 * Keeps a "cache_queue" table that records a file id with its size and last modification time. It
 * uses the same DBHelper.dbLock and databaseOpen handshake as the other adapters, so open() blocks
 * until any other adapter has called close(). insertCache deletes before inserting, so writes made
 * through it leave at most one row per file id. getCacheItem limits its query to one row.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CacheQueueAdapter {
	public static final String KEY_FILEID="fileid";
	public static final String KEY_SIZE="size";
	public static final String KEY_LASTMODIFYTIME = "lastmodifytime";

	private static final String TableScheme[] = {KEY_FILEID, KEY_SIZE, KEY_LASTMODIFYTIME};
	
	private static final String TAG = "CacheQueueAdapter";
	// 資料表名稱
	private static final String DATABASE_TABLE = "cache_queue";

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	private final Context context;

	public CacheQueueAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	public CacheQueueAdapter open() throws SQLException {
		synchronized(DBHelper.dbLock) {
			while(DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				}
				catch(InterruptedException e) {
	
				}
			}
			DBHelper.databaseOpen = true; 
	
			db = dbHelper.openWritableDatabase();
			return this;
		}
	}

	public void close() {
		synchronized(DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen=false;
			DBHelper.dbLock.notify();
		}
	}
	
	public long insertCache(long fileId, long size, long lastmodifytime) {
		// Deleting first makes this an upsert. For example, a second insertCache for file id 7
		// removes the old row and stores the new size and time.
		deleteCacheItem(fileId);
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FILEID, fileId);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_LASTMODIFYTIME, lastmodifytime);

		long rtn = 0;
		rtn = db.insert(DATABASE_TABLE, null, initialValues);
		Log.d(TAG,"insertCache="+fileId+"/"+lastmodifytime+":"+rtn);
		
		return rtn;
	}

	public boolean deleteAllCacheItem()
	{
		int rtn = db.delete(DATABASE_TABLE, null, null);
		Log.d(TAG,"deleteAllUploadItem:"+rtn);
		
		// Returns true only if the table had rows to delete.
		return rtn > 0;
	}
	
	//---deletes a particular cache item---
	public boolean deleteCacheItem(long fileId)
	{
		boolean z = db.delete(DATABASE_TABLE, KEY_FILEID+"="+fileId, null) > 0;
		Log.d(TAG,"deleteCacheItem="+fileId+":"+z);
		
		return z;
	}

	public Cursor getCacheItem(long fileId)
	{
		// The limit "0,1" means offset 0 and at most one row, matching the one-row-per-id rule
		// that insertCache keeps.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, 
									KEY_FILEID+"="+fileId, null, null, null, null, "0,1");
		
		return mCursor;
	}
}
