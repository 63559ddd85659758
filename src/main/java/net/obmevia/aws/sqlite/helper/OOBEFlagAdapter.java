/*
 * Keeps one integer flag in the oobe_flag table and lets callers insert, read, update and delete
 * it. open() must run first because it claims the helper's databaseOpen marker under dbLock and
 * assigns db. close() clears the marker and wakes one waiter, so every open() needs a matching
 * close() or later open() calls keep waiting.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OOBEFlagAdapter {
	public static final String KEY_ISFIRSTTOUSE = "isfirsttouse";
	
	private static final String TAG = "OOBEFlagAdapter";

	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;
	private static final String DATABASE_TABLE = "oobe_flag";
	
	private static final String TableScheme[] = { KEY_ISFIRSTTOUSE };
	
	public OOBEFlagAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	public OOBEFlagAdapter open() throws SQLException {
		// If databaseOpen is already set, this thread waits on dbLock until a close() clears it
		// and calls notify; the loop checks the marker again after each wake-up.
		synchronized (dbHelper.dbLock) {
			while (dbHelper.databaseOpen) {
				try {
					dbHelper.dbLock.wait();
				} catch (InterruptedException e) {
				}
			}
			dbHelper.databaseOpen = true;
			db = dbHelper.openWritableDatabase();
			return this;			
		}
	}

	public void close() {
		synchronized (dbHelper.dbLock) {
			dbHelper.close();
			dbHelper.databaseOpen = false;
			dbHelper.dbLock.notify();
		}
	}

	public long insertFirstToUseFlag(int firsToUse) {
		// Clearing the table first means it holds only this one row right after the insert; the
		// result is the new row id, or -1 if the insert fails.
		deleteOOBEFlag();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ISFIRSTTOUSE, firsToUse);
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);

		Log.d(TAG, "insertFirstToUseFlag=" + firsToUse);
		return rtn;

	}
	
	public Cursor getOOBEFlag() {
		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, null, null,
				null, null, null);

		return mCursor;
	}
	
	public boolean deleteOOBEFlag() {
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;
		Log.d(TAG, "deleteOOBEFlag:" + rtn);	
		return rtn;
	}
	
	public long updateFirstTimeToUseFlag(int flag) {
		String where = null;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ISFIRSTTOUSE, flag);
		
		// A null where updates every row, and the result is the count of rows changed, so it is 0
		// when no flag row has been inserted yet.
		long rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		
		Log.d(TAG, "updateOOBEFlag=" + flag);	
		
		return rtn;
	}	
}
