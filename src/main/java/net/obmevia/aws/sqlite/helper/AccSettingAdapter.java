/*
 * Reads and writes the accsetting table, one row per user id. Each row holds browse sort, quick,
 * recent and memo upload folders, offline root and file filter, media auto-upload ranges and a
 * navigate value. It shares the open/close locking of the other adapters through DBHelper's static
 * flag, so open() must precede any call and close() must follow. Each update method changes a
 * different subset of columns for the row matching the user id and returns the number of rows
 * changed.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AccSettingAdapter {
	private static final String TAG = "AccSettingAdapter";
	private static final String DATABASE_TABLE = "accsetting";
	private static final String KEY_USERID = "id";
	private static final String KEY_BROWSESORT = "browsesort";
	private static final String KEY_BROWSESORTBYDESC = "browsesortbydesc";
	private static final String KEY_QUICKUPLOADFOLDER = "quickuploadfolder";
	private static final String KEY_OFFLINE_ROOT = "offlinerootid";
	private static final String KEY_FILE_FILTER = "filefilter";
	private static final String KEY_MEMO_FOLDER = "memofolder";
	private static final String KEY_QUICKUPLOADFOLDERNAME = "quickuploadfoldername";
	private static final String KEY_RECENTUPLOADFOLDER = "recentuploadfolder";
	private static final String KEY_RECENTUPLOADFOLDERNAME = "recentuploadfoldername";
	private static final String KEY_AUTOUPLOADPHOTO = "autouploadphoto";
	private static final String KEY_AUTOUPLOADVIDEO = "autouploadvideo";
	private static final String KEY_UPLOADOLDMEDIA = "uploadoldmedia";
	private static final String KEY_PHOTOSTARTUPLOADID = "photostartuploadid";
	private static final String KEY_PHOTOENDUPLOADID = "photoenduploadid";
	private static final String KEY_PHOTOUPLOADFOLDER = "photouploadfolder";
	private static final String KEY_VIDEOSTARTUPLOADID = "videostartuploadid";
	private static final String KEY_VIDEOENDUPLOADID = "videoenduploadid";
	private static final String KEY_VIDEOUPLOADFOLDER = "videouploadfolder";
	private static final String KEY_NAVIGATE = "navigate";
	
	/**
	 * Cursor consumers read these columns by position, so this order defines the layout of every
	 * row returned by getSetting.
	 */
	private static final String[] TableScheme = {KEY_USERID, 
		KEY_BROWSESORT, 
		KEY_BROWSESORTBYDESC, 
		KEY_QUICKUPLOADFOLDER, 
		KEY_OFFLINE_ROOT, 
		KEY_FILE_FILTER, 
		KEY_MEMO_FOLDER, 
		KEY_QUICKUPLOADFOLDERNAME, 
		KEY_RECENTUPLOADFOLDER, 
		KEY_RECENTUPLOADFOLDERNAME, 
		KEY_AUTOUPLOADPHOTO,
		KEY_AUTOUPLOADVIDEO,
		KEY_UPLOADOLDMEDIA,
		KEY_PHOTOSTARTUPLOADID,
		KEY_PHOTOENDUPLOADID,
		KEY_PHOTOUPLOADFOLDER,
		KEY_VIDEOSTARTUPLOADID,
		KEY_VIDEOENDUPLOADID,
		KEY_VIDEOUPLOADFOLDER,
		KEY_NAVIGATE
	};
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Context context; 
	
	public AccSettingAdapter(Context ctx){ 
		this.context = ctx; 
		dbHelper = new DBHelper(context);
	}
	
	public AccSettingAdapter open() throws SQLException {
		// Waits until no other adapter has the database open; interruptions are swallowed and the
		// flag is re-checked.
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
	        // Clearing the flag before notify lets the single woken opener pass its while check.
	        DBHelper.dbLock.notify();
	    }
	}
	
	/**
	 * The media auto-upload columns are not written here, so the new row gets whatever values the
	 * table supplies for them.
	 */
	public long insertSetting(String userid, 
			int browseSort, 
			int sortByDesc, 
			long quickUploadFolder, 
			String offlineRootId, 
			String filefilter, 
			long memoFolder, 
			String quickUploadFolderName, 
			long recentUploadFolder, 
			String recentuploadfoldername, 
			String navigate){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_BROWSESORT, browseSort);
		initialValues.put(KEY_BROWSESORTBYDESC, sortByDesc);
		initialValues.put(KEY_QUICKUPLOADFOLDER, quickUploadFolder);
		initialValues.put(KEY_OFFLINE_ROOT, offlineRootId);
		initialValues.put(KEY_FILE_FILTER, filefilter);
		initialValues.put(KEY_MEMO_FOLDER, memoFolder);
		initialValues.put(KEY_QUICKUPLOADFOLDERNAME, quickUploadFolderName);
		initialValues.put(KEY_RECENTUPLOADFOLDER, recentUploadFolder);
		initialValues.put(KEY_RECENTUPLOADFOLDERNAME, recentuploadfoldername);
		// A null, empty or whitespace-only navigate, such as "  ", is left out of the insert.
		if(navigate!=null && navigate.trim().length()>0)
		initialValues.put(KEY_NAVIGATE, navigate);
		long rtn = db.insert(DATABASE_TABLE, null, initialValues);
		
		Log.d(TAG, "insertSetting="+userid+"/"+offlineRootId);
		return rtn;
	}
	
	public long updateSetting(String userid, 
			long quickUploadFolder, 
			String offlineRootId, 
			String filefilter, 
			long memoFolder, 
			String quickUploadFolderName, 
			long recentUploadFolder, 
			String recentuploadfoldername,
			String navigate){
		// Sort settings and media auto-upload columns are never touched here.
		String where = KEY_USERID + "=?";
		ContentValues initialValues = new ContentValues();
		// A negative folder id leaves the quick-upload pair alone: -1 skips both columns, while 42
		// with a null name writes only the id.
		if(quickUploadFolder>=0){
			initialValues.put(KEY_QUICKUPLOADFOLDER, quickUploadFolder);
			if(quickUploadFolderName!=null)
			initialValues.put(KEY_QUICKUPLOADFOLDERNAME, quickUploadFolderName);
		}
		// The same rule applies to the recent-upload pair.
		if(recentUploadFolder>=0){
			initialValues.put(KEY_RECENTUPLOADFOLDER, recentUploadFolder);
			if(recentuploadfoldername!=null)
			initialValues.put(KEY_RECENTUPLOADFOLDERNAME, recentuploadfoldername);
		}
		// These three are written on every call, so a null offlineRootId or filefilter clears the
		// stored value.
		initialValues.put(KEY_OFFLINE_ROOT, offlineRootId);
		initialValues.put(KEY_FILE_FILTER, filefilter);
		initialValues.put(KEY_MEMO_FOLDER, memoFolder);
		if(navigate!=null && navigate.trim().length()>0)
		initialValues.put(KEY_NAVIGATE, navigate);
		// Returns 0 when no row has this user id; no row is created.
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(userid)});
		return rtn;
	}
	
	/**
	 * A blank root id and a null filter are skipped. If both are skipped nothing is written and 0
	 * is returned.
	 */
	public long updateOfflineSetting(String userid, 
			String offlineRootId, String filefilter){
		String where = KEY_USERID + "=?";
		ContentValues initialValues = new ContentValues();
		if(offlineRootId!=null && offlineRootId.trim().length()>0)
		initialValues.put(KEY_OFFLINE_ROOT, offlineRootId);
		if(filefilter!=null)
		initialValues.put(KEY_FILE_FILTER, filefilter);
		// Returning early avoids calling update with empty values, which SQLiteDatabase rejects
		// with an IllegalArgumentException.
		if(initialValues.size()==0)
			return 0;
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(userid)});
		return rtn;
	}
	
	/**
	 * Sets both sort columns at once; no other column changes.
	 */
	public long updateBrowseSort(String userid, 
			int browseSort, int sortByDesc){
		String where = KEY_USERID + "=?";
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BROWSESORT, browseSort);
		initialValues.put(KEY_BROWSESORTBYDESC, sortByDesc);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(userid)});
		return rtn;
	}
	
	/**
	 * Unlike updateSetting, both columns are written with whatever is passed, including a negative
	 * id or a null name.
	 */
	public long updateQuickUploadSetting(String userid, 
			long quickUploadFolder, String quickUploadFolderName){
		String where = KEY_USERID + "=?";
		ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_QUICKUPLOADFOLDER, quickUploadFolder);
			initialValues.put(KEY_QUICKUPLOADFOLDERNAME, quickUploadFolderName);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(userid)});
		return rtn;
	}
	
	/**
	 * Writes both recent-upload columns unconditionally, as updateQuickUploadSetting does for the
	 * quick pair.
	 */
	public long updateRecentUploadSetting(String userid, 
			long recentUploadFolder, String recentUploadFolderName){
		String where = KEY_USERID + "=?";
		ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_RECENTUPLOADFOLDER, recentUploadFolder);
			initialValues.put(KEY_RECENTUPLOADFOLDERNAME, recentUploadFolderName);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(userid)});
		return rtn;
	}
	
	public long updateMemoFolder(String userid, 
			long memoFolder){
		String where = KEY_USERID + "=?";
		ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_MEMO_FOLDER, memoFolder);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(userid)});
		return rtn;
	}
	
	/**
	 * All ranges and flags are overwritten. Each upload folder is written only when it is greater
	 * than -999, so passing -999 keeps the stored folder while 0 or -1 replaces it.
	 */
	public long updateMediaAutoUpload(String userid, 
			int autoUploadPhoto, int autoUploadVideo, int uploadOldMedia,
			long photoStartUploadId, long photoEndUploadId, long photoUploadFolder,
			long videoStartUploadId, long videoEndUploadId, long videoUploadFolder){
		String where = KEY_USERID + "=?";
		ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_AUTOUPLOADPHOTO, autoUploadPhoto);
			initialValues.put(KEY_AUTOUPLOADVIDEO, autoUploadVideo);
			initialValues.put(KEY_UPLOADOLDMEDIA, uploadOldMedia);
			initialValues.put(KEY_PHOTOSTARTUPLOADID, photoStartUploadId);
			initialValues.put(KEY_PHOTOENDUPLOADID, photoEndUploadId);
			if(photoUploadFolder>-999)
			initialValues.put(KEY_PHOTOUPLOADFOLDER, photoUploadFolder);
			initialValues.put(KEY_VIDEOSTARTUPLOADID, videoStartUploadId);
			initialValues.put(KEY_VIDEOENDUPLOADID, videoEndUploadId);
			if(videoUploadFolder>-999)
			initialValues.put(KEY_VIDEOUPLOADFOLDER, videoUploadFolder);
		long rtn = db.update(DATABASE_TABLE, initialValues, where, new String[]{String.valueOf(userid)});
		return rtn;
	}
	
	/**
	 * Returns the rows of all users; the caller closes the cursor.
	 */
	public Cursor getSetting(){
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

	/**
	 * Uses the same column layout as getSetting(), limited to rows whose id equals userid.
	 */
	public Cursor getSetting(String userid){
		String where = KEY_USERID + "=?";
		Cursor mCursor = db.query(DATABASE_TABLE, 
				TableScheme,
				where,
				new String[]{String.valueOf(userid)},
				null,
				null,
				null
				);
		return mCursor;
	}
	
	/**
	 * Empties the whole table; returns true when any row was removed.
	 */
	public boolean deleteAllSetting(){
		boolean rtn = (db.delete(DATABASE_TABLE, null, null) > 0);
		Log.d(TAG, "deleteAccInfo:"+rtn);
		return rtn;
	}
	
	/**
	 * Returns true when at least one row for userid was deleted, false when none matched.
	 */
	public boolean deleteSetting(String userid){
		String where = KEY_USERID + "=?";
		boolean rtn = (db.delete(DATABASE_TABLE, where, new String[]{String.valueOf(userid)}) > 0);
		Log.d(TAG, "deleteAccInfo:"+rtn);
		return rtn;
	}
}
