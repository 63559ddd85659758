/*
 * Gives access to the localsetting table, which holds the show-my-backup and show-my-collection
 * flags and a service gateway string. A caller opens the adapter, runs inserts, queries or deletes
 * on the db handle, then closes it. Open blocks while any adapter using DBHelper.dbLock has the
 * database open, and close releases it for one waiting thread.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LocalSettingAdapter {
	private static final String TAG = "LocalSettingAdapter";
	
	private static final String DATABASE_TABLE = "localsetting";
	private static final String KEY_SHOWMYBACKUP = "showmybackup";
	private static final String KEY_SHOWMYCOLLECTION = "showmycollection";
	private static final String KEY_USERDEFINESG = "userdefineservicegateway";
	
	private final Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * Columns getSetting returns, in this order, so cursor indexes 0 to 2 follow this array.
	 */
	private static final String[] TableScheme = 
	{
		KEY_SHOWMYBACKUP,
		KEY_SHOWMYCOLLECTION,
		KEY_USERDEFINESG
	};
	
	public LocalSettingAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Must run before any other method, since db is null until then. The loop re-checks
	 * databaseOpen after each wakeup, and an interrupt is ignored so the thread waits again; a
	 * second open on the same thread before close blocks until another thread closes.
	 */
	public LocalSettingAdapter open() throws SQLException {
		synchronized (DBHelper.dbLock) {
			while (DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
					// ignore failure
				}
			}
			DBHelper.databaseOpen = true;
			db = dbHelper.openWritableDatabase();
		}

		return this;
	}

	/**
	 * Clears the flag, and notify wakes a single waiter, which sets it again before opening.
	 */
	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}
	
	/**
	 * Leaves the gateway column out of the row; returns the new row id, or -1 when the insert
	 * fails.
	 */
	public long insertSetting(int showmybackup,int showmycollection) { 
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SHOWMYBACKUP, showmybackup);
		initialValues.put(KEY_SHOWMYCOLLECTION, showmycollection);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		Log.d(TAG,"insertSetting=" + showmybackup + "/" + showmycollection);
		return rtn;
	}
	public long insertSetting(int showmybackup,int showmycollection,String userdefineservicegateway) { 
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SHOWMYBACKUP, showmybackup);
		initialValues.put(KEY_SHOWMYCOLLECTION, showmycollection);
		initialValues.put(KEY_USERDEFINESG, userdefineservicegateway);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		Log.d(TAG,"insertSetting=" + showmybackup + "/" + showmycollection);
		return rtn;
	}
	public Cursor getSetting() {
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		return mCursor;
	}
	
	/**
	 * Deletes every row; true only when at least one row was removed.
	 */
	public boolean deleteAllSetting() {
		boolean deleted = false;
		deleted = db.delete(DATABASE_TABLE, null, null) > 0;
		Log.d(TAG,"deleteAllSetting:" + deleted);
		return deleted;
	}
}
