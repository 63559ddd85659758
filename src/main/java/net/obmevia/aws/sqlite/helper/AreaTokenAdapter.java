/*
 * Stores, per numeric area id, an access token and five server addresses in the "areatoken" SQLite
 * table. open() claims the database by waiting on DBHelper.dbLock until the static
 * DBHelper.databaseOpen flag is false, then sets it. close() clears the flag and wakes a waiter,
 * so each open() must be matched by close(), or the next open() on any adapter using this lock
 * waits forever. The query methods return raw cursors whose columns follow TableScheme order.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AreaTokenAdapter {
	private static final String KEY_AREAID = "areaid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SERVICEGATEWAY = "servicegateway";
	private static final String KEY_INFORELAY = "inforelay";
	private static final String KEY_MEDIARELAY = "mediarelay";
	private static final String KEY_SEARCHSERVER = "searchserver";
	private static final String KEY_WEBRELAY = "webrelay";

	private static final String TAG = "AreaTokenAdapter";

	/**
	 * AreaTokenHelper reads cursor columns by position in this exact order, so reordering this
	 * array changes what each field receives.
	 */
	private static final String TableScheme[] = {KEY_AREAID, KEY_TOKEN, KEY_SERVICEGATEWAY, KEY_INFORELAY, KEY_MEDIARELAY,
		KEY_SEARCHSERVER, KEY_WEBRELAY
	};
	
	// 資料表名稱
	private static final String DATABASE_TABLE = "areatoken";

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	private final Context context;

	public AreaTokenAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	public AreaTokenAdapter open() throws SQLException {
		synchronized(DBHelper.dbLock) {
			// After each wakeup the flag is checked again, so the thread proceeds only once it is
			// really false. An interrupt does not end the wait; the loop simply waits again.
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
			// notify wakes a single thread waiting in open(), which then finds the flag cleared.
			DBHelper.dbLock.notify();
		}
	}

	/**
	 * Inserts the token and server addresses of an area.
	 * 
	 * @return rowId or -1 if failed 
	 */
	public long insertToken(int areaid, String token, String servicegateway, 
				String inforelay, String mediarelay, String searchserver, String webrelay) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_AREAID, areaid);
		initialValues.put(KEY_TOKEN, token);
		initialValues.put(KEY_SERVICEGATEWAY, servicegateway);
		initialValues.put(KEY_INFORELAY, inforelay);
		initialValues.put(KEY_MEDIARELAY, mediarelay);
		initialValues.put(KEY_SEARCHSERVER, searchserver);
		initialValues.put(KEY_WEBRELAY, webrelay);

		long rtn = 0;
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		rtn = db.insert(DATABASE_TABLE, null, initialValues);
		Log.d(TAG,"insertSetting="+areaid+"/"+token);
		
		return rtn;
	}

	public long updateToken(int areaid, String token) {
		String where = AreaTokenAdapter.KEY_AREAID+"="+areaid;

		ContentValues initialValues = new ContentValues();
		// A null or blank token leaves nothing to write. For example, token " " returns 0 without
		// issuing any update, the same result as an update that matched no row.
		if (token != null && token.trim().length() > 0) {
			initialValues.put(AreaTokenAdapter.KEY_TOKEN, token);
		}

		if (initialValues.size() == 0) {
			return 0;
		}
		// Returns the number of rows whose area id matched.
		long rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		
		return rtn;	
	}
	
	//---retrieves all the area tokens---
	public Cursor getAllToken()
	{
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, 
								  null, null, null, null, null);
		
		return mCursor;
	}

	public Cursor getAreaToken(int areaid)
	{
		String where = AreaTokenAdapter.KEY_AREAID+"="+areaid;

		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where, null, null, null, null);

		return mCursor;
	}
	
	public boolean deleteAllToken()
	{
		// Returns true only if at least one row was removed.
		boolean z = db.delete(DATABASE_TABLE, null, null) > 0;
		Log.d(TAG,"deleteAccInfo:"+z);
		
		return z;
	}

	public boolean deleteToken(int areaid)
	{
		String where = AreaTokenAdapter.KEY_AREAID+"="+areaid;

		
		boolean z = db.delete(DATABASE_TABLE, where, null) > 0;
		Log.d(TAG,"deleteAccInfo:"+z);
		
		return z;
	}
}
