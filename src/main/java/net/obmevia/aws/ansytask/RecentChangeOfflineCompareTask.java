/*
 * Works out which files in a recent-changes list must be downloaded for offline use and returns
 * them as DownloadItem records. It only does so when offline use is on and the recent-change
 * folder is among the offline roots. Each entry that passes the size and file type test is
 * compared by display name and byte length with the files already in the recent-change offline
 * directory. A missing or different-sized file is queued. A progress dialog is shown while the
 * work runs and dismissed when it ends.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;

/**
 * The result is returned from doInBackground; onPostExecute here does nothing with it.
 */
public class RecentChangeOfflineCompareTask extends AsyncTask<Void, Integer, List<DownloadItem>> {
	List<FsInfo> fsInfos;
	Context ctx;
	ProgressDialog _mdialog;
	FolderRemoveResponse response = null;
	AsyncTask task = this;
	
	public RecentChangeOfflineCompareTask(Context ctx, List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
		this.ctx = ctx;
	}

	@Override
	protected List<DownloadItem> doInBackground(Void... arg0) {
		// Stays null when the gate below fails or nothing needs downloading.
		List<DownloadItem> needToDownloadList = null;
		
		// Only runs when offline is allowed and offlineRootStr lists the recent-change id as one
		// of its ids. Otherwise it returns null.
		if(AWSMemo.offlineObj.canOffline && fsInfos != null && AWSMemo.accSetting.offlineRootStr != null &&
				Arrays.asList(AWSMemo.accSetting.offlineRootStr.split("[^-0-9]+")).contains(String.valueOf(AWSMemo.offlineObj.recentChangeIdInDb))) {
			publishProgress(0);
			
			// The directory is created on first use so that listing it below can succeed.
			File recentChangeDirectory = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
			if(recentChangeDirectory.exists() == false) {
				recentChangeDirectory.mkdirs();
			}
			
			Iterator<FsInfo> itms = fsInfos.iterator();
			// Keys are file names on disk; entries are matched by their display name, so two
			// entries with the same display name map to the same file.
			Map<String, File> savedFileList = getFileList(recentChangeDirectory);
			String savePath = recentChangeDirectory.getAbsolutePath();
				
			while(itms.hasNext()) {
				FsInfo ei = itms.next();
				
				if(canFileOffline(ei)) {
					// Queued when the directory holds no files, when no file has this name, or
					// when the file's byte length differs from fsize. For example, a saved
					// 1000-byte file against an fsize of 1200 is queued again.
					if((savedFileList == null || (savedFileList != null && 
							savedFileList.containsKey(ei.display)==false)) || (savedFileList != null 
							&& savedFileList.containsKey(ei.display) == true && savedFileList.get(ei.display).length() != ei.fsize)) {
						
						// The list is created before the item is built, so a failing entry can
						// still leave an empty, non-null list.
						if(needToDownloadList == null) {
							needToDownloadList = new ArrayList<DownloadItem>();
						}
						
						// A failure while building the item, such as an id that is not a number,
						// skips only this entry.
						try {
							DownloadItem di = new DownloadItem();
				    		di.fileid = Long.valueOf(ei.id);
				    		di.userid = AreaApiConfig.apicfgmap.get("0").userid;
				    		di.autoRename = 0;
				    		di.filename = ei.display;
				    		di.size = ei.fsize;
				    		di.savepath = savePath;
				    		di.fileuploadtime = ei.fileUploadTime;
				    		
				    		needToDownloadList.add(di);
						} catch (Exception ex) {						
						}
					}
				}
			}
			
			publishProgress(100);
		}
		
		// Returns null, an empty list or the items to download.
		return needToDownloadList;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if(_mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch(Exception e) {	
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		// 0 opens the dialog and any other value closes it; the dialog can be cancelled by the
		// user.
		if(values[0] == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), 
						ctx.getString(R.string.dialog_set_apply), true, true);
			} catch (Exception e) {
			}
		} else {
			if(_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch(Exception e) {
				}
			}
		}
	}
	
	@Override
	protected void onPostExecute(List<DownloadItem> needToDownloadList) {		
	}
	
	/**
	 * Returns null when the path is not a directory or holds no file other than ".nomedia".
	 */
	private Map<String, File> getFileList(File directory) {
	    Map<String, File> fileList = null;
	    
	    if(directory.isDirectory()){
	        String[] children = directory.list();
	        
	        for (int i = 0; i < children.length; i++) {
	        	// ".nomedia" is left out so it is never taken for a downloaded file.
	        	if(!children[i].equals(".nomedia")) {
	        		if(fileList == null) {
		        		fileList = new HashMap<String, File>();
		        	}
		        	
		        	fileList.put(children[i], new File(directory,children[i]));
	        	}
	        }   
        }
	    
	    return fileList;
	}
	
	/****************************************************************/
	//判斷這個檔案是否需要離線下載下來
	//true - 需要下載
	//false - 不需要下載
	/****************************************************************/
	private boolean canFileOffline(FsInfo fi) {
		// Returns false when account settings are not loaded yet.
		boolean rtn = false;
		
		// 31457280 bytes is 30 × 1024 × 1024; a file of 31457281 bytes is never taken offline.
		if(fi.fsize <= 31457280L && AWSMemo.accSetting != null) {	//大於30MB的檔案, 不給予離線快取
			// A null or blank filter lets every file type through. Otherwise the filter is split
			// on any run of characters other than digits and minus signs, so "1,3; -2" gives "1",
			// "3" and "-2".
			if(AWSMemo.accSetting.filefilter == null || (AWSMemo.accSetting.filefilter != null && 
					AWSMemo.accSetting.filefilter.trim().length() == 0)) {	//檔案過濾為空, 所以所有檔案都可以離線下載
				rtn = true;
			} else {	//如果檔案類型編號包含於過濾名單中, 則可以進行離線快取
				// A file qualifies when its type number is one of the numbers in the filter string.
				if(Arrays.asList(AWSMemo.accSetting.filefilter.split("[^-0-9]+")).contains(String.valueOf(
						AWSMemo.getFileFilterNo(fi))))
					rtn = true;
			}
		}
		
		return rtn;
	}
}
