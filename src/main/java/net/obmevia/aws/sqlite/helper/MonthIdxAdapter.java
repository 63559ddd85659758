/*
 * Reads and writes the memoindex table, where each row is keyed by a user id in the id column and
 * holds the today, yesterday, week, month and month_ago values of a MonthIdx. Callers open the
 * adapter, use getIdx(userid) to choose between insertIdx and updateIdx, then close it. Open and
 * close share DBHelper.dbLock with the other adapters, so only one has the database at a time.
 * Queries return cursors the caller must close.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.obmevia.aws.sqlite.entity.MonthIdx;

public class MonthIdxAdapter
{
	private static final String TAG = "MonthIdxAdapter";
	private static final String DATABASE_TABLE = "memoindex";
	private static final String KEY_USERID = "id";
	private static final String KEY_TODAY = "today";
	private static final String KEY_YESTERDAY = "yesterday";
	private static final String KEY_WEEK= "week";
	private static final String KEY_MONTH = "month";
	private static final String KEY_MONTH_AGO = "month_ago";
	
	private final Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	/**
	 * Both getIdx queries return these columns in this order.
	 */
	private static final String[] TableScheme = 
	{
		KEY_USERID,
		KEY_TODAY,
		KEY_YESTERDAY,
		KEY_WEEK,
		KEY_MONTH,
		KEY_MONTH_AGO
	};
	
	public MonthIdxAdapter(Context ctx)
	{
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Waits under the shared lock until databaseOpen is false; a swallowed interrupt sends the
	 * thread back to waiting.
	 */
	public MonthIdxAdapter open() throws SQLException
	{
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
	 * notify wakes one thread blocked in any adapter's open.
	 */
	public void close() 
	{
		synchronized (DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
	}
	
	/**
	 * Writes all six columns, including the user id, and does no existence check;
	 * MonthIdxHelper.saveIdx does one before choosing it.
	 */
	public long insertIdx(MonthIdx monthIdx)
	{	
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, monthIdx.userid);
		initialValues.put(KEY_TODAY, monthIdx.today);
		initialValues.put(KEY_YESTERDAY, monthIdx.yesterday);
		initialValues.put(KEY_WEEK, monthIdx.week);
		initialValues.put(KEY_MONTH, monthIdx.month);
		initialValues.put(KEY_MONTH_AGO, monthIdx.month_ago);
		
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);	
		Log.d(TAG,"insertSetting=" + monthIdx.toString());
		return rtn;
	}
	
	/**
	 * Matches rows by user id and rewrites the five value columns, leaving id alone; returns the
	 * number of rows changed, 0 when the user has no row.
	 */
	public long updateIdx(MonthIdx monthIdx)
	{
		String where = KEY_USERID + " =?";
		
		String[] selectionArgs = {monthIdx.userid};
		
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_TODAY, monthIdx.today);
		initialValues.put(KEY_YESTERDAY, monthIdx.yesterday);
		initialValues.put(KEY_WEEK, monthIdx.week);
		initialValues.put(KEY_MONTH, monthIdx.month);
		initialValues.put(KEY_MONTH_AGO, monthIdx.month_ago);
		
		long rtn = db.update(DATABASE_TABLE, initialValues, where, selectionArgs);
		return rtn;
	}
	
	/**
	 * Every user's rows, with no filter or order.
	 */
	public Cursor getIdx()
	{
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		return mCursor;
	}
	
	public Cursor getIdx(String userid)
	{
		String where =  KEY_USERID + " =?";
		String[] selectionArgs = {userid};
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where, selectionArgs, null, null, null);
		return mCursor;
	}
	
	/**
	 * Empties the table for all users; true when any row was removed.
	 */
	public boolean deleteAllIdx()
	{
		boolean deleted=false;
		
		deleted = db.delete(DATABASE_TABLE, null, null) > 0;
		Log.d(TAG,"deleteMonthIdx:" + deleted);
		return deleted;
	}

	/**
	 * deleted starts true and flips to false when nothing was removed; e.g. an unknown user
	 * deletes 0 rows and gives false.
	 */
	public boolean deleteAccIdx(String userid)
	{
		boolean deleted=true;
		String where =  KEY_USERID + " =?";
		
		String[] selectionArgs = {userid};
		
		if (db.delete(DATABASE_TABLE, where, selectionArgs) <= 0) {
			deleted = false;
		}

		Log.d(TAG,"deleteAccIdx:" + userid + "/" + deleted);
		return deleted;
	}
}
