/*
 * Static helpers give access to the upload queue table. Each call opens a new UploadQueueAdapter,
 * runs one query or change, closes it, and returns plain values or UploadItem lists built from the
 * cursor rows. Most methods that delete or change rows also patch the shared AWSMemo.uploadList,
 * so the in-memory list follows the table; they skip that step when the list is null. No adapter
 * or cursor is kept between calls, so one call does not depend on an earlier one.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.brireria.memo.AWSMemo;

import java.util.Iterator;
import java.util.LinkedList;

import net.obmevia.aws.sqlite.entity.UploadItem;

public class UploadQueueHelper {
	public static String TAG = "UploadQueueHelper";

	/**
	 * Eight fields of the item go into a new row. item.idx is not passed, so the row id comes from
	 * the adapter. The cached list is not touched here, so a new row shows up there only once the
	 * list is rebuilt.
	 */
	public static void insertUploadItem(Context ctx, UploadItem uploadItem) {
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.insertUpload(uploadItem.userid, uploadItem.path, uploadItem.uploadFileName, uploadItem.size, uploadItem.uptype, uploadItem.uploadFolder, uploadItem.attr, uploadItem.delAfterUpload);
		queueAdapter.close();
	}
	
	/**
	 * The row is deleted first, then every cached item whose idx equals rowid is dropped. The loop
	 * keeps scanning after a match, so duplicate entries with that id all go.
	 */
	public static void removeUploadItem(Context ctx, long rowid) {
		Log.d(TAG, "removeUploadItem\r\n\t"+rowid);
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.removeUploadQueue(rowid);
		queueAdapter.close();
		// The cache can be null, for example after clearUploadQueue sets it so. In that case only
		// the table changes.
		if ( AWSMemo.uploadList != null ) {
			Iterator<UploadItem> items = AWSMemo.uploadList.iterator();
			while ( items.hasNext() ) {
				UploadItem item = items.next();
				if ( item.idx == rowid ) {
					// Removing through the iterator lets the list shrink while it is walked,
					// without a ConcurrentModificationException.
					items.remove();
					continue;
				}
			}
		}
	}
	
	public static int getUploadItemCount(Context ctx, String userid) {
		int rtn=0;
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		rtn = queueAdapter.getUploadTotalCnt(userid) ;
		queueAdapter.close();
		return rtn;
	}

	public static long getUploadItemSize(Context ctx, String userid) {
		long rtn=0L;
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		rtn = queueAdapter.getUploadTotalSize(userid) ;
		queueAdapter.close();
		return rtn;
	}

	/**
	 * A match compares userid, path, file name and folder only; size, type, attr and status play
	 * no part. Any count of 1 or more gives true, so duplicate rows still read as one existing
	 * item.
	 */
	public static boolean isUploadItemExist(Context ctx, UploadItem uploadItem) {
		boolean rtn=false;
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		int cnt = queueAdapter.getSingleUploadItemCount(uploadItem.userid, uploadItem.path, uploadItem.uploadFileName, uploadItem.uploadFolder) ;
		rtn = (cnt>0)?true:false;
		queueAdapter.close();
		return rtn;
	}
	
	/**
	 * Each cursor row becomes one UploadItem, in cursor order. A query with no rows yields an
	 * empty list, not null. The cursor is closed before the adapter.
	 */
	public static LinkedList<UploadItem> getUploadCaptureItem(Context ctx, String userid) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.popUploadCaptureItem(userid);
		while ( cr.moveToNext() ) {
			UploadItem itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return rtn;
	}

	/**
	 * The result always has three slots in fixed order: index 0 counts status 0, index 1 status
	 * 999, and index 2 status -2. Status 0 is also what getSuccessCnt counts and what
	 * deleteAllUploadedUploadItem drops from the cache.
	 */
	public static int[] getAllStatusCnt(Context ctx, String userid) {
		int[] rtn= {0,0,0};
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		
		queueAdapter.open();
		rtn[0] = queueAdapter.getStatusCnt(userid, 0);
		rtn[1] = queueAdapter.getStatusCnt(userid, 999);
		rtn[2] = queueAdapter.getStatusCnt(userid, -2);
		queueAdapter.close();
		return rtn;
	}
	
	public static int getSuccessCnt(Context ctx, String userid) {
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		int rtn;
		queueAdapter.open();
		rtn = queueAdapter.getStatusCnt(userid, 0);
		queueAdapter.close();
		return rtn;
	}
	
	
	public static LinkedList<UploadItem> getUploadFileItem(Context ctx, String userid) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.popUploadFileItem(userid);
		while ( cr.moveToNext() ) {
			UploadItem itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return rtn;
	}
	
	public static LinkedList<UploadItem> getAllUploadQueueItem(Context ctx, String userid) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.getAllUploadQueue(userid);
		while ( cr.moveToNext() ) {
			UploadItem itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return rtn;
	}
	
	/**
	 * Same row-to-item loop as getUploadCaptureItem, but each file name is logged with the
	 * "Capture-->" prefix as it is read.
	 */
	public static LinkedList<UploadItem> getAllUploadQueueByFolderId(Context ctx, String userid, long uploadfolder) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.getAllUploadQueueByFolderId(userid, uploadfolder);
		while ( cr.moveToNext() ) {
			UploadItem itm = new UploadItem(cr);
			Log.d(TAG, "Capture-->"+itm.uploadFileName);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return rtn;
	}

	
	/**
	 * Rows are read for both the user and the given folder id; an empty result gives an empty
	 * list.
	 */
	public static LinkedList<UploadItem> getAllUploadNoReadyQueueByUploadFolder(Context ctx, String userid, long uploadfolder) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.getAllUploadNoReadyQueueByUploadFolder(userid, uploadfolder);
		while ( cr.moveToNext() ) {
			UploadItem itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return rtn;
	}
	
	/**
	 * The adapter is built on the application context rather than on the caller's context. The
	 * adapter's long result is returned as is.
	 */
	public static long prepareAllUploadNoReadyQueueToUpload(Context ctx, String userid, long uploadfolder) {
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx.getApplicationContext());
		queueAdapter.open();
		long rtn = queueAdapter.prepareAllUploadNoReadyQueueToUpload(userid, uploadfolder);
		queueAdapter.close();
		return rtn;
	}
	
	/**
	 * Only the first row is read. When the cursor is empty the method returns null, so callers
	 * must check for null before using the item.
	 */
	public static UploadItem getTopUploadQueueItem(Context ctx, String userid) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.popTopUploadQueueItem(userid);
		UploadItem itm = null ;
		if ( cr.moveToNext() ) {
			itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return itm;
	}
	
	/**
	 * Same single-row pattern, looked up by row id; null when no row matches.
	 */
	public static UploadItem getUploadQueueItem(Context ctx, long rowId) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.getUploadQueueItem(rowId);
		UploadItem itm = null ;
		if ( cr.moveToNext() ) {
			itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return itm;
	}
	
	/**
	 * Same single-row pattern, keyed by the cloud file id stored on the item; null when none
	 * matches.
	 */
	public static UploadItem getUploadQueueItemByCloudFileId(Context ctx, long fileId) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.getUploadQueueItemByCloudFileId(fileId);
		UploadItem itm = null ;
		if ( cr.moveToNext() ) {
			itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return itm;
	}

	/**
	 * First row of the adapter's finished-item query, or null when that query returns nothing.
	 */
	public static UploadItem popTopUploadFinishedQueueItem(Context ctx, String userid) {
		LinkedList<UploadItem> rtn = new LinkedList<UploadItem>();
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		Cursor cr = null;
		queueAdapter.open();
		cr = queueAdapter.popTopUploadFinishedQueueItem(userid);
		UploadItem itm = null ;
		if ( cr.moveToNext() ) {
			itm = new UploadItem(cr);
			rtn.add(itm);
		}
		if ( cr != null ) {
			cr.close(); cr = null;
		}
		queueAdapter.close();
		return itm;
	}
	
	/**
	 * The cache is set to null rather than filtered, so later readers see no list at all until one
	 * is built again.
	 */
	public static void clearUploadQueue(Context ctx, String userid) {
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.deleteAllUploadItem(userid);
		queueAdapter.close();
		AWSMemo.uploadList = null;
	}
	
	/**
	 * Mirrors removeUploadItem but calls the adapter's deleteUploadItem, then drops every cached
	 * item with this idx.
	 */
	public static void clearUploadQueueItem(Context ctx, long rowid) {
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.deleteUploadItem(rowid);
		queueAdapter.close();
		if ( AWSMemo.uploadList != null ) {
			Iterator<UploadItem> items = AWSMemo.uploadList.iterator();
			while ( items.hasNext() ) {
				UploadItem item = items.next();
				if ( item.idx == rowid ) {
					items.remove();
					continue;
				}
			}
		}
	}
	
	/**
	 * Cached items are dropped only by status 0, with no userid check. Cached items of other users
	 * with status 0 go too.
	 */
	public static void deleteAllUploadedUploadItem(Context ctx, String userid) {
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.deleteAllUploadedUploadItem(userid);
		queueAdapter.close();
		if ( AWSMemo.uploadList != null ) {
			Iterator<UploadItem> items = AWSMemo.uploadList.iterator();
			while ( items.hasNext() ) {
				UploadItem item = items.next();
				if ( item.status == 0 ) {
					items.remove();
					continue;
				}
			}
		}
	}


	/**
	 * The table is changed first, then the first cached item with this idx gets the same status,
	 * name and file id. The break stops at that first match, unlike the removal loops.
	 */
	public static void updateItemStatus(Context ctx, long rowid, int status, String fileName, long fileId) {
		Log.d(TAG, "updateItemStatus\r\n\t"+rowid+"/"+status);
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.changeItemStatus(rowid, status, fileName, fileId);
		queueAdapter.close();
		if ( AWSMemo.uploadList != null ) {
			Iterator<UploadItem> items = AWSMemo.uploadList.iterator();
			while ( items.hasNext() ) {
				UploadItem item = items.next();
				if ( item.idx == rowid ) {
					item.status = status;
					item.uploadFileName = fileName;
					item.uploadFileId = fileId;
					break;
				}
			}
		}
	}
	
	/**
	 * No userid is passed and the cache is not updated. Cached items keep their old uploadFolder
	 * until the list is rebuilt.
	 */
	public static void changeAllItemsUploadFolder(Context ctx, long uploadfolder) {
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.changeAllItemsUploadFolder(uploadfolder);
		queueAdapter.close();
	}
	
	/**
	 * The table is updated for every item of the user whose status is -1, and so is each such
	 * item in the cached list.
	 */
	public static void changeAllItemStatus(Context ctx, String userid, int status) {
		// The cache loop does not look at userid; it moves every cached item with status -1 to the
		// new status, whoever it belongs to.
		Log.d(TAG, "changeAllItemStatus\r\n\t"+userid+"/"+status);
		UploadQueueAdapter queueAdapter = new UploadQueueAdapter(ctx);
		queueAdapter.open();
		queueAdapter.changeAllItemStatus(userid, status);
		queueAdapter.close();
		if ( AWSMemo.uploadList != null ) {
			Iterator<UploadItem> items = AWSMemo.uploadList.iterator();
			while ( items.hasNext() ) {
				UploadItem item = items.next();
				if ( item.status == -1 ) {
					item.status = status;
				}
			}
		}
	}
}
