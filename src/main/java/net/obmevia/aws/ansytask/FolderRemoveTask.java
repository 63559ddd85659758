/*
 * Deletes a folder on the server in the background. On success it clears any account upload
 * setting that pointed at that folder, then removes the row from the list. doInBackground checks
 * connectivity, calls the remove API and returns 1, -10 or 0. onPostExecute turns that into a list
 * update or a toast, and onRemoveSuccess is an empty hook for subclasses. Progress values 0 and
 * 100 open and close the progress dialog.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderRemoveHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class FolderRemoveTask extends AsyncTask<Void, Integer, Integer> {

	FsInfo br;
	ApiConfig apicfg = null;
	Context ctx;
	int position = 0;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	String newName;
	FsInfoArrayAdapter ba;
	
	public  FolderRemoveTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, int position) {
		super();
		this.apicfg = apicfg;
		this.position = position;
		this.br = ba.list.get(position);
		this.ctx = ctx;
		this.ba = ba;
		this.task = this;

	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		publishProgress(0);
		FolderRemoveHelper helper = new FolderRemoveHelper(br.id, false);
		try {
			try {
				// Without a connection the result is -10 and the server is never called;
				// onPostExecute reports this with the server failure toast.
				if (!AWSMemo.haveInternet())
					rtn = -10;
				else {
					FolderRemoveResponse response = (FolderRemoveResponse)helper.process(apicfg);
					if (response.getStatus() == 0) {
						// 检测是否是快速上传目录,如果是:清空快速上传目录并且更新本地账号设置	
						if (AWSMemo.getAccSetting(apicfg.userid).quickUploadFolder == Long.parseLong(br.id)){
							AWSMemo.accSetting.quickUploadFolder = -999;
							AWSMemo.accSetting.quickUploadFolderName = null;
							AccSettingHelper.updateQuickUploadSetting(ctx, AWSMemo.accSetting);
						}
						
						// When the photo folder matches, photo and video auto-upload are both
						// cleared to -999; the video folder is not checked on its own.
						if (AWSMemo.getAccSetting(apicfg.userid).photoUploadFolder == Long.parseLong(br.id)){
							AWSMemo.accSetting.photoUploadFolder = -999;
							AWSMemo.accSetting.videoUploadFolder = -999;
							AccSettingHelper.updateMediaAutoUpload(ctx, AWSMemo.accSetting);
						}
							
						
						if (AWSMemo.getAccSetting(apicfg.userid).recentUploadFolder == Long.parseLong(br.id)){
							try{
								// Recent uploads fall back to the MySyncFolderId folder. If that
								// id does not parse, the exception is swallowed and the setting is
								// left as it was.
								AWSMemo.accSetting.recentUploadFolder = Long.parseLong(apicfg.MySyncFolderId);
								AccSettingHelper.updateRecentUploadSetting(ctx, AWSMemo.accSetting);
							}catch(Exception e){
								
							}
						}
						
						rtn = 1;
					}
				}
			} catch (APIException e) {
				// An API error leaves rtn at 0, so onPostExecute shows the generic fail_msg toast.
				Log.d(getClass().getName(), e.getMessage());
			}
		} catch (Throwable e) {
			// any other failure keeps the current result
		} finally {
			publishProgress(100);
		}
		return rtn;
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog == null) return;
		try {
			if (_mdialog != null)
				_mdialog.dismiss();
		} catch (Exception e){}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 0) {
			_mdialog = ProgressDialog.show(ctx, 
					ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
	
						@Override
						public void onCancel(DialogInterface dialog) {
						}

					});	
		} else {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e){}				
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			// Removes the entry captured in the constructor, so other changes to the list while
			// the task runs do not matter.
			ba.list.remove(br);
			ba.notifyDataSetChanged();
			onRemoveSuccess();
		} else if (result == -10) {
			Toast.makeText(ctx.getApplicationContext(),
					R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ctx.getApplicationContext(),
					R.string.fail_msg, Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Empty hook called after the row is removed and the adapter refreshed; subclasses override it
	 * to react to a successful delete.
	 */
	protected void onRemoveSuccess(){
		
	}
}
