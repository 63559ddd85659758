/*
 * Runs a bound Android service that works through a per-user download queue kept by
 * DownloadQueueHelper, downloading one item at a time on a background Downloader thread. Clients
 * drive it through the DownloadServiceInterface binder: they add items, then start, pause or
 * restart the queue. The thread loops, taking the top queue item and handing it to a DownloadModel
 * subclass whose callbacks store sizes, record results and broadcast progress. Progress, success
 * and failure go out as DOWNLOADPERCENTUPDATE broadcasts, and failures are also posted to a
 * Handler that may clear the current item. The static current item, busy flag and counters are
 * written by both the worker and the binder calls, so a pause drops the thread reference and the
 * worker checks it after each download; when the queue runs dry, counts are reread and shown in a
 * summary notification.
 */
package com.brireria.memo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
	//Content Intent
	public static final String DOWNLOADSERVICE = AWSMemo.servicePackageName + ".DownloadService";
	/**
	 * Action of every per-item progress broadcast; the intent carries an int "percent" (0 to 100,
	 * or -999 on failure) and a long "dlid" holding the queue row's idx.
	 */
	public static final String DOWNLOADPERCENTUPDATE = AWSMemo.servicePackageName + ".DownloadPercentUpdate"; //下載進度發送
	/**
	 * Action for the offline-process result broadcast, whose int "status" extra is 1 for success
	 * and 0 otherwise.
	 */
	public static final String RECENTCHANGEOFFLINEUPDATE = AWSMemo.servicePackageName + ".RecentchangeOfflineUpdate";	//recentchange offline process finish

	
	private static final String TAG = "DownloadService";
	/** Tag used for debugging/logging */
    private static final String LOG_TAG = "Downloader";
    /**
     * Message codes for mHandler, numbered on from 0 so each is distinct; only the success and
     * failure codes lead to any work.
     */
    private static final int MSG_DOWNLOAD_SUCCEEDED = 0;
    private static final int MSG_DOWNLOAD_FAILED = MSG_DOWNLOAD_SUCCEEDED + 1;
    private static final int MSG_REPORT_PROGRESS = MSG_DOWNLOAD_FAILED + 1;
    private static final int MSG_REPORT_VERIFYING = MSG_REPORT_PROGRESS + 1;
	/**
	 * Suffix handed to every DownloadModel as its temporary-file extension.
	 */
	public static final String dlTmpExtentName = ".awsdltmp"; //awsmemo temp file extention
    /**
     * The drawable's resource id doubles as the notification id, so the downloading, summary and
     * cleared notifications all use one slot; per-file open notifications use other ids.
     */
    private static final int NOTIFY_ID = R.drawable.download_done;
    
	/**
	 * Becomes true only once updateApicfg got a config with a non-null token; while it stays
	 * false, initApiCfg keeps retrying.
	 */
	private boolean isUpdateApiCfg = false;
	private ApiConfig apicfg = null;		//目前的apicfg
	
	private NotificationManager nm;
	/**
	 * Static so other classes can read the item being downloaded; the worker sets it each loop
	 * pass, and pause, failure and success handling reset it to null.
	 */
	public static DownloadItem nowDownloadItem = null;
	public static boolean isDownLoading = false;
	public static boolean isOfflineProcessing = false;
	/**
	 * Replaced by fresh database counts when a thread starts and when the queue empties; between
	 * those the worker increments slots 0 and 1 itself.
	 */
	public static int[] downloadCnt = {0,0,0};	//需要notify的下載狀態 (success, fail, stop)

	
	//Broadcasting
    private Intent m_broadcast_intent=null;
    private BroadcastReceiver mBrocastRecv;
    
	
	private boolean mSuppressErrorMessages;

	private IntentFilter mNetworkStateChangedFilter;
    private Thread mDownloadThread;
    
	/**
	 * Points at the service itself; onCreate assigns it again after the config load.
	 */
	private Context ctx=this;
	
	private boolean toRestart = false;

	//recentchange(offline) timer
	private OfflineTimer offlineTimer;
	private final int offlineTimeInterval = 3600; //recentchange query interval
	
	//Download model
	private DownloadModel downloadmodel;
    
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The config has to be loaded before the start check below, because that check reads
		// apicfg.userid.
		initApiCfg();
		ctx=this;
		
		mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        if(nm==null)
        	nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
       // The thread starts only when there is a config, nothing is running, no live thread is held
       // and the queue has a top item for that user.
       if(apicfg!=null && isDownLoading==false && (mDownloadThread==null || mDownloadThread.isInterrupted()) && DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid)!=null)
    	   startDownloadThread();
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are swallowed so that the notification is still cancelled
        // and stopSelf still runs.
        try{
        	unregisterReceiver(mBrocastRecv);
        }catch(Exception ex){
        	
        }
        nm.cancel(NOTIFY_ID);
        stopSelf();
    }
	
	/*
	 * Stub
	 */
	private final DownloadServiceInterface.Stub mBinder = new DownloadServiceInterface.Stub() {
        @Override
        public void clearNotification() throws RemoteException {
            nm.cancel(NOTIFY_ID);
        }
        
        @Override
		public void resetService() throws RemoteException {
        	 // Calls the lifecycle method directly: the notification is cancelled and stopSelf is
        	 // requested, but the download thread is not interrupted here.
        	 DownloadService.this.onDestroy();
		}

		@Override
		public boolean addDownloadItemList(List<DownloadItem> diList) throws RemoteException {
			// Only stores rows; nothing downloads until startDownload is called, and true is
			// returned once the helper returns.
			DownloadQueueHelper.insertDownloadItems(ctx.getApplicationContext(), diList);
			return true;
		}

		@Override
		public boolean addDownloadItem(DownloadItem di) throws RemoteException {
			DownloadQueueHelper.insertDownloadItem(ctx.getApplicationContext(), di);
			return true;
		}
		
		 @Override
		public void startDownload() throws RemoteException {
			// Ignored while a download is already running; startDownloadThread applies the
			// remaining checks.
			if(isDownLoading==false)
				startDownloadThread();
		}

		@Override
		public void restartDownload() throws RemoteException {
			// The flag must be set before pausing, because pauseDownloadThread reads it at its end
			// to start a fresh thread on the same queue.
			toRestart=true;
			pauseDownloadThread();
		}
		     	
		@Override
		public void pauseDownload() throws RemoteException {
			pauseDownloadThread();
		}
		
		@Override
		public boolean logout() throws RemoteException {
			// Clearing the config makes queueEmpty skip its database count, and resetting the flag
			// lets initApiCfg load a config again on the next start.
			apicfg = null;
			isUpdateApiCfg = false;
	        clearNotification();
	        
	        // onDestroy is called directly here as in resetService, so the service is asked to
	        // stop.
	        onDestroy();
			return true;
		}

		@Override
		public void startOffline() throws RemoteException {
		}

		@Override
		public void notifyfileopen(String filepath) throws RemoteException {
			DownloadService.this.notifyFileOpen(filepath);
		}
		
	};
	
	private void initApiCfg(){
		// Loads a config only while none has been loaded with a token and the current one is
		// missing or has a blank token; once isUpdateApiCfg is true, later calls do nothing.
		if(isUpdateApiCfg == false && (apicfg==null||apicfg.token==null||apicfg.token.trim().length()==0)){
			updateApicfg();
		}
	}
	
	private void updateApicfg(){
		// Always asks for the config of area "0"; the flag records whether that returned a token.
		this.apicfg = AWSMemo.getApiCfg("0");
		if(this.apicfg!=null && this.apicfg.token!=null){
			isUpdateApiCfg = true;
		}else{
			isUpdateApiCfg = false;
		}
	}
	
	private void BroadcastRecentChangeOfflineProcessFinish(boolean status){
		//Broadcast process result
        final Intent intent = new Intent();
        intent.setAction(RECENTCHANGEOFFLINEUPDATE);
        // The flag is sent as the int 1 or 0 rather than as a boolean extra.
        intent.putExtra("status", (status?1:0));
        ctx.sendBroadcast(intent);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Every client receives the same stub instance.
		return mBinder;
	}
	
	private void queueEmpty() {
		// Cleared first so a following start passes its busy check; this runs both when the worker
		// finds no top item and when startDownloadThread started nothing.
		isDownLoading=false;
				
		// apicfg is null once logout() has run while the queue was downloading
		if(apicfg!=null){
			downloadCnt = DownloadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(), apicfg.userid);
			notifyFileDownload(downloadCnt[0], downloadCnt[1],  downloadCnt[2]);
		}
		
        // Also reached from the worker itself; dropping the reference lets the next start check
        // see no thread.
        if (mDownloadThread != null) {
            mDownloadThread.interrupt();
            mDownloadThread = null;
        }
    }
	
	public void updateNotification(int idIcon, CharSequence text, Class starActivity) {
		// Posts under NOTIFY_ID with the queue download name as title; tapping opens starActivity.
		String title = getString(R.string.queue_download_name);
        Notification n = new Notification(idIcon, text, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, starActivity), 0);
        n.setLatestEventInfo(ctx, title, text, contentIntent);
        nm.notify(NOTIFY_ID, n);
    }
	
	private void BroadcastPercentDownloaded(final long idx, final int percent){
		if(m_broadcast_intent==null){
			m_broadcast_intent = new Intent();
	        m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}
        // A percent above 100 or no current item leaves the previous extras in place, so the
        // broadcast repeats the last reported values.
        if(percent<=100 && nowDownloadItem!=null){
	        m_broadcast_intent.putExtra("percent", percent);
	        m_broadcast_intent.putExtra("dlid", nowDownloadItem.idx);
        }
        ctx.sendBroadcast(m_broadcast_intent);
	}
  
	
	private void BroadcastSuccessDownloaded(final long idx){
		if(m_broadcast_intent==null){
			m_broadcast_intent = new Intent();
	        m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}
        // 100 marks completion for receivers; dlid is read from nowDownloadItem, so this must run
        // while that item is still set.
        m_broadcast_intent.putExtra("percent", 100);
        m_broadcast_intent.putExtra("dlid", nowDownloadItem.idx);
        
        ctx.sendBroadcast(m_broadcast_intent);
	}
	
	
	private void BroadcastFailDownloaded(final long idx){
		if(m_broadcast_intent==null){
			m_broadcast_intent = new Intent();
	        m_broadcast_intent.setAction(DOWNLOADPERCENTUPDATE);
		}
        // -999 is the failure marker in the percent extra; here dlid is the idx argument rather
        // than the current item's.
        m_broadcast_intent.putExtra("percent", -999);
        m_broadcast_intent.putExtra("dlid", idx);
        ctx.sendBroadcast(m_broadcast_intent);
	}
	
	public static boolean ensureDownloaded(Activity activity,
            String title, String configUrl, String configVersion,
            String savePath, String appName) {
        boolean result = false;
        // Returns true exactly when the file at savePath exists, logging at info level in that
        // case.
        final File savedFile = new File(savePath);
        // only checks whether the file already exists
       
        boolean observbExist = savedFile.exists();
        if (observbExist) {
            Log.i(LOG_TAG, "Versions match, no need to download.");
            result = true;
        } 
        
        return result;
    }
    
    /**
     * Deletes the data. The call fails if any of the files couldn't be deleted.
     * @return true if and only if all files (recursively) were successfully
     *      deleted
     */
    public static boolean deleteData(String savePath) {
        // Removes savePath and, if it is a directory, everything below it.
        return deleteTree(new File(savePath), true);
    }
    
    /**
     * Depth first: children go before their directory, and result is ANDed so one failed child
     * makes the call false while the rest are still tried; with files a and b where b fails, a is
     * deleted, the non-empty directory's delete fails, and false is returned.
     */
    private static boolean deleteTree(File base, boolean deleteBase) {
        boolean result = true;
        if (base.isDirectory()) {
            // stored as a directory; clear out the contents
            File[] files = base.listFiles();
            for (File f : files) {
                result &= deleteTree(f, true);
            }
        }
        // delete the base file or directory (depending on caller's preference)
        if (deleteBase) {
            return (result &= base.delete());
        } else {
            return result;
        }
    }
    
    private void startDownloadThread(){
    	// Cleared on every start so a later plain pause is not treated as a restart.
    	toRestart=false;
    	initApiCfg();
    	// A thread starts only when the busy flag is off, no live thread is held and the user has
    	// a queued item; otherwise the else branch reports the current counts.
    	if(isDownLoading==false && (mDownloadThread==null || mDownloadThread.isInterrupted()) && DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid)!=null){
	        // The config is fetched again and handed to the Downloader, which keeps that reference
	        // for its whole run.
	        apicfg = AWSMemo.getApiCfg("0");
	        isDownLoading=true;
	        mSuppressErrorMessages = false;
	
	        mDownloadThread = new Thread(new Downloader(apicfg), "Downloader");
	        
	        // slightly below normal priority
	        mDownloadThread.setPriority(Thread.NORM_PRIORITY - 1);
	        
	        // Counts are reloaded before start so the worker's increments build on the database
	        // totals.
	        downloadCnt = DownloadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(), apicfg.userid);
	        mDownloadThread.start();
    	}else if(apicfg!=null && apicfg.userid!=null){
    		// nothing started; report the current queue state
    		queueEmpty();
    	}
    }
    
    private void pauseDownloadThread(){
    	if(nowDownloadItem!=null){
    		// Status -2 is written to the paused item's row, and a 0 percent broadcast tells
    		// receivers its progress reset.
    		DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), nowDownloadItem.idx, -2);
    	
    		BroadcastPercentDownloaded(nowDownloadItem.idx, 0);
    	}
    	if(downloadmodel!=null)
    		downloadmodel.cancelDownload();
        downloadmodel=null;
        nowDownloadItem=null;

    	// The reference is dropped even if the worker is still inside download; the worker
    	// compares mDownloadThread with itself afterwards and exits without touching the next
    	// thread's item.
    	if(mDownloadThread!=null)
    		mDownloadThread.interrupt();
        mDownloadThread = null;
        isDownLoading=false;
        
        // With toRestart set, a new worker starts at once and takes the top queue item again.
        if(toRestart)
        	startDownloadThread();
    }
    
	/**
	 * Worker body: one instance per started thread, looping until the queue has no top item for
	 * its config's user.
	 */
	private class Downloader implements Runnable {
        private static final int CHUNK_SIZE = 0x8000; // Bytes to read at a time from the input stream
        
        private DefaultHttpClient mHttpClient;
        private HttpGet mHttpGet;
        byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
        private long mDownloadedSize;
        private long mTotalExpectedSize;
        private int mReportedProgress;
        private ApiConfig apicfg;

        public Downloader(ApiConfig _apicfg){
        	apicfg = _apicfg;
        }
        
        @Override
        public void run() {
            // continue to loop until we finish the work; note that other threads
            // can come along and add more items to the queue while the thread is
            // running.
            while ((nowDownloadItem = DownloadQueueHelper.getTopDownloadQueueItem(ctx.getApplicationContext(), apicfg.userid)) != null) {
            	// A fresh model per item; its overridden callbacks carry size, progress and
            	// success into the queue database and to receivers.
            	downloadmodel = new DownloadModel(DownloadService.dlTmpExtentName, nowDownloadItem.savepath, nowDownloadItem.autoRename, nowDownloadItem.notifyOpenFile){
            		
            		@Override
            		protected void reportProgress(int progress) {
            			super.reportProgress(progress);
            			// Progress is multiplied by 100 here and divided by 100 in
            			// onReportProgress, so a progress of 42 is broadcast as 42 percent.
            			onReportProgress(nowDownloadItem.idx, progress*100);
            		}
            		
            		@Override
            		protected void saveFileSize(long fileSize) {
            			super.saveFileSize(fileSize);
            			// The size is kept on the in-memory item and also stored in the item's
            			// row.
            			nowDownloadItem.size = fileSize;
            			DownloadQueueHelper.setItemSize(ctx.getApplicationContext(), nowDownloadItem.idx, nowDownloadItem.size);
            		}
            		
            		@Override
            		protected void successSaveFile(long rowId, File savedFile) {
            			// Broadcasts 100 percent, posts the success message, records the saved
            			// name with Success status, broadcasts again, counts one success and asks
            			// the media scanner to index the file.
            			super.successSaveFile(rowId, savedFile);
            			BroadcastSuccessDownloaded(rowId);
            			mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_SUCCEEDED));
            			
            			DownloadQueueHelper.updateItemSavedFileName(ctx.getApplicationContext(), rowId, savedFile.getName(), DownloadModel.DownloadStatus.Success.getInt());
            			
            			BroadcastSuccessDownloaded(rowId);
            			
            			downloadCnt[0]++;
            			// The scan callback does nothing; the scan only lets media providers list
            			// the new file.
            			MediaScannerConnection.scanFile(ctx.getApplicationContext(),
            					  new String[] { savedFile.getAbsolutePath() }, null,
            					  new MediaScannerConnection.OnScanCompletedListener() {
            					  public void onScanCompleted(String path, Uri uri) {
            					  }
            					 });

            		};
            	};
                // Blocks until the model returns a status; getDirectDownloadUri gives null when
                // the item's area has no config or relay host.
                DownloadModel.DownloadStatus dlStatus = downloadmodel.download(nowDownloadItem.idx, getDirectDownloadUri(this.apicfg, nowDownloadItem), nowDownloadItem.filename, nowDownloadItem.size);
                // pauseDownload or restartDownload has taken the queue from this thread; the
                // current item and model may already be the next thread's
                if (mDownloadThread != Thread.currentThread())
                	return;
                // Success just releases the model and item; every other status takes the failure
                // path.
                switch(dlStatus){
	            	case Success:
	            		releaseDownloadModel();
	            		break;
	            	default:
	            		if (nowDownloadItem != null && nowDownloadItem.idx>0){
	            			// 999 is written as the failure status, and the fail count rises only
	            			// for items with a positive idx.
	            			DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), nowDownloadItem.idx, 999);
	            			BroadcastFailDownloaded(nowDownloadItem.idx);
	            			
	            			downloadCnt[1]++;
	            		}
	                    // The idx travels as arg1 so the handler can check the failure still
	                    // concerns the current item; with no item, 0 is sent.
	                    mHandler.sendMessage(Message.obtain(mHandler, MSG_DOWNLOAD_FAILED, nowDownloadItem == null ? 0 : (int) nowDownloadItem.idx, 0, "Fail"));
	                break;
                }
                // After each item the downloading notification is reposted with the success count
                // as its number.
                notifyFileDownloading(downloadCnt[0], downloadCnt[1],  downloadCnt[2]);
            }
            
            // Reached only when the queue has no top item; the early return after a pause skips
            // it.
            queueEmpty();
        }

        private String getDirectDownloadUri(final ApiConfig _apicfg, final DownloadItem _download_item){
        	// The config is looked up by the item's area id rather than taken from the worker's
        	// own config.
        	ApiConfig apicfg = AWSMemo.getApiCfg(String.valueOf(_download_item.areaid));
        	// Otherwise the URL carries the area's relay host and token, the cookie session id and
        	// the file id.
        	if(apicfg!=null && apicfg.webRelay!=null && _download_item!=null)
        		return "https://"+apicfg.webRelay+"/webrelay/directdownload/"+apicfg.token+"/?dis="+ApiCookies.sid+"&fi="+_download_item.fileid+"&pv=0";
        	return null;
        }
        
        
        private void releaseDownloadModel(){
        	// Does nothing when no model is set, and the current item then stays as it was.
        	if(downloadmodel!=null){
        		downloadmodel.cancelDownload();
        		downloadmodel = null;   
        		nowDownloadItem = null;       		
        	}
        }

    }  
    

	
    /**
     * This is how the downloader communicates with the thread to report state changes (such
     * as progress or completion or failure).
     */
    private final Handler mHandler = new Handler() {
        // Built during service construction, so messages run on the main thread, possibly after
        // the worker has moved to its next item.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_SUCCEEDED:
                    onDownloadSucceeded();
                    break;

                case MSG_DOWNLOAD_FAILED:
                    onDownloadFailed((String) msg.obj, msg.arg1);
                    break;

                case MSG_REPORT_PROGRESS:
                case MSG_REPORT_VERIFYING:
                    
                    break;

                default:
                    // Any code other than the four above ends in an exception.
                    throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
    };

    private void onDownloadSucceeded() {
        Log.i(LOG_TAG, "Download succeeded");
    }

    private void onDownloadFailed(String errorMsg, int failedIdx) {
        Log.e(LOG_TAG, "Download stopped: " + errorMsg);
        // Only the first line of the message is kept: "Fail\nreason" becomes "Fail".
        int i = errorMsg.indexOf('\n');
        if (i >= 0) {
            errorMsg = errorMsg.substring(0,i); 
        }
        // the worker may already be on the next item, which this failure must not touch
        if (nowDownloadItem == null || nowDownloadItem.idx != failedIdx)
        	return;
        
	    // Writes the failure status, broadcasts the failure and then a 0 percent update for the
	    // same row, cancels the model and clears the current item.
	    if (nowDownloadItem != null && nowDownloadItem.idx>0){
	    	DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), nowDownloadItem.idx, 999);
	    }
        	
    	if (nowDownloadItem != null && nowDownloadItem.idx>0)
    		BroadcastFailDownloaded(nowDownloadItem.idx);
    	
    	if (nowDownloadItem != null && nowDownloadItem.idx>0)
    		BroadcastPercentDownloaded(nowDownloadItem.idx, 0);
    	
    	if(downloadmodel!=null)
    		downloadmodel.cancelDownload();
        downloadmodel = null; 
        nowDownloadItem = null;
    }

    private final DecimalFormat mPercentFormat = new DecimalFormat("0 %");
    /**
     * Time of the last progress broadcast, shared across items, so the first update of a new item
     * may be held back.
     */
    private long preProgressTime = System.currentTimeMillis();
    
    private void onReportProgress(final long idx, final int progress) {
        // Example: progress 5000 gives 50 percent, sent only if over 1000 ms passed since the last
        // send; 100 always goes out.
        final int percent = progress / 100;
        
        final long nowTime = System.currentTimeMillis();
        // throttle broadcasts to at most one per second, except on completion
        if((nowTime-preProgressTime)>1000||percent==100){
        	preProgressTime = nowTime;
        	BroadcastPercentDownloaded(idx, percent);
        }
    }
	
	public void notifyFileOpen(String filepath) {
		File fileopen = new File(filepath);
		
		String title = ctx.getString(R.string.queue_download_name);
		String showContent = fileopen.getName();
		
		long currentTimeMillis = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.download_done, showContent, currentTimeMillis);

		// Tapping the notification removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;  
		
        File file = fileopen;
        // Nothing is posted unless the path is non-empty and names an existing file.
        if (filepath != null && !filepath.equals("") && file != null && file.exists()) { 
        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();
            
	        String fileName = file.getName().trim();
	        // The extension is the text after the last dot: "notes.v2.pdf" gives "pdf", and a name
	        // without a dot yields the whole name.
	        int dotPos = fileName.lastIndexOf( "." );
	        String fileExt = fileName.substring( dotPos + 1 );
        	Uri fileuri = Uri.fromFile(file);
            String mimetype = mMimeTypeMap.getMimeTypeFromExtension(fileExt);
            if( mimetype != null && mimetype.length() > 0 )
            	intent.setDataAndType(fileuri, mMimeTypeMap.getMimeTypeFromExtension(fileExt));
            else
            	intent.setDataAndType(fileuri, "*/*");
            
            
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
            notification.setLatestEventInfo(ctx, title, file.getName(), pendingIntent);
          
            // The file's hashCode is the id, so each file gets its own notification and opening
            // the same path again replaces it.
            nm.notify(file.hashCode(), notification); 
        }
	}
	
	public void notifyFileDownloading(int success, int fail, int stop){
		String title = getString(R.string.queue_download_name);
		String showContent = getString(R.string.dialog_downloading);

		long currentTimeMillis = System.currentTimeMillis();
		
		Notification notification = new Notification(R.drawable.ic_downloading, showContent, currentTimeMillis);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posted under NOTIFY_ID with the success count as its number, so each call replaces the
		// previous downloading or summary notification.
		notification.number = success;
       
         nm.notify(NOTIFY_ID, notification);
	}
	
	public void notifyFileDownload(int success, int fail, int stop){
		String title = getString(R.string.queue_download_name);
		
		// For 3 successes, 1 failure and 0 stops the text reads label:3 label:1 label:0, each
		// label taken from the string resources.
		String showContent =
				getString(R.string.cloud_status_0)+":"+success+" "+
				getString(R.string.cloud_status_999)+":"+fail+" "+
				getString(R.string.queue_stop)+":"+stop;

		long currentTimeMillis = System.currentTimeMillis();
		
		Notification notification = new Notification(R.drawable.download_done, showContent, currentTimeMillis);

		// Assigned rather than ORed, so this flag replaces any others; tapping clears it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.number = success;
        nm.notify(NOTIFY_ID, notification);
        
	}
	
	
	/**
 * Simple offline task.
*/
public class OfflineTimer {
	/**
	 * True from start until stop or a one-time tick; both start and each tick check it.
	 */
	private boolean enabled = false;	//button try check getAvailableServerArea and compatibleStatus flags
	private boolean oneTime = false;	//for only trigger one time
    private Handler handler;	//context
    private Runnable runMethod; //method to run
    private int intervalMs;		//time interval setting
    /**
     * The handler decides which thread runs the task; intervalMs is the delay between repeats.
     */
    public OfflineTimer(Handler handler, Runnable runMethod, int intervalMs) {
        this.handler        = handler;
        this.runMethod      = runMethod; 
        this.intervalMs     = intervalMs;
    }
    
