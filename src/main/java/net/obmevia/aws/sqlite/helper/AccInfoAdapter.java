/*
 * Gives access to the accinfo table, which holds account id, password, gateway and
 * encrypted-password columns. Callers must call open() before any query or write and close()
 * afterwards. open() blocks while the static DBHelper.databaseOpen flag is set, so only one
 * adapter sharing that flag holds the database at a time.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AccInfoAdapter {
	private static final String TAG = "AccInfoAdapter";
	private static final String DATABASE_TABLE = "accinfo";
	private static final String KEY_ID = "id";
	private static final String KEY_PWD = "pwd";
	private static final String KEY_SGW = "sgw";
	private static final String KEY_ENCRYPT_PWD = "encryptPwd";

	private static final String[] TableScheme = {KEY_ID, KEY_PWD, KEY_SGW, KEY_ENCRYPT_PWD};
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context; 
	
	public AccInfoAdapter(Context ctx){ 
		this.context = ctx; 
		dbHelper = new DBHelper(context);
	}
	
	public AccInfoAdapter open() throws SQLException {
		// An interrupted wait is ignored and the loop re-checks the flag, so open() returns only
		// once the flag is clear. Calling open() again on the same thread before close() would
		// wait forever.
		synchronized (DBHelper.dbLock) {
	        // Wait while database is opened by someone else
	        while (DBHelper.databaseOpen == true) {
	            try {
	                // try to get database lock
	            	DBHelper.dbLock.wait();
	            }
	            catch (InterruptedException e) {}
	        }
	        // Set database status to opened
	        // (so that other threads must wait)
	        DBHelper.databaseOpen = true;
	        
	        db = dbHelper.openWritableDatabase();
	        
	        return this;
	    }
	}

	public void close() {
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			// Set status to closed and notify other threads
	        DBHelper.databaseOpen = false;
	        // notify wakes one waiting opener, which then sees the flag cleared and takes the
	        // database.
	        DBHelper.dbLock.notify();
	    }
	}
	
	public long insertAccInfo(String uid,String pwd,String sgw,String orgPwd){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, uid);
		initialValues.put(KEY_PWD, pwd);
		initialValues.put(KEY_SGW, sgw);
		initialValues.put(KEY_ENCRYPT_PWD, orgPwd);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		
		Log.d(TAG, "insertAccInfo="+uid+"/"+sgw);
		return rtn;
	}
	
	public long updateAccEncryptPwd(String uid,String pwd,String sgw,String encryptPwd){
		String where = KEY_ID + "=?";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, uid);
		initialValues.put(KEY_PWD, pwd);
		initialValues.put(KEY_SGW, sgw);
		initialValues.put(KEY_ENCRYPT_PWD, encryptPwd);
		// Every row whose id equals uid is overwritten with all four values; the return is the
		// number of rows changed, which is 0 when uid is not stored.
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(uid)});
		
		Log.d(TAG, "updateAccEncryptPwd="+uid);
		return rtn;
	}
	
	/**
	 * Returns every row with columns in TableScheme order; the caller owns the cursor and must
	 * close it.
	 */
	public Cursor getAccInfo(){
		Cursor mCursor = db.query(DATABASE_TABLE, 
				TableScheme,
				null,
				null,
				null,
				null,
				null
				);
		return mCursor;
	}

	public boolean deleteAccInfo(){
		boolean rtn = (db.delete(DATABASE_TABLE, null, null) > 0);
		Log.d(TAG, "deleteAccInfo:"+rtn);
		return rtn;
	}
}
