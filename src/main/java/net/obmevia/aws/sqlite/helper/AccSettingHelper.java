/*
 * Reads and writes one row of per-user account settings through AccSettingAdapter, keyed by
 * userid. Each save or update method first clears filefilter when offlineRootStr is null or blank,
 * then needs a non-empty userid, opens the adapter, looks up the user's row, and changes only its
 * own columns when the row exists or inserts a full row when it does not. updateMediaAutoUpload is
 * different: it inserts a missing row first and then always runs the media update. When the input
 * is rejected, the save and update methods return -1 without touching the database. Each method
 * closes its cursor and then the adapter before returning.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import net.obmevia.aws.sqlite.entity.AccSetting;

public class AccSettingHelper {
	public static String TAG="AccSettingHelper";
	
	/**
	 * Writes every column except browseSort and browseSortByDesc to an existing row. Those two are
	 * only set when a new row is inserted, and updateBrowseSort changes them later. Returns
	 * whatever the adapter's update or insert call returns.
	 */
	public static long saveSetting(Context ctx, AccSetting accSetting) {
		long rtn=-1;
		
		// A file filter is kept only while an offline root is set. For example, offlineRootStr "
		// " trims to length 0, so filefilter becomes "" before anything is stored. This changes
		// the caller's object, even when the userid check below then rejects it.
		if (accSetting != null && (accSetting.offlineRootStr == null || 
				accSetting.offlineRootStr.trim().length() == 0)) {
			accSetting.filefilter="";
		}

		Log.d(TAG,"saveSetting\r\n\t"+accSetting);
		// A null setting, a null userid or an empty userid skips all database work, and the method
		// returns -1.
		if (accSetting != null && accSetting.userid != null && accSetting.userid.length() > 0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();		
			Cursor cr = wia.getSetting(accSetting.userid);
			// A cursor with at least one row means this user already has settings, so an update is
			// enough. A null or empty cursor falls through to a full insert.
			if (cr != null && cr.getCount() > 0) {
				rtn = wia.updateSetting(accSetting.userid, accSetting.quickUploadFolder, accSetting.offlineRootStr, 
						accSetting.filefilter, accSetting.memoFolder, accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder, accSetting.recentUploadFolderName, accSetting.navigate);
			}
			else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc,
						accSetting.quickUploadFolder, accSetting.offlineRootStr, 
						accSetting.filefilter, accSetting.memoFolder, accSetting.quickUploadFolderName,
						accSetting.recentUploadFolder, accSetting.recentUploadFolderName, accSetting.navigate);
			}
			
			// The cursor is closed before the adapter. Closing the adapter clears the shared open
			// flag and lets another waiting adapter open the database.
			if (cr != null) cr.close();
			wia.close();
		}
		return rtn;
	}

	/**
	 * Changes only offlineRootStr and filefilter on an existing row. A missing row is created with
	 * every field from accSetting.
	 */
	public static long updateOfflineSetting(Context ctx, AccSetting accSetting) {
		long rtn=-1;
		
		if (accSetting != null && (accSetting.offlineRootStr == null || 
				accSetting.offlineRootStr.trim().length() == 0)) {
			accSetting.filefilter="";
		}

		Log.d(TAG,"updateOfflineSetting\r\n\t"+accSetting);
		if (accSetting != null && accSetting.userid != null && accSetting.userid.length() > 0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();		
			Cursor cr = wia.getSetting(accSetting.userid);
			if (cr != null && cr.getCount() > 0) {
				rtn = wia.updateOfflineSetting(accSetting.userid, accSetting.offlineRootStr, accSetting.filefilter);
			}
			else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc, 
						accSetting.quickUploadFolder, accSetting.offlineRootStr, accSetting.filefilter, accSetting.memoFolder, accSetting.quickUploadFolderName, 
						accSetting.recentUploadFolder, accSetting.recentUploadFolderName, accSetting.navigate);
			}
			
			if (cr != null) cr.close();
			wia.close();
		}
		return rtn;
	}

	/**
	 * Changes only the two sort fields on an existing row. filefilter is still cleared first under
	 * the same rule as the other writers.
	 */
	public static long updateBrowseSort(Context ctx, AccSetting accSetting) {
		long rtn=-1;
		
		if (accSetting != null && (accSetting.offlineRootStr == null || 
				accSetting.offlineRootStr.trim().length() == 0)) {
			accSetting.filefilter="";
		}

		Log.d(TAG,"updateBrowseSort\r\n\t"+accSetting);
		if (accSetting != null && accSetting.userid != null && accSetting.userid.length() > 0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();		
			Cursor cr = wia.getSetting(accSetting.userid);
			if (cr != null && cr.getCount() > 0) {
				rtn = wia.updateBrowseSort(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc);
			}
			else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc, 
						accSetting.quickUploadFolder, accSetting.offlineRootStr, accSetting.filefilter, accSetting.memoFolder,
						accSetting.quickUploadFolderName, accSetting.recentUploadFolder, accSetting.recentUploadFolderName, 
						accSetting.navigate);
			}
			
			if (cr != null) cr.close();
			wia.close();
		}
		return rtn;
	}

	/**
	 * Changes only the quick-upload folder and its name on an existing row. Otherwise it inserts
	 * the full row.
	 */
	public static long updateQuickUploadSetting(Context ctx, AccSetting accSetting) {
		long rtn=-1;
		
		if (accSetting != null && (accSetting.offlineRootStr == null || 
				accSetting.offlineRootStr.trim().length() == 0)) {
			accSetting.filefilter="";
		}

		Log.d(TAG,"updateQuickUploadSetting\r\n\t"+accSetting);
		if (accSetting != null && accSetting.userid != null && accSetting.userid.length() > 0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();		
			Cursor cr = wia.getSetting(accSetting.userid);
			if (cr != null && cr.getCount() > 0) {
				rtn = wia.updateQuickUploadSetting(accSetting.userid, accSetting.quickUploadFolder, accSetting.quickUploadFolderName);
			}
			else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc, 
						accSetting.quickUploadFolder, accSetting.offlineRootStr, accSetting.filefilter, accSetting.memoFolder,
						accSetting.quickUploadFolderName, accSetting.recentUploadFolder, accSetting.recentUploadFolderName, accSetting.navigate);
			}
			
			if (cr != null) cr.close();
			wia.close();
		}
		return rtn;
	}

	/**
	 * Changes only the recent-upload folder and its name on an existing row. Otherwise it inserts
	 * the full row.
	 */
	public static long updateRecentUploadSetting(Context ctx, AccSetting accSetting) {
		long rtn=-1;
		
		if (accSetting != null && (accSetting.offlineRootStr == null || 
				accSetting.offlineRootStr.trim().length() == 0)) {
			accSetting.filefilter="";
		}

		Log.d(TAG,"updateQuickUploadSetting\r\n\t"+accSetting);
		if (accSetting != null && accSetting.userid != null && accSetting.userid.length() > 0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();		
			Cursor cr = wia.getSetting(accSetting.userid);
			if (cr != null && cr.getCount() > 0) {
				rtn = wia.updateRecentUploadSetting(accSetting.userid, accSetting.recentUploadFolder, 
						accSetting.recentUploadFolderName);
			}
			else {
				rtn = wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc, 
						accSetting.quickUploadFolder, accSetting.offlineRootStr, accSetting.filefilter, accSetting.memoFolder,
						accSetting.quickUploadFolderName, accSetting.recentUploadFolder, accSetting.recentUploadFolderName, accSetting.navigate);
			}
			
			if (cr != null) cr.close();
			wia.close();
		}
		return rtn;
	}

	public static long updateMediaAutoUpload(Context ctx, AccSetting accSetting) {
		long rtn=-1;
		
		if (accSetting != null && (accSetting.offlineRootStr == null || 
				accSetting.offlineRootStr.trim().length() == 0)) {
			accSetting.filefilter="";
		}

		Log.d(TAG,"updateMediaAutoUpload\r\n\t"+accSetting);
		if (accSetting != null && accSetting.userid != null && accSetting.userid.length() > 0) {
			AccSettingAdapter wia = new AccSettingAdapter(ctx);
			wia.open();		
			Cursor cr = wia.getSetting(accSetting.userid);
			// The insert's result is discarded. The media columns are written by the update below
			// in both cases, so rtn always comes from updateMediaAutoUpload.
			if (cr == null || cr.getCount() == 0) {
				wia.insertSetting(accSetting.userid, accSetting.browseSort, accSetting.browseSortByDesc, 
						accSetting.quickUploadFolder, accSetting.offlineRootStr, accSetting.filefilter, 
						accSetting.memoFolder, accSetting.quickUploadFolderName, accSetting.recentUploadFolder,
						accSetting.recentUploadFolderName, accSetting.navigate);
			}
			rtn = wia.updateMediaAutoUpload(accSetting.userid, accSetting.autoUploadPhoto, accSetting.autoUploadVideo, 
					accSetting.uploadOldMedia, accSetting.photoStartUploadId, accSetting.photoEndUploadId,
					accSetting.photoUploadFolder, accSetting.videoStartUploadId, accSetting.videoEndUploadId, 
					accSetting.videoUploadFolder);
			
			if (cr != null) cr.close();
			wia.close();
		}
		return rtn;
	}
	
	/**
	 * Returns null when no row matches userid. Otherwise it builds the AccSetting from the
	 * cursor's first row only.
	 */
	public static AccSetting getSetting(Context ctx, String userid) {
		Log.d(TAG,"getSetting\r\n\t"+userid);
		
		AccSetting os=null;
		
		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();
		
		Cursor cr = wia.getSetting(userid);
		if (cr != null && cr.moveToNext()) {
			os = new AccSetting(cr);
		}
		if (cr!=null) cr.close();
		wia.close();
		
		return os;
	}
	
	/**
	 * Unlike the writers, this passes userid through without checking it and returns the adapter's
	 * result.
	 */
	public static boolean deleteSetting(Context ctx, String userid) {
		boolean rtn = false;

		AccSettingAdapter wia = new AccSettingAdapter(ctx);
		wia.open();

		rtn = wia.deleteSetting(userid);
		
		wia.close();
		return rtn;
	}
}
