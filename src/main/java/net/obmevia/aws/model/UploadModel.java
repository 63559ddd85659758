/*
 * Uploads one queued item and applies the server's answer to it. upload drops the queue entry when
 * the local file is gone, and otherwise posts the file through RestClient.UploadArtifact. A
 * status-0 reply fills the item's file id, name and status, calls successUploadFile and may delete
 * the local file. A status-218 reply resets the saved memo folder and calls
 * changeAllItemsUploadFolder with the folder looked up again, and other statuses go to
 * cancelUploadFile. Each upload path first stores its item in ui.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.memo.AWSMemo;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DirectUploadHelper;
import net.obmevia.aws.model.http.RestClient;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class UploadModel {
	private static final String TAG = "UploadMoedl";
	private UploadItem ui;
	private Context ctx;
	private String uid;
	private SharedPreferences mPrefs;

	
	private ApiConfig apicfg;
	
	public UploadModel(Context ctx, ApiConfig apicfg) {
		mPrefs = ctx.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
		this.apicfg = apicfg;
		this.ctx = ctx;

	}
	
	/**
	 * Returns the server file id on success and -999 otherwise. When no file exists at uitem.path,
	 * the queue row with the item's idx is removed and nothing is sent. APIExceptions from the
	 * post reach the caller.
	 */
	public long upload(UploadItem uitem, boolean isAutoRename) throws APIException {
		Log.d(TAG, "upload : " + uitem.path +" to " + uitem.uploadFolder);
		long rtnFileId = -999L;
		ui = uitem;
        File uf = new File(ui.path);
        if(uf.exists())
        	rtnFileId = uploadFile(apicfg, ui, AWSMemo.applicationContext, isAutoRename);
        else
        	UploadQueueHelper.removeUploadItem(AWSMemo.applicationContext, ui.idx);
		return rtnFileId;
	}
	
	/**
	 * This variant makes at most three attempts through DirectUploadHelper. Only a null response
	 * or an exception other than APIException leads to another attempt. An APIException, a 218
	 * reply or any other non-zero status ends the loop at once. A success ends it through the
	 * check at the bottom, provided the file id is positive.
	 */
	private long uploadFile(UploadItem uitem) {
		ui = uitem;
        File uploadFile = new File(ui.path);
		DirectUploadHelper helper = new DirectUploadHelper(""+ui.uploadFolder,
			uploadFile);
		long rtnFileId = -999L;
		for (int retryTimes = 0; retryTimes < 3; retryTimes++) {
			try {
				DirectUploadResponse response = (DirectUploadResponse) helper.process(apicfg);
				if(response != null) {
					if(response.getStatus() == 0) {
						rtnFileId = Long.valueOf(response.getFileId());
						ui.uploadFileId = rtnFileId;
			        	ui.uploadFileName = response.getRawFileName();
						ui.status = response.getStatus();
						successUploadFile(ui);
						//刪除上傳檔案
						if(ui.delAfterUpload == 1) {
							File delFile = new File(ui.path);
					    	if(delFile.exists() && delFile.isFile()) {
					    		try {
					    			delFile.delete();
					    		} catch (Exception e) {}
					    	}
						}
					} else if(response.getStatus() == 218 && AWSMemo.accSetting != null) {
						// memo folder is gone: reset it and look it up again
						AWSMemo.accSetting.memoFolder = -999L;
						AccSettingHelper.saveSetting(AWSMemo.applicationContext, AWSMemo.accSetting);
						// Unlike the four-argument variant, this path only refreshes the folder
						// and does not change the folder of queued items.
						AWSMemo.getMemoFolder();
						break;
					} else {
						ui.status = response.getStatus();
						cancelUploadFile(ui);
						break;
					}
				} 
			} catch (APIException e) {
				Log.d(TAG, e.toString());
				break;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			if (rtnFileId > 0) break;
		}
		return rtnFileId;
	}
	
	private long uploadFile(ApiConfig apicfg, UploadItem uitem, Context context, boolean isAutoRename) throws APIException {
		ui = uitem;
		long rtnFileId = -999L;
		// UploadArtifact returns a response only when its status is 0 or 218. Every other outcome
		// is thrown from there.
		DirectUploadResponse response = (DirectUploadResponse) RestClient.UploadArtifact(apicfg, ui, context, isAutoRename);
		if(response != null) {
			if (response.getStatus() == 0) {
				rtnFileId = Long.valueOf(response.getFileId());
				ui.uploadFileId = rtnFileId;
	        	ui.uploadFileName = response.getRawFileName();
				ui.status = response.getStatus();
				successUploadFile(ui);

				//刪除上傳檔案
				if(ui.delAfterUpload == 1) {
					File delFile = new File(ui.path);
			    	if(delFile.exists() && delFile.isFile()) {
			    		try {
			    			delFile.delete();
			    		} catch (Exception e) {}
			    	}
				}
			} else if(response.getStatus() == 218 && AWSMemo.accSetting != null) {
				// memo folder is gone: reset it, look it up again and move the queue there
				AWSMemo.accSetting.memoFolder = -999L;
				AccSettingHelper.saveSetting(AWSMemo.applicationContext, AWSMemo.accSetting);
				UploadQueueHelper.changeAllItemsUploadFolder(AWSMemo.applicationContext, AWSMemo.getMemoFolder());
			} else {
				ui.status = response.getStatus();
				cancelUploadFile(ui);
			}
		}
		return rtnFileId;
	}
	
	
	protected void reportProgress(final UploadItem _ui, final int progress) {
    }


	/**
	 * Does nothing in this class; it runs after ui holds the server's file id, file name and
	 * status.
	 */
	protected void successUploadFile(UploadItem _ui) {

    }
	/**
	 * Does nothing in this class; it runs with ui.status set to the server's non-zero status.
	 */
	protected void cancelUploadFile(UploadItem _ui) {

    }
}
