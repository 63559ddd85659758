/*
 * Gives access to the mac table, which stores one device address string in its macaddr column. It
 * follows the same open, work, close order as the other adapters and shares DBHelper.dbLock with
 * them, so only one of them has the database open at a time.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MacAdapter {
	private static final String TAG = "MacAdapter";
	
	private static final String DATABASE_TABLE = "mac";
	public static final String KEY_MACADDR = "macaddr";
	
	private final Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public MacAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Blocks until no other adapter holds the database; interrupts are swallowed and the wait
	 * resumes.
	 */
	public MacAdapter open() throws SQLException {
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

	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}
	
	/**
	 * Deleting first leaves only this address in the table; returns the new row id, or -1 on
	 * failure.
	 */
	public long insertMac(String macaddr) {
		deleteMac();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MACADDR, macaddr);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		Log.d(TAG,"insertMac=" + macaddr);
		return rtn;
	}
	
	public Cursor getMac() {
		String[] resultColumns = {
				KEY_MACADDR
		};
		Cursor mCursor = db.query(DATABASE_TABLE, resultColumns, null, null, null, null, null);
		return mCursor;
	}
	
	/**
	 * Removes all rows; true when any were removed.
	 */
	public boolean deleteMac() {
		boolean deleted = false;
		deleted = db.delete(DATABASE_TABLE, null, null) > 0;
		Log.d(TAG,"deleteMac:" + deleted);
		return deleted;
	}
	
}