    public OfflineTimer(Handler handler, Runnable runMethod, int intervalMs, boolean oneTime) {
    	this(handler, runMethod, intervalMs);
        this.oneTime        = oneTime;
    }

    /**
     * Start the task. Nothing will happen if the task is already running.
     */
    public void start() {
        if (!this.enabled) {
        	// Intervals below 1 are logged and leave the timer disabled.
        	if (this.intervalMs < 1) {
        		Log.e("timer start", "Invalid interval:" + intervalMs);
        	} else {
        		this.enabled = true;
        		// The first tick is posted at once, so the task runs without waiting an interval.
        		handler.post(timer_tick);
        	}
        }
    }
  
    /**
     * Stops the task. Nothing will happen if the task was not running.
     */
    public void stop() {
    	if (this.enabled) {
            this.enabled = false;
            // Removes a queued run of the task as well as the next tick.
            handler.removeCallbacks(runMethod);
            handler.removeCallbacks(timer_tick); 
        }
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    /** This runnable is used to tick the timer and run the actual task.*/
    private Runnable timer_tick = new Runnable() {
        public void run() {
            // Each tick posts the task, then either disables itself when one-time or schedules the
            // next tick intervalMs later; ticks arriving after stop see enabled false and do
            // nothing.
            if (enabled) { 
                handler.post(runMethod);
                if (oneTime) {
                	enabled = false;
                } else {
                	handler.postDelayed(timer_tick, intervalMs);
                }
            }
        }
    };
}

}
