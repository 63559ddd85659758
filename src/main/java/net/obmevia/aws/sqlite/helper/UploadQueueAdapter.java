/*
 * Manages the uploadqueue table, where each row is one file waiting to upload for a user, with a
 * type, a target folder and an integer status. open() must come before any call because it assigns
 * db, after waiting on the helper's dbLock until databaseOpen is clear; close() clears the marker
 * and notifies. insertUpload adds rows at status -1, and the pop methods pick the oldest pending
 * row by _id. changeItemStatus moves a row to another status, and the count, sum and delete
 * methods filter on status 0, -2 or positive values. Returned cursors stay open until the caller
 * closes them.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UploadQueueAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userid";
	public static final String KEY_PATH = "path";
	public static final String KEY_UPLOADFILENAME = "uploadfilename";
	public static final String KEY_SIZE = "size";
	public static final String KEY_UTP = "uptype";
	public static final String KEY_UFO = "uploadfolder";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ATTR = "attr";
	public static final String KEY_FILEID = "uploadfileid";
	public static final String KEY_DELAFTERUPLOAD = "delafterupload";

	private static final String TAG = "UploadQueueAdapter";

	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context;

	private static final String DATABASE_TABLE = "uploadqueue";

	/**
	 * Sets the column order of row cursors: _id is at index 0 and delafterupload at index 10.
	 */
	private static final String TableScheme[] = { KEY_ROWID, KEY_USERID,
			KEY_PATH, KEY_UPLOADFILENAME, KEY_SIZE, KEY_UTP, KEY_UFO, KEY_STATUS, KEY_ATTR,
			KEY_FILEID, KEY_DELAFTERUPLOAD };

	public UploadQueueAdapter(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

	public UploadQueueAdapter open() throws SQLException {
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

	/**
	 * Deletes every row for every user, whatever its status.
	 */
	public boolean deleteAllWatchItem() {
		boolean rtn = db.delete(DATABASE_TABLE, null, null) > 0;

		Log.d(TAG, "deleteAllWatchItem:" + rtn);
		return rtn;
	}

	public void close() {
		synchronized (dbHelper.dbLock) {
			dbHelper.close();
			dbHelper.databaseOpen = false;
			dbHelper.dbLock.notify();
		}
	}

	// ////////////////////DATABASE_TABLE transaction
	public long insertUpload(String userid, String path, String uploadfilename,
			long size, int uptype, long uploadFolder, String attr, int delAfterUpload) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_PATH, path);
		initialValues.put(KEY_UPLOADFILENAME, uploadfilename);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_UTP, uptype);
		initialValues.put(KEY_UFO, uploadFolder);
		// New rows start at -1, the status that popTopUploadQueueItem selects; uploadfileid is
		// left unset until changeItemStatus writes it.
		initialValues.put(KEY_STATUS, -1);
		initialValues.put(KEY_ATTR, attr);
		initialValues.put(KEY_DELAFTERUPLOAD, delAfterUpload);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);

		Log.d(TAG, "insertUpload=" + path + "/" + uploadfilename + ":" + rtn);
		return rtn;

	}
	
	/**
	 * status picks the filter: 0 counts rows at status 0, -2 counts rows at -2, and 999 counts
	 * every row with a status above 0. For example, statuses 0, 3 and 5 for one user give 1 for 0
	 * and 2 for 999.
	 */
	public int getStatusCnt(String userid, int status) throws SQLException {
		int rtn = 0;
		
		String where = null;
		if (status == 0)
			where = KEY_USERID + " =? and " + KEY_STATUS + " = 0";
		else if (status == -2)
			where = KEY_USERID + " =? and " + KEY_STATUS + " = -2";
		else if (status == 999)
			where = KEY_USERID + " =? and " + KEY_STATUS + " > 0";
		
		String[] selectionArgs = {userid};
		
		Cursor mCursor = db
				.query(DATABASE_TABLE, new String[] { "count("
						+ KEY_ROWID + ")" }, where,
						selectionArgs, null, null, null, null);
		
		if (mCursor.moveToNext()) {
			rtn = mCursor.getInt(0);
		}
		
		if (mCursor != null)
			mCursor.close();
		
		return rtn;
	}

	/**
	 * Does the same deletion as deleteUploadItem: one row by _id, returning true only if that row
	 * existed.
	 */
	public boolean removeUploadQueue(long rowId) {
		String where = " " + KEY_ROWID + "=" + rowId;
		boolean rtn = db.delete(DATABASE_TABLE, where, null) > 0;

		Log.d(TAG, "removeAnUploadQueue=" + where + ":" + rtn);
		return rtn;
	}

	public boolean deleteUploadItem(long rowId) {
		boolean rtn = db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;

		Log.d(TAG, "deleteUploadItem=" + rowId + ":" + rtn);
		return rtn;
	}
	
	public boolean deleteAllUploadItem(String userid) {
		String where = " " + KEY_USERID + "=?";
		int rc = db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userid) });
		
		Log.d(TAG, "deleteAllUploadItem:" + rc);
		
		return rc > 0;
	}
	
	/**
	 * Removes only the user's rows at status 0 and leaves all others; the result is true if any
	 * row was removed.
	 */
	public boolean deleteAllUploadedUploadItem(String userid) {
		String where = " " + KEY_USERID + "=? and " + 
				KEY_STATUS + "=0";
		int rc = db.delete(DATABASE_TABLE, where, new String[] { String.valueOf(userid) });
		
		Log.d(TAG, "deleteAllUploadItem:" + rc);
		
		return rc > 0;
	}	

	/**
	 * Filters on uptype alone, so rows of every user with that type are removed.
	 */
	public boolean deleteUploadItemByType(int type) {
		boolean rtn = db.delete(DATABASE_TABLE, KEY_UTP + "=" + type, null) > 0;

		Log.d(TAG, "deleteUploadItemByType=" + type + ":" + rtn);
		return rtn;
	}

	/**
	 * Returns at most one row (limit "0,1"): the lowest _id among the user's uptype 3 rows with a
	 * negative status. popUploadCaptureItem does the same for every other uptype. Neither method
	 * changes the row, so the same row comes back until its status is changed.
	 */
	public Cursor popUploadFileItem(String userid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, KEY_UTP + "=3  and " + KEY_USERID + "=? and " + KEY_STATUS + "<0",
				new String[] { String.valueOf(userid) }, null, null, orderBy, "0,1");
		
		return mCursor;
	}
	
	public Cursor popUploadCaptureItem(String userid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, KEY_UTP + "<>3 and " + KEY_USERID + "=? and " + KEY_STATUS + "<0",
				new String[] { String.valueOf(userid) }, null, null, orderBy, "0,1");
		
		return mCursor;
	}	

	public Cursor getAllUploadQueue(String userid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, KEY_USERID + "=?",
				new String[] { userid }, null, null, orderBy, null);
		return mCursor;
	}
	
	public Cursor getAllUploadQueueByFolderId(String userId, long folderId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		String where = KEY_USERID + "=? and " +
				KEY_UFO + " = ?";
		
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme, where,
				new String[] { userId, String.valueOf(folderId) }, null, null, orderBy, null);
		
		return mCursor;
	}
	
	/**
	 * Returns every row not at status 0, including -1 and -2, newest _id first; folderId is
	 * written into the text while userid is bound.
	 */
	public Cursor getAllUploadNoReadyQueueByUploadFolder(String userid, long folderId) throws SQLException {
		String orderBy = KEY_ROWID + " desc ";

		String where = KEY_USERID + "=? and " + "uploadfolder = "
				+ folderId  + " and " + KEY_STATUS + "<>0";

		Cursor mCursor = db.query(DATABASE_TABLE,
				TableScheme, where, new String[] { userid },
				null, null, orderBy, null);
		return mCursor;
	}	

	/**
	 * Moves the user's rows in this folder from any positive status back to -1, so the pop methods
	 * pick them up again; the result is the count of rows changed.
	 */
	public long prepareAllUploadNoReadyQueueToUpload(String userid, long folderId) throws SQLException {
		String where = KEY_USERID + "=? and " + "uploadfolder = ? and " + KEY_STATUS + ">0";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, -1);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[] {userid, String.valueOf(folderId)});
		return rtn;
	}	

	public Cursor getUploadQueueItem(long rowId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		Cursor mCursor = db
				.query(DATABASE_TABLE, TableScheme, KEY_ROWID
						+ "=" + rowId, null, null, null, orderBy, "0,1");
		return mCursor;
	}

	/**
	 * Looks up by uploadfileid alone, across all users; rows whose id was never written by
	 * changeItemStatus do not match.
	 */
	public Cursor getUploadQueueItemByCloudFileId(long fileId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		Cursor mCursor = db
				.query(DATABASE_TABLE, TableScheme, KEY_FILEID
						+ "=" + fileId, null, null, null, orderBy, "0,1");
		return mCursor;
	}
	
	/**
	 * Only rows at status -1 qualify, whereas popUploadFileItem accepts any negative status, such
	 * as -2.
	 */
	public Cursor popTopUploadQueueItem(String userid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		Cursor mCursor = db
				.query(DATABASE_TABLE, TableScheme, KEY_USERID + 
						"=? and " + KEY_STATUS + "=-1", new String[] { String.valueOf(userid) }, null, null, orderBy, "0,1");
		return mCursor;
	}
	
	public Cursor popTopUploadFinishedQueueItem(String userid) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";

		Cursor mCursor = db
				.query(DATABASE_TABLE, TableScheme, KEY_USERID + 
						"=? and " + KEY_STATUS + "=0", new String[] { String.valueOf(userid) }, null, null, orderBy, "0,1");
		return mCursor;
	}	

	/**
	 * sum() without GROUP BY yields exactly one row, so moveToNext succeeds even when the user has
	 * no rows.
	 */
	public long getUploadTotalSize(String userid) {
		Cursor cr = db.query(DATABASE_TABLE, new String[] { "sum(" + KEY_SIZE
				+ ")" }, KEY_USERID + "=?", new String[] { String.valueOf(userid) }, null, null,
				null);
		long rtn = 0;
		if (cr.moveToNext()) {
			rtn = cr.getLong(0);
		}
		cr.close();
		return rtn;
	}

	public int getUploadTotalCnt(String userid) {
		String where = KEY_USERID + "=?";

		Cursor cr = db.query(DATABASE_TABLE, new String[] { "count("
				+ KEY_ROWID + ")" }, where, new String[] { String.valueOf(userid) }, null, null, null);
		int rtn = 0;
		if (cr.moveToNext()) {
			rtn = cr.getInt(0);
		}

		cr.close();
		return rtn;
	}

	/**
	 * Counts rows with the same user, path, file name and folder; a result above 0 means such a
	 * row already exists.
	 */
	public int getSingleUploadItemCount(String userid, String path, String uploadfilename, long folderId) {
		String where = KEY_USERID + "= ? and " + KEY_PATH + "= ? and " + KEY_UPLOADFILENAME + "= ? and "
				+ KEY_UFO + " = " + folderId;
		String values[] = {userid, path, uploadfilename};

		Cursor cr = db.query(DATABASE_TABLE, new String[] { "count(" + KEY_ROWID + ")" }, where, 
				values, null, null, null);
		
		int rtn = 0;
		if (cr.moveToNext()) {
			rtn = cr.getInt(0);
		}

		cr.close();
		return rtn;
	}
	
	/**
	 * Groups by uptype, giving one row per type with columns uptype and its count. For example,
	 * two rows of type 3 and one of type 1 give (1,1) and (3,2).
	 */
	public Cursor getUploadCounts(String userid) {
		String where = KEY_USERID + "=?";

		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_UTP, "count("
				+ KEY_ROWID + ")" }, where, new String[] { String.valueOf(userid) }, KEY_UTP, null, null);

		return mCursor;
	}

	/**
	 * Writes status, file name and cloud file id together, so a null fileName clears the stored
	 * name.
	 */
	public long changeItemStatus(long rowid, int status, String fileName, long fileId) {
		String where = KEY_ROWID + "=" + rowid;

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_UPLOADFILENAME, fileName);
		initialValues.put(KEY_FILEID, fileId);
		
		long rtn = db.update(DATABASE_TABLE, initialValues, where, null);

		Log.d(TAG, "changeItemStatus=" + rowid + "/" + status);
		return rtn;
	}
	
	/**
	 * Applies to every user's rows whose status is not 0, moving them all to folderid.
	 */
	public long changeAllItemsUploadFolder(long folderid) {
		String where = KEY_STATUS + "<>0";

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_UFO, folderid);
		
		long rtn = db.update(DATABASE_TABLE, initialValues, where, null);

		return rtn;
	}

	/**
	 * Changes only the user's rows now at -1; rows at any other status keep it.
	 */
	public long changeAllItemStatus(String userid, int status) {
		String where = KEY_USERID + "=? and " + KEY_STATUS + "=-1";

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[] { String.valueOf(userid) });

		Log.d(TAG, "changeAllItemStatus=" + userid + "/" + status);
		return rtn;
	}
}
