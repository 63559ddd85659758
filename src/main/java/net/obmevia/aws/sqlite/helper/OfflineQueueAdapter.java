/*
 * Stores offline entries per user in the offlinequeue table, and ties each row to an entry id and
 * an offline parent. Every call uses db, which only open() assigns. open() waits on the helper's
 * dbLock until databaseOpen is clear and then sets it; close() clears it and notifies one waiter.
 * Queries return open cursors sorted by lastmodifytime, newest first, and the caller must close
 * them. Text arguments such as userid are bound as parameters, while numeric ids are written into
 * the where text.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OfflineQueueAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userid";
	public static final String KEY_ENTRYID = "entryid";
	public static final String KEY_DISPLAY = "display";
	public static final String KEY_SIZE = "size";
	public static final String KEY_ENTRYTYPE = "entrytype";
	public static final String KEY_OFFLINE_PARENT = "offlineparent";
	public static final String KEY_LAST_MODIFY_TIME = "lastmodifytime";
	public static final String KEY_OFFLINE_PATH = "offlinepath";
	public static final String KEY_RAED_ONLY = "readonly";
	public static final String KEY_MARK = "mark";

	private static final String TAG = "OfflineQueueAdapter";

	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	private static final String DATABASE_TABLE = "offlinequeue";

	/**
	 * Sets the column order of every returned cursor: _id is at index 0 and mark at index 10.
	 */
	private static final String TableScheme[] = { KEY_ROWID, KEY_USERID,
			KEY_ENTRYID, KEY_DISPLAY, KEY_SIZE, KEY_ENTRYTYPE, 
			KEY_OFFLINE_PARENT, KEY_LAST_MODIFY_TIME, KEY_OFFLINE_PATH,
			KEY_RAED_ONLY, KEY_MARK };

	public OfflineQueueAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	public OfflineQueueAdapter open() throws SQLException {
		synchronized (dbHelper.dbLock) {
			// The loop checks databaseOpen again after each wake-up because notify() wakes only
			// one waiter, and another open() may have claimed the marker first.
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

	/**
	 * Deletes every row for every user; the result is true when at least one row was removed.
	 */
	public boolean deleteAllWatchItem() {
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;

		Log.d(TAG, "deleteAllWatchItem:" + rtn);
		return rtn;
	}

	public void close() {
		// The marker is cleared under the same lock that open() waits on, so the notify reaches a
		// thread blocked there.
		synchronized (dbHelper.dbLock) {
			dbHelper.close();
			dbHelper.databaseOpen = false;
			dbHelper.dbLock.notify();
		}
	}

	// ////////////////////DATABASE_TABLE transaction
	public long insertOffline(String userid, long entryId, String display,
			long size, int entryType, long offlineParent, long lastModifyTime,
			String offlinePath, int readOnly, String mark) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_ENTRYID, entryId);
		initialValues.put(KEY_DISPLAY, display);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_ENTRYTYPE, entryType);
		initialValues.put(KEY_OFFLINE_PARENT, offlineParent);
		initialValues.put(KEY_LAST_MODIFY_TIME, lastModifyTime);
		initialValues.put(KEY_OFFLINE_PATH, offlinePath);
		initialValues.put(KEY_RAED_ONLY, readOnly);
		initialValues.put(KEY_MARK, mark);
		
		// Returns the new _id, or -1 if SQLite rejects the row.
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);

		Log.d(TAG, "insertUpload=" + entryId + "/" + display + ":" + rtn);
		return rtn;

	}

	/**
	 * Only values that carry data are written. Null or empty display and path, and a time of 0 or
	 * less, are skipped. mark is written whenever it is non-null, so "" clears it. If everything
	 * is skipped nothing is written and 0 is returned.
	 */
	public long updateOfflineItem(long rowId, String display, long lastModifyTime, 
			String offlinePath, String mark) {
		// rowId is added to the clause as a number; for example, rowId 42 gives _id=42.
		String where = KEY_ROWID + "=" + rowId;

		ContentValues initialValues = new ContentValues();

		if (display != null && display.length() > 0)
			initialValues.put(KEY_DISPLAY, display);

		if (lastModifyTime > 0L)
			initialValues.put(KEY_LAST_MODIFY_TIME, lastModifyTime);

		if (offlinePath != null && offlinePath.length() > 0)
			initialValues.put(KEY_OFFLINE_PATH, offlinePath);
		
		if (mark != null)
			initialValues.put(KEY_MARK, mark);

		// Returning here keeps empty ContentValues away from db.update, which SQLiteDatabase
		// rejects.
		if (initialValues.size() == 0)
			return 0;
		long rtn = db.update(DATABASE_TABLE, initialValues, where, null);

		Log.d(TAG, "updateOfflineItem=" + rowId);
		return rtn;
	}

	public boolean removeAllOfflineItemWithParent(String userid, long offlineParent) {
		// Deletes all of one user's rows under one offline parent. String.valueOf turns a null
		// userid into the text "null", so only rows storing that text would match.
		String where = KEY_USERID + " = ? and " + KEY_OFFLINE_PARENT  + " = " + offlineParent;
			boolean rtn = db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userid) }) > 0;
		Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where
				+ ":" + rtn);
		return rtn;
	}
	
	public boolean removeOfflineItem(long rowId) {
		String where = KEY_ROWID + " = " + rowId;
			boolean rtn = db.delete(DATABASE_TABLE, where, null) > 0;
		Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where
				+ ":" + rtn);
		return rtn;
	}
	
	/**
	 * Matches by user and entry id whatever the offline parent, so matching rows under several
	 * parents are all removed.
	 */
	public boolean removeOfflineItem(String userId, long entryId) {
		String where = KEY_USERID + " = ? and " +
				KEY_ENTRYID  + " = " + entryId;
		boolean rtn = db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userId) }) > 0;
		Log.d(TAG, "removeAnUploadQueueItemFolderWithChildren=" + where
				+ ":" + rtn);
		return rtn;
	}	

	public Cursor getAllOfflineQueue(String userid, long offlineParent) throws SQLException {
		String orderBy = KEY_LAST_MODIFY_TIME + " desc ";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, KEY_USERID + "=? and " 
				+ KEY_OFFLINE_PARENT + "=" + offlineParent, 
				new String[] { String.valueOf(userid) }, null, null, orderBy, null);
		
		return mCursor;
	}

	public Cursor getOfflineItem(String userid, long offlineParent, long entryId) throws SQLException {
		String orderBy = KEY_LAST_MODIFY_TIME + " desc ";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, KEY_USERID + "=? and " 
				+ KEY_OFFLINE_PARENT + "=" + offlineParent + " and " +
				KEY_ENTRYID + "=" + entryId, new String[] { String.valueOf(userid) }, null, null, orderBy, null);
		
		return mCursor;
	}
	
	/**
	 * There is no user filter here, so rows of every user with this entry id are returned.
	 */
	public Cursor getOfflineItem(long entryId) throws SQLException {
		String orderBy = KEY_LAST_MODIFY_TIME + " desc ";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, KEY_ENTRYID + "=" + entryId, null, null, null, orderBy, null);
		
		return mCursor;
	}	
}
