/*
 * Static helpers that keep the download queue table and the shared in-memory list
 * AWSMemo.downloadList in step. Each method builds its own DownloadQueueAdapter, opens it, runs
 * its queries and closes it before touching the list, so no adapter stays open between calls.
 * Methods that delete or change a row then find the DownloadItem whose idx equals the row id and
 * apply the same change; when the list is null, only the database changes. Insert methods write
 * only to the database, and readers build a new DownloadItem from each cursor row.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.brireria.memo.AWSMemo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.sqlite.entity.DownloadItem;

public class DownloadQueueHelper {
	public static String TAG = "DownloadQueueHelper";
	
	/**
	 * Deletes one row by id, then removes only the first list entry with that idx, since the loop
	 * breaks after a match.
	 */
	public static void removeDownloadItem(Context ctx,long rowid) {
		Log.d(TAG, "removeDownloadItem\r\n\t" + rowid);
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		wia.deleteItem(rowid);
		wia.close();
		if (AWSMemo.downloadList != null) {
			for(Iterator<DownloadItem> items = AWSMemo.downloadList.iterator(); items.hasNext(); ) {
				DownloadItem item = items.next();
				if (item.idx == rowid) {
					// Removing through the iterator avoids the ConcurrentModificationException
					// that a direct list remove would raise mid-loop.
					items.remove();
					break;
				}
			}
		}
	}
	
	/**
	 * After the database delete, drops every list entry of this user whose status is 0, the status
	 * value the success counts below use; there is no break, so all matches go.
	 */
	public static void removeAllSuccessDownloadItem(Context ctx,String userid) {
		Log.d(TAG, "deleteAllCompleteItem\r\n\t" + userid);
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		wia.deleteAllCompleteItem(userid);
		wia.close();
		if (AWSMemo.downloadList != null) {
			for(Iterator<DownloadItem> items = AWSMemo.downloadList.iterator(); items.hasNext(); ) {
				DownloadItem item = items.next();
				if (item.userid.equals(userid) && item.status == 0) {
					items.remove();
				}
			}
		}
	}
	
	/**
	 * Returns what the adapter's insert returns; the item's idx and status are not passed.
	 */
	public static long insertDownloadItem(Context ctx,DownloadItem di) {
		long rtn = -1;
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		rtn = wia.insertDownloadItem(di.userid, di.areaid, di.fileid, di.savepath, di.filename,di.size,di.fileuploadtime,di.autoRename,di.notifyOpenFile);
		wia.close();

		return rtn;
	}

	/**
	 * Inserts the items in list order through one open adapter, so the shared lock is taken once
	 * for the whole batch; the per-row results are not kept.
	 */
	public static long insertDownloadItems(Context ctx,List<DownloadItem> dis) {
		long rtn = -1;
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		for(Iterator<DownloadItem> items = dis.iterator(); items.hasNext(); ) {
			DownloadItem di = items.next();
			wia.insertDownloadItem(di.userid, di.areaid, di.fileid, di.savepath, di.filename,di.size,di.fileuploadtime,di.autoRename,di.notifyOpenFile);
		}
		wia.close();

		return rtn;
	}

	/**
	 * Rewrites the row whose id is di.idx; status is not among the fields, so status changes go
	 * through updateItemStatus.
	 */
	public static long updateDownloadItem(Context ctx,DownloadItem di) {
		long rtn = -1;
		DownloadQueueAdapter wia = new DownloadQueueAdapter(ctx);
		wia.open();
		rtn = wia.updateDownloadItem(di.idx, di.userid, di.areaid, di.fileid, di.savepath, di.filename,di.size, di.fileuploadtime,di.autoRename,di.notifyOpenFile);
		wia.close();
		return rtn;
	}
	
	/**
	 * Returns a new list with one item per row of the user's queue, in cursor order, or an empty
	 * list when there are none.
	 */
	public static LinkedList<DownloadItem> getAllDownloadItems(Context ctx,String userid) {
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.getAllDownloadQueue(userid);
		while(cr.moveToNext()) {
			DownloadItem itm = new DownloadItem(cr);
			Log.d(TAG,"File-->" + itm.filename);
			rtn.add(itm);
		}
		if (cr != null) { 
			cr.close();
		}

		rta.close();
		return rtn;
	}
	
	public static int[] getAllStatusCnt(Context ctx,String userid) {
		// Fixed slots: [0] counts status 0, [1] status 999, [2] status -2; e.g. three rows at 0
		// and one at -2 give {3, 0, 1}.
		int[] rtn = {0,0,0};
		
		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		rtn[0] = rta.getStatusCnt(userid, 0);
		rtn[1] = rta.getStatusCnt(userid, 999);
		rtn[2] = rta.getStatusCnt(userid,-2);
		rta.close();
		return rtn;
	}

	public static int getSuccessCnt(Context ctx,String userid) {

		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		int rtn = rta.getStatusCnt(userid, 0);
		rta.close();
		return rtn;
	}
	public static int getSuccessStatusCnt(Context ctx,String userid) {
		
		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		int rtn = rta.getStatusCnt(userid, 0);
		rta.close();
		return rtn;
	}
	
	/**
	 * True when a row has the same user, file id, save path and file name, so the same file queued
	 * under another path or name counts as new.
	 */
	public static boolean isDownloadItemExist(Context ctx,DownloadItem di) {
		
		boolean rtn = false;
		
		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		int count = rta.getSingleDownloadItemCount(di.userid, di.fileid,di.savepath,di.filename);
		
		rta.close();
		if(count>0) {
			rtn = true;
		}
		
		return rtn;
	}
	
	/**
	 * Only the first row of the cursor is turned into an item; returns null when the cursor is
	 * empty.
	 */
	public static DownloadItem getTopDownloadQueueItem(Context ctx,String userid) {
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.popTopDownloadQueueItem(userid);
		
		DownloadItem itm = null;
		if(cr.moveToNext()) {
			itm = new DownloadItem(cr);
			Log.d(TAG,"getTopDownloadQueueItem-->" + itm.fileid);
			rtn.add(itm);
		}
		if (cr != null) { 
			cr.close();
		}
		rta.close();
		return itm;
	}
	
	/**
	 * Same single-row pattern keyed by user and file id; null when no row matches.
	 */
	public static DownloadItem getDownloadQueueItemByFileId(Context ctx,String userid, long fileId) {
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.getDownloadQueueItemByFileId(userid, fileId);

		DownloadItem itm = null;
		if(cr.moveToNext()) {
			itm = new DownloadItem(cr);
			Log.d(TAG,"getTopDownloadQueueItem-->" + itm.fileid);
			rtn.add(itm);
		}
		if (cr != null) {
			cr.close();
		}
		rta.close();
		return itm;
	}

	/**
	 * Looks up by row id alone, with no user filter; null when absent.
	 */
	public static DownloadItem getDownloadQueueItemByRowId(Context ctx, long rowId) {
		LinkedList<DownloadItem> rtn = new LinkedList<DownloadItem>();
		DownloadQueueAdapter rta  = new DownloadQueueAdapter(ctx);
		rta.open();
		Cursor cr = rta.getDownloadQueueItemByRowId(rowId);

		DownloadItem itm = null;
		if(cr.moveToNext()) {
			itm = new DownloadItem(cr);
			Log.d(TAG,"getDownloadQueueItemByRowId-->" + itm.idx);
			rtn.add(itm);
		}
		if (cr != null) {
			cr.close();
		}
		rta.close();
		return itm;
	}

	/**
	 * Sets the shared list to null instead of filtering it, so entries of other users leave memory
	 * too, and until the list is rebuilt the list updates in this class are skipped.
	 */
	public static void clearDownloadQueue(Context ctx,String userid) {
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.deleteAllItem(userid);
		bca.close();
		AWSMemo.downloadList = null;
	}
	
	public static void clearDownloadQueueItem(Context ctx,long rowid) {
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.deleteItem(rowid);
		bca.close();
		if (AWSMemo.downloadList != null) {
			for(Iterator<DownloadItem> items = AWSMemo.downloadList.iterator(); items.hasNext(); ) {
				DownloadItem item = items.next();
				if (item.idx == rowid) {
					items.remove();
					break;
				}
			}
		}
	}
	/**
	 * Writes the status to the row, then onto the first list entry with that idx.
	 */
	public static void updateItemStatus(Context ctx, long rowid,int status) {
		Log.d(TAG, "updateItemStatus\r\n\t" + rowid + "/" + status);
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.changeItemStatus(rowid,status);
		bca.close();
		if (AWSMemo.downloadList != null) {
			for(Iterator<DownloadItem> items = AWSMemo.downloadList.iterator(); items.hasNext(); ) {
				DownloadItem item = items.next();
				if (item.idx == rowid) {
					item.status = status;
					break;
				}
			}
		}
	}
	/**
	 * Stores the saved file name and a status in one call; the list entry's filename is
	 * overwritten with the saved name.
	 */
	public static void updateItemSavedFileName(Context ctx, long rowid,String savedFileName,int status) {
		Log.d(TAG, "updateItemSavedFileName\r\n\t" + rowid + "/" + status);
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.changeItemSavedFileName(rowid,savedFileName,status);
		bca.close();
		if (AWSMemo.downloadList != null) {
			for(Iterator<DownloadItem> items = AWSMemo.downloadList.iterator(); items.hasNext(); ) {
				DownloadItem item = items.next();
				if (item.idx == rowid) {
					item.filename = savedFileName;
					item.status = status;
					break;
				}
			}
		}
	}
	/**
	 * Records the size on the row and on the matching list entry, as given.
	 */
	public static void setItemSize(Context ctx, long rowid,long fSize) {
		Log.d(TAG, "setItemSize\r\n\t" + rowid + "/" + fSize);
		DownloadQueueAdapter bca = new DownloadQueueAdapter(ctx);
		bca.open();
		bca.setItemSize(rowid,fSize);
		bca.close();
		if (AWSMemo.downloadList != null) {
			for(Iterator<DownloadItem> items = AWSMemo.downloadList.iterator(); items.hasNext(); ) {
				DownloadItem item = items.next();
				if (item.idx == rowid) {
					item.size = fSize;
					break;
				}
			}
		}
	}
	
}
