/*
 * Wraps the download_queue table on one connection. open() follows the shared DBHelper lock
 * protocol and takes a writable handle, the query and update methods act on that handle, and
 * close() releases it and wakes one waiter. Callers must pair open() with close() and use the
 * other methods only in between, because db stays null until open(). Rows are keyed by _id and
 * scoped by userid; status -1 means not started, 0 complete and positive values errors, as the
 * delete and count helpers assume. The cursor-returning methods leave closing the cursor to the
 * caller.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DownloadQueueAdapter
{
	private static final String TAG = "DownloadQueueAdapter";

	// Database fields
	private static final String DATABASE_TABLE = "download_queue";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userid";
	public static final String KEY_AREAID = "areaid";
	public static final String KEY_FILEID = "fileid";
	public static final String KEY_SAVEPATH = "savepath";
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_STATUS = "status";
	public static final String KEY_SIZE = "size";
	public static final String KEY_FILEUPLOADTIME = "fileuploadtime";
	public static final String KEY_AUTORENAME = "autorename";
	public static final String KEY_NOTIFYOPENFILE = "notifyopenfile";

	/**
	 * Column order for every cursor-returning query; callers that read by index depend on it, from
	 * 0 for _id through 10 for notifyopenfile.
	 */
	private static final String[] TableScheme = new String[] {
		  KEY_ROWID, KEY_USERID
		, KEY_AREAID, KEY_FILEID
		, KEY_SAVEPATH, KEY_FILENAME
		, KEY_SIZE, KEY_FILEUPLOADTIME
		, KEY_STATUS, KEY_AUTORENAME
		, KEY_NOTIFYOPENFILE
	};

	private final Context context;
	private DBHelper dbHelper;
	/**
	 * Set by open(); the other methods all use it and so require a prior open().
	 */
	private SQLiteDatabase db;

    /**constructor of DownloadQueueAdapter*/
	public DownloadQueueAdapter(Context ctx)
	{
		this.context = ctx;
		dbHelper = new DBHelper(context);
	}

    /**open the database*/
	public DownloadQueueAdapter open() throws SQLException
	{
		// The while rechecks the flag after each wakeup, since notify wakes one arbitrary waiter
		// and wakeups can be spurious; interrupts are ignored and the wait continues.
		synchronized(DBHelper.dbLock){
			while(DBHelper.databaseOpen){
				try {
					DBHelper.dbLock.wait();
				} catch(InterruptedException iex){
				}
			}
			// Set before opening so openWritableDatabase can clear it and notify if the open
			// throws.
			DBHelper.databaseOpen = true;
			db = dbHelper.openWritableDatabase();
			return this;
		}
	}

    /**close the database*/
	public void close()
	{
		synchronized(DBHelper.dbLock){
			// Closes the helper's database and then hands the slot to one waiting open().
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();	// try to wakeup threads waiting db opened
		}
	}

    /**clear all items of a user from download queue*/
	public boolean deleteAllItem(String userid) {
		boolean rtn;

		// True only if at least one row was removed, so an empty queue gives false; String.valueOf
		// turns a null userid into the text "null".
		rtn = db.delete(DATABASE_TABLE,
				KEY_USERID + "=?",
				new String[] { String.valueOf(userid) }) > 0;

		Log.d(TAG, "deleteAllItem:" + rtn);
		return rtn;
	}

    /**delete items with the given status from download queue*/
	public boolean deleteAllStstusItem(String userid,int status) {
		boolean rtn;

		// The int status is written into the SQL text, while userid is bound as an argument.
		rtn = db.delete(DATABASE_TABLE,
				KEY_USERID + "=? and " + KEY_STATUS + "=" + status,
				new String[] { String.valueOf(userid) }) > 0;

		Log.d(TAG, "deleteAllStatusItem:" + rtn);
		return rtn;
	}

    /**delete one item from download queue*/
	public boolean deleteItem(long rowid) {
		boolean rtn;

		rtn = db.delete(DATABASE_TABLE,
				KEY_ROWID + "=" + rowid,
				null) > 0;

		Log.d(TAG, "deleteAllStatusItem:" + rtn);
		return rtn;
	}

    /**delete all Complete items from download queue*/
	public boolean deleteAllCompleteItem(String userid) {
		// Status 0 is complete.
		return deleteAllStstusItem(userid,0);
	}

    /**delete all UnComplete items from download queue*/
	public boolean deleteAllUnCompleteItem(String userid) {
		boolean rtn;

		// "<> 0" removes not-started (-1), -2 and error rows alike, leaving only complete ones.
		rtn = db.delete(DATABASE_TABLE,
				KEY_USERID + "=? and " + KEY_STATUS + "<> 0",
				new String[] { String.valueOf(userid) }) > 0;

		Log.d(TAG, "deleteAllStatusItem:" + rtn);
		return rtn;
	}

    /**delete all error items from download queue*/
	public boolean deleteAllErrItem(String userid) {
		boolean rtn;

		// "> 0" keeps -1 and -2 rows and removes only error statuses.
		rtn = db.delete(DATABASE_TABLE,
				KEY_USERID + "=? and " + KEY_STATUS + "> 0",
				new String[] { String.valueOf(userid) }) > 0;

		Log.d(TAG, "deleteAllErrItem:" + rtn);
		return rtn;
	}

    /**delete all Not Start items from download queue*/
	public boolean deleteAllNotStartItem(String userid) {
		return deleteAllStstusItem(userid,-1);
	}

    /**check item existed or not*/
	public int getSingleDownloadItemCount(String userid,long fileid,String savepath,String filename) {
		int rtn=0;

		// fileid is put into the SQL as a number and the three strings are bound; the count is 0
		// when nothing matches, so any positive result means a duplicate entry.
		String where = KEY_USERID + "=? and " + KEY_FILEID + " = " + fileid + " and " + KEY_SAVEPATH + "=? and " + KEY_FILENAME + "=?";
		String[] value = { String.valueOf(userid), String.valueOf(savepath), String.valueOf(filename) };
		Cursor cr = db.query(DATABASE_TABLE, new String[] {"count(_id)"}, where, value,
				 null, null, null);

        if(cr.moveToNext())
        	rtn = cr.getInt(0);

        cr.close();
		return rtn;
	}

    /**insert a new item into download queue*/
	public long insertDownloadItem(String userid,int areaid,long fileid,String savepath,String filename,long size,long fileuploadtime,int autoRename,int notifyFileOpen) {
		long rtn;

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_AREAID, areaid);
		initialValues.put(KEY_FILEID, fileid);
		initialValues.put(KEY_SAVEPATH, savepath);
		initialValues.put(KEY_FILENAME, filename);
		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_FILEUPLOADTIME, fileuploadtime);
		// New rows always start as not started (-1), which is what popTopDownloadQueueItem
		// selects.
		initialValues.put(KEY_STATUS, -1);
		initialValues.put(KEY_AUTORENAME, autoRename);
		initialValues.put(KEY_NOTIFYOPENFILE, notifyFileOpen);

		// SQLiteDatabase.insert returns the new _id, or -1 on failure.
		rtn = db.insert(DATABASE_TABLE, null, initialValues);
		Log.d(TAG, "insertDownloadItem=" + savepath +  filename + ":" + rtn);
		return rtn;
	}

    /**update an item in download queue*/
	public long updateDownloadItem(long rowid,String userid,int areaid,long fileid,String savepath,String filename,long size,long fileuploadtime,int autoRename,int notifyFileOpen) {
		long rtn;

		String where = KEY_ROWID + "='" + rowid + "'";
		String[] value = null;
		// With a negative rowid and every key present, the row is matched by fileid, userid,
		// savepath, filename and areaid instead of _id. Example: rowid -1, fileid 42, size 1000
		// and time 0 updates only the size of the row with fileid 42 for that user, path, name and
		// area.
		if(rowid < 0 && userid != null && userid.length()>0 && fileid > 0 && savepath != null && savepath.length()>0 && filename != null && filename.length()>0){
			where = KEY_FILEID + "=" + fileid + " and " + KEY_USERID + " = ? and " + KEY_SAVEPATH + " = ? and " + KEY_FILENAME + " = ? and " + KEY_AREAID +" = " + areaid;
			String[] selectionArgs = {userid,savepath,filename};
			value = selectionArgs;
		}

		ContentValues initialValues = new ContentValues();
		// Path, name and the two flags change only when addressing by rowid; in key mode they are
		// match terms, so only size and time can change.
		if(rowid >= 0){
			if(savepath != null && savepath.length()>0)
				initialValues.put(KEY_SAVEPATH, savepath);
			if(filename != null && filename.length()>0)
				initialValues.put(KEY_FILENAME, filename);
			initialValues.put(KEY_AUTORENAME, autoRename);
			initialValues.put(KEY_NOTIFYOPENFILE, notifyFileOpen);
		}
		// A non-positive size or time leaves the stored value untouched.
		if(size > 0)
			initialValues.put(KEY_SIZE, size);
		if(fileuploadtime > 0)
			initialValues.put(KEY_FILEUPLOADTIME, fileuploadtime);
		// Returns 0 without touching the database when nothing is to be set, e.g. key mode with
		// size 0 and time 0.
		if(initialValues.size() == 0)
			return 0;


		// Returns the number of rows changed.
		rtn = db.update(DATABASE_TABLE, initialValues, where, value);
		Log.d(TAG, "updateDownloadItem=" + rowid );
		return rtn;

	}

    /**get all item amount which status is {status} from download queue*/
	public int getStatusCnt(String userid,int status) throws SQLException {
		int rtn=0;

		Cursor mCursor = null;
		String where = null;

		// 0 counts complete rows, -2 counts rows with status -2, and 999 counts every error status
		// above 0.
		if(status == 0)
			where = KEY_USERID + " =? and "+ KEY_STATUS +" = 0";
		else if(status == -2)
			where = KEY_USERID + " =? and "+ KEY_STATUS +" = -2";
		else if(status == 999)
			where = KEY_USERID + " =? and "+ KEY_STATUS +" >0";

		String[] selectionArgs = { userid };

		mCursor = db.query(DATABASE_TABLE, new String[] {"count(_id)"},
				where, selectionArgs, null, null, null, null);

		if(mCursor.moveToNext())
        {
        	rtn = mCursor.getInt(0);
        }
		if(mCursor != null)
		{
			mCursor.close();
		}
		return rtn;
	}

    /**get all queue items from download queue*/
	public Cursor getAllDownloadQueue(String userid) throws SQLException {

		// _id is autoincrement, so ascending order is insertion order.
		String orderBy = KEY_ROWID + " asc ";
		String where = KEY_USERID +"=?";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme ,
				where, new String[] { String.valueOf(userid) }, null, null, orderBy, null);
		return mCursor;
	}

    /**get the top item not started from download queue*/
	public Cursor popTopDownloadQueueItem(String userid) throws SQLException {

		String orderBy = KEY_ROWID + " asc ";
		// Limit "0,1" means offset 0 and count 1, giving at most the oldest not-started row; the
		// row is neither removed nor re-marked here, which is left to changeItemStatus.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme ,
				KEY_USERID + "=? and " +KEY_STATUS + "=-1", new String[] { String.valueOf(userid) }, null, null, orderBy, "0,1");
		return mCursor;
	}

    /**get one queue item by fileid from download queue*/
	public Cursor getDownloadQueueItemByFileId(String userid,long fileId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		// When one user has several rows for the same fileid, only the oldest is returned.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme,
				KEY_USERID + "=? and "+ KEY_FILEID +"=" + fileId, new String[] { String.valueOf(userid) }, null, null, orderBy, "0,1");
		return mCursor;
	}

    /**get one queue item by path and filename from download queue*/
	public Cursor getDownloadQueueItem(long fileId,String savepath,String filename) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		String[] value = { savepath, filename };
		// Unlike the other lookups, this match is not limited to one userid.
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme,
				KEY_FILEID +"=" + fileId + " and "+ KEY_SAVEPATH +" = ? and "+ KEY_FILENAME +" = ?", value, null, null, orderBy, "0,1");
		return mCursor;
	}

    /**get one queue item by ROWID from download queue*/
	public Cursor getDownloadQueueItemByRowId(long rowId) throws SQLException {
		String orderBy = KEY_ROWID + " asc ";
		Cursor mCursor = db.query(DATABASE_TABLE, TableScheme,
				KEY_ROWID +"=" + rowId, null, null, null, orderBy, "0,1");
		return mCursor;
	}

    /**change ITEM Status from download queue*/
	public long changeItemStatus(long rowid, int status) {
		long rtn;

		// The quoted rowid still matches the integer _id column through SQLite type affinity.
		String where = KEY_ROWID + "='" + rowid + "'";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);

		rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		Log.d(TAG, "changeItemStatus=" + rowid + "/" + status);
		return rtn;
	}

    /**change ITEM SavedFileName from download queue*/
	public long changeItemSavedFileName(long rowid, String savedFileName, int status) {
		long rtn;

		String where = KEY_ROWID + "='" + rowid + "'";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATUS, status);
		// Status and file name are written in the same update, so they change together.
		initialValues.put(KEY_FILENAME, savedFileName);

		rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		Log.d(TAG, "changeItemSavedFileName=" + rowid + "/" + savedFileName);
		return rtn;
	}

    /**set ITEM size from download queue*/
	public long setItemSize(long rowid, long size) {
		long rtn;

		String where = KEY_ROWID + "='" + rowid + "'";
		ContentValues initialValues = new ContentValues();
		// Writes the size unconditionally, unlike updateDownloadItem, which ignores sizes of 0 or
		// less.
		initialValues.put(KEY_SIZE, size);

		rtn = db.update(DATABASE_TABLE, initialValues, where, null);
		Log.d(TAG, "setItemSize=" + rowid + "/" + size);
		return rtn;
	}
}
