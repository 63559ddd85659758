/*
 * Runs an account sync that uploads queued files and then refreshes the memo folder listing.
 * onPerformSync turns the account's auth token into an ApiConfig, stores it in the apicfg field
 * and calls onlineBrowse, which reads that field, so the field must be set first. onlineBrowse
 * calls nextUpload in a loop, and nextUpload hands the top queue item to itemUpload, which sends
 * it and broadcasts the outcome. When the queue runs dry, queueEmpty posts a summary notification.
 * State is shared through the uploadCnt counters and static AWSMemo fields such as nm,
 * uploadingItem and isSpaceEnough.
 */
package com.brireria.memo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.teltario.service.accountmanager.AWSTokenManager;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.UploadModel;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.vo.BrowseVo;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	private static final String TAG = SyncAdapter.class.getSimpleName();
	/**
	 * Kept from the constructor and cast to AWSMemo in onlineBrowse, so it must be that
	 * application object or the cast throws ClassCastException.
	 */
	private final Context applicationContext;
	private Date mLastUpdated;
	private AWSTokenManager AWS;
	private AccountManager accountManager;
	private ServiceConnection serviceConnection;
	/**
	 * Index 0 counts uploads that returned a positive file id during syncs and feeds the
	 * notification number. queueEmpty replaces the whole array with the counts read from the queue
	 * store, so the count carries over between syncs until then.
	 */
	private int[] uploadCnt = new int[]{0, 0, 0};
	private ApiConfig apicfg;
	private UploadModel uploadModel;
	AsynTaskListener listener;
	
	/**
	 * Created once by uploadStatus and reused, so each call only overwrites its "status" extra.
	 * The locals of the same name in itemUpload shadow it and are separate intents.
	 */
	private Intent m_broadcast_intent = null;
	
	public SyncAdapter(Context context) {
		super(context, true);
		applicationContext = context;
		accountManager = AccountManager.get(context);
		// The manager is static and shared, so only the first instance fills it in.
		// updateNotification and queueEmpty rely on it being set.
		if (AWSMemo.nm == null) {
			AWSMemo.nm = (NotificationManager) applicationContext.getSystemService(
					Context.NOTIFICATION_SERVICE);
		}
	}
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
							  ContentProviderClient provider, SyncResult syncResult) {
		Log.d(TAG, "Start Roster Sync");
		try {
			// Blocks until a token is available, which suits the sync thread. A null result means
			// no token could be issued, so the sync counts an auth error and stops before any
			// upload or browse.
			String data = accountManager.blockingGetAuthToken(account,
					"com.teltario.asusservice.aws", true);
			if (data == null) {
				Log.d(TAG, "No auth token available");
				syncResult.stats.numAuthExceptions++;
				return;
			}
			
			// Expects 18 fields joined by "@@", read by position. split drops trailing empty
			// fields, so "t@@a@@b" gives three tokens and fails at tokens[3] with
			// ArrayIndexOutOfBoundsException. A non-numeric field 11, 14, 15 or 17 throws
			// NumberFormatException. Neither is caught below.
			String tokens[] = data.split("@@");
			apicfg = new ApiConfig();
			apicfg.userid = account.name;
			apicfg.token = tokens[0];
			apicfg.infoRelay = tokens[1];
			apicfg.webRelay = tokens[2];
			
			apicfg.searchServer = tokens[3];
			apicfg.packageDisplay = tokens[4];
			apicfg.capacity = tokens[5];
			apicfg.expireDate = tokens[6];
			apicfg.ServiceGateway = tokens[7];
			apicfg.MySyncFolderId = tokens[8];
			
			apicfg.navigat = tokens[9];
			apicfg.startOnUrl = tokens[10];
			apicfg.enableOmniApp = Integer.valueOf(tokens[11]);
			
			apicfg.spsUrl = tokens[12];
			apicfg.enableSps = tokens[13];
			apicfg.enableCreatePublicShare = Integer.valueOf(tokens[14]);
			apicfg.shareGroup = Integer.valueOf(tokens[15]);
			
			apicfg.usedquota = tokens[16];
			apicfg.isAdministrator = Integer.valueOf(tokens[17]);
			
			// The browse object below is built from the config read back under the same key "0".
			AWSMemo.saveApiCfg("0", apicfg);
			
			FsInfo fi = new FsInfo();
   			fi.id = String.valueOf(AWSMemo.getMemoFolder());
   			fi.isbackup = "0";
   			fi.isReadOnly = false;
   			BrowseToObject bto = new BrowseToObject(AWSMemo.getApiCfg("0"), fi);
   			// Requests page 1, with the paging switch and page size taken from AWSMemo.
   			bto.setBrowsePaging(AWSMemo.fbPageEnable , 1, AWSMemo.fbPageSize);
   			
   			// Any failure here, such as missing account settings, is ignored, and bto keeps
   			// whatever sort it already had.
   			try {
   				bto.setSort(BrowseToObject.SortBy.getType(AWSMemo.accSetting.browseSort), BrowseToObject.SortDirection.getType(AWSMemo.accSetting.browseSortByDesc));
   			} catch (Exception e) {}
			
			onlineBrowse(applicationContext, bto, null, false);
			mLastUpdated = new Date();
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSyncCanceled() {
		super.onSyncCanceled();
	}
	
	@Override
	public void onSyncCanceled(Thread thread) {
		super.onSyncCanceled(thread);
	}
	
	/**
	 * Returns true when no item is left, the lookup throws or the item could not be sent and stays
	 * queued. Any of them ends the upload loop in onlineBrowse.
	 */
	private boolean nextUpload(ApiConfig apicfg, boolean isAutoRename) {
		// Also set to true on failures, so the caller stops looping instead of retrying the same
		// top item endlessly.
		boolean isQueueEnpty = false;
		try {
			UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(applicationContext,
					apicfg.userid);
			if (ui != null) {
				AWSMemo.uploadingItem = ui;
				// A false result from itemUpload leaves the item at the top of the queue.
				// Reporting "empty" here ends the loop, which would otherwise fetch that same item
				// again forever.
				isQueueEnpty = !itemUpload(apicfg, ui, isAutoRename);
			} else {
				AWSMemo.uploadingItem = null;
				isQueueEnpty = true;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			isQueueEnpty = true;
		}
		
		return isQueueEnpty;
	}
	
	/**
	 * Returns true once an item's outcome is recorded: a successful upload, or an APIException
	 * with a positive status. Returns false when prerequisites are missing or the error carries no
	 * positive status.
	 */
	private boolean itemUpload(ApiConfig apicfg, UploadItem ui, boolean isAutoRename) {
		boolean rtnDone = true;
		// A zero or negative folder is replaced by the memo folder, so the later "< 0" test only
		// fails if getMemoFolder itself is negative.
		if (ui.uploadFolder <= 0) {
			ui.uploadFolder = AWSMemo.getMemoFolder();
		}
		
		// Without a complete config or a connection, nothing is uploaded or broadcast for the
		// item, and it stays queued for the next sync.
		if(apicfg == null ||
				apicfg.userid == null ||
				apicfg.ServiceGateway == null ||
				ui == null ||
				ui.uploadFolder < 0 ||
				!AWSMemo.haveInternet()) {
			return false;
		}
		
		long uploadFileId;
		// A blank token, such as "  ", falls back to the config saved under "0".
		ApiConfig config = (apicfg.token == null || apicfg.token.trim().length() == 0) ?
				AWSMemo.getApiCfg("0") :
				apicfg;
		
		// A new model is built for each item. Only the success hook adds behaviour: it writes
		// status 0, the final file name and the file id back to the queue row.
		uploadModel = new UploadModel(applicationContext, config) {
			@Override
			protected void reportProgress(UploadItem _ui, int progress) {
				super.reportProgress(_ui, progress);
			}
			
			@Override
			protected void successUploadFile(UploadItem _ui) {
				super.successUploadFile(_ui);
				UploadQueueHelper.updateItemStatus(SyncAdapter.this.applicationContext, _ui.idx,
						0, _ui.uploadFileName, _ui.uploadFileId);
			}
			
			@Override
			protected void cancelUploadFile(UploadItem _ui) {
				super.cancelUploadFile(_ui);
			}
		};
		
		try {
			// Also broadcasts UPLOADSTATUS with the uploading icon through uploadStatus, showing
			// the current uploadCnt[0] as the number.
			updateNotification(R.drawable.ic_uploading,
					applicationContext.getString(R.string.dialog_uploading), null);
			
			uploadFileId = uploadModel.upload(ui, isAutoRename);
			// The UPLOADSERVICE broadcast goes out for any id returned, but only a positive id is
			// counted as an upload.
			broadcastUploadMsg(ui.idx, ui.uploadFolder, uploadFileId);
			if (uploadFileId > 0) {
				uploadCnt[0]++;
			}
			
			Intent m_broadcast_intent = new Intent();
			m_broadcast_intent.setAction(AWSMemo.UPLOADPERCENTUPDATE);
			m_broadcast_intent.putExtra("percent", 100);
			m_broadcast_intent.putExtra("upid", ui.idx);
			if (applicationContext != null) {
				applicationContext.sendBroadcast(m_broadcast_intent);
			}
		} catch (APIException e) {
			// The value -999 in FileId tells receivers the upload failed with an API error.
			broadcastUploadMsg(ui.idx, ui.uploadFolder, -999L);
			// Only a positive status is written back, with file id -1. Without one the item stays
			// queued for the next sync.
			if (e.status > 0) {
				ui.status = e.status;
				UploadQueueHelper.updateItemStatus(applicationContext, ui.idx,
						ui.status, ui.uploadFileName, -1L);
			} else {
				rtnDone = false;
			}
			
			Intent m_broadcast_intent = new Intent();
			m_broadcast_intent.setAction(AWSMemo.UPLOADPERCENTUPDATE);
			m_broadcast_intent.putExtra("percent", -1);
			m_broadcast_intent.putExtra("upid", ui.idx);
			
			if (applicationContext != null) {
				applicationContext.sendBroadcast(m_broadcast_intent);
			}
		} finally {
			// Runs on every path, including unchecked exceptions from upload, which then reach
			// nextUpload's catch and end the loop.
			AWSMemo.uploadingItem = null;
		}
		
		return rtnDone;
	}
	
	private void broadcastUploadMsg(long queueRowId, long uploadFolder, long realFileId) {
		Intent mIntent = new Intent(AWSMemo.UPLOADSERVICE);
		Bundle bundle = new Bundle();
		bundle.putLong("UploadRow", queueRowId);
		bundle.putLong("UploadFolder", uploadFolder);
		bundle.putLong("FileId", realFileId);
		mIntent.putExtras(bundle);
		applicationContext.sendBroadcast(mIntent);
	}
	
	/**
	 * Cancels and reposts under the same id, so one notification is replaced rather than stacked.
	 * Only the two upload icons get auto-cancel, a count and a status broadcast.
	 */
	public void updateNotification(int idIcon, CharSequence text, Class detailsClass) {
		AWSMemo.nm.cancel(AWSMemo.NOTIFY_ID);
		
		String title = applicationContext.getString(R.string.app_name);
		Notification note = new Notification(idIcon, text, System.currentTimeMillis());
		
		switch(idIcon) {
			case R.drawable.ic_uploading:
			case R.drawable.upload_done:
				if (uploadCnt != null && uploadCnt.length > 0) {
					note.flags = Notification.FLAG_AUTO_CANCEL;
					note.number = uploadCnt[0];
					uploadStatus(applicationContext, idIcon);
				}
				break;
			default:
				break;
		}
		
		note.setLatestEventInfo(applicationContext, title, text, null);
		AWSMemo.nm.notify(AWSMemo.NOTIFY_ID, note);
	}
	
	private void uploadStatus(Context ctx, int status) {
		if (m_broadcast_intent == null) {
			m_broadcast_intent = new Intent();
			m_broadcast_intent.setAction(AWSMemo.UPLOADSTATUS);
		}
		m_broadcast_intent.putExtra("status", status);
		
		if (ctx != null) {
			ctx.sendBroadcast(m_broadcast_intent);
		}
	}
	
	private void onlineBrowse(Context ctx, BrowseToObject bto,
			List<FsInfo> fsInfos, boolean showProgress) {
		// Without a connection, neither the uploads nor the listing refresh run, and the old
		// playList stays.
		if(!AWSMemo.haveInternet()) {
			return;
		}

		boolean needQueueEnmptyAction = true;
		// Sends one item per pass. queueEmpty runs only when nextUpload reports empty, not when
		// the space flag stops the loop.
		while (needQueueEnmptyAction) {
			Log.d(TAG, "isSpaceEnough = " + Boolean.toString(AWSMemo.isSpaceEnough));
			if (!AWSMemo.isSpaceEnough) {
				// out of space: stop uploading for this sync, the next one tries again
				AWSMemo.isSpaceEnough = true;
				break;
			}
			
			boolean isQueueEmpty = nextUpload(apicfg, true);
			if (isQueueEmpty) {
				queueEmpty();
				break;
			}
		}
		
		// With this false, the else branch runs: network first, with the cache as fallback.
		boolean browseCacheFirst = false;
		FolderBrowseHandler fbHandler = new FolderBrowseHandler(applicationContext,bto.getApicfg());
		FolderBrowseReturn fbRtn = null;
		BrowseVo bv = new BrowseVo(BrowseToObject.BrowseType.Browse);
		getDayEndTime(new Date());
		
		try {
			if (browseCacheFirst) {
				fbRtn = fbHandler.getOffLineFolderBrowseReturn(
						bto.getBrowseId(), bto.getSortBy().getInt(),
						bto.getSortDirection().getInt(),
						bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(),
						getSavePath(bto.toString()));

				if (fbRtn == null) {
					FolderBrowseReturn _fbRtn = fbHandler.getFolderBrowseReturn(
							bto.getBrowseId(), 0, bto.getSortBy().getInt(),
							bto.getSortDirection().getInt(), bto.isPageEnable(),
							bto.getPageSize(), bto.getBrowsePage(),
							getSavePath(bto.toString()));

					if (_fbRtn != null) {
						fbRtn = _fbRtn;
					}
				}
			} else {
				// The cache file path comes from bto.toString(), so it differs for each folder,
				// sort and page combination that bto's string reflects.
				fbRtn = fbHandler.getFolderBrowseReturn(
						bto.getBrowseId(), 0, bto.getSortBy().getInt(),
						bto.getSortDirection().getInt(), bto.isPageEnable(),
						bto.getPageSize(), bto.getBrowsePage(),
						getSavePath(bto.toString()));

				if (fbRtn == null) {
					FolderBrowseReturn _fbRtn = fbHandler.getOffLineFolderBrowseReturn(
							bto.getBrowseId(), bto.getSortBy().getInt(),
							bto.getSortDirection().getInt(), bto.isPageEnable(),
							bto.getPageSize(), bto.getBrowsePage(),
							getSavePath(bto.toString()));

					if (_fbRtn != null) {
						// A cached listing with a nonzero status is dropped and that folder's
						// cache is deleted. Only a status-0 cache is used, and it is marked as
						// cached data.
						if (_fbRtn.getStatus() != 0) {
							bv.setCachData(false);
							AWSMemo.delFolderCacheStartWithName(apicfg.userid, bto.getBrowseType(),
									bto.getBrowseId());
						} else {
							fbRtn = _fbRtn;
							bv.setCachData(true);
						}
					}
				}
			}
		} catch (Exception e) {}
		
		if (fbRtn != null && fbRtn.getFsInfos() != null && !fbRtn.getFsInfos().isEmpty()) {
			((AWSMemo) applicationContext).playList = fbRtn.getFsInfos();
			AWSMemo.lastUpdate = System.currentTimeMillis();
			applicationContext.getContentResolver().notifyChange(
					Uri.parse("content://" + applicationContext.getPackageName() + "/memos"), null);
		} else {
			AWSMemo.addInitData = true;
		}
	}
	
	/**
	 * Reads index 0 and index 1 of the counts from the queue store. For example, {3, 1} shows "…:3
	 * …:1" with number 3. The notification is posted only when that sum is above zero, but the
	 * done status is broadcast either way. Any exception, such as an array shorter than two, skips
	 * the remaining steps.
	 */
	private void queueEmpty() {
		AWSMemo.isUploading = false;
		AWSMemo.nm.cancel(AWSMemo.NOTIFY_ID);
		String showContent;
		try {
			uploadCnt = UploadQueueHelper.getAllStatusCnt(applicationContext,
					apicfg.userid);
			showContent = applicationContext.getString(R.string.cloud_status_0)
					+ ":" + uploadCnt[0] + " "
					+ applicationContext.getString(R.string.queue_stop) + ":"
					+ uploadCnt[1];
			NotificationManager nm = (NotificationManager) applicationContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			Notification note = new Notification(R.drawable.upload_done,
					showContent, when);
			if (uploadCnt != null && uploadCnt.length > 0) {
				note.number = uploadCnt[0];
			}
			note.flags = Notification.FLAG_AUTO_CANCEL;
			PendingIntent pi = null;
			note.setLatestEventInfo(applicationContext,
					applicationContext.getString(R.string.app_name),
					showContent, pi);
			if ((uploadCnt[0] + uploadCnt[1]) > 0) {
				nm.notify(AWSMemo.NOTIFY_ID, note);
			}
			uploadStatus(applicationContext, R.drawable.upload_done);
			UploadQueueHelper.deleteAllUploadedUploadItem(applicationContext,
					apicfg.userid);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the end of the given day (midnight of the following day),
	 * or null if no date is given.
	 *
	 * @param source
	 *            the day to compute the end of
	 */
	private Date getDayEndTime(Date source) {
		Date des = null;
		if (source != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(source);
			
			// A lenient Calendar rolls hour 24 into 00:00 of the next day. Milliseconds are not
			// cleared, so 14:30:12.345 becomes 00:00:00.345 the following day.
			c.set(Calendar.HOUR_OF_DAY, 24);
			c.set(Calendar.MINUTE, 00);
			c.set(Calendar.SECOND, 00);
			
			des = c.getTime();
		}
		
		return des;
	}
	
	private String getSavePath(String fileName) {
		// Places "<fileName>.xml" under the browse cache root and returns the absolute path.
		return new File(ExternalStorageHandler.getBrowseCacheRoot(), fileName + ".xml")
			.getAbsolutePath();
	}
}
