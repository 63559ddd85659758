/*
 * Queues one download through the remote download interface held in AWSMemo, off the UI thread,
 * and finishes the calling Activity if the item was accepted. A fresh DownloadItem is built from
 * the given one, and downloading starts only after the service accepts it. Progress 0 and 100 open
 * and close a spinner. The result is 1 when the item was queued, and 0 for a null path, no bound
 * service, a refusal or a RemoteException.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.entity.FolderRemoveResponse;
import net.obmevia.aws.sqlite.entity.DownloadItem;

public class AddDownloadTask extends AsyncTask<Void, Integer, Integer> {

	Context ctx = null;
	ProgressDialog _mdialog;
	DownloadItem di = null;
	FolderRemoveResponse response = null;
	AsyncTask task = this;
	String currentPath = null;
	String userid = null;
	String newName = "";

	public AddDownloadTask(Context ctx, String currentPath, DownloadItem di, String userid, String newName) {
		this.currentPath = currentPath;
		this.di = di;
		this.ctx = ctx;
		this.userid = userid;
		this.newName = newName;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		if (currentPath != null) {
			publishProgress(0);
			// queue the item in the download service
			try {
					if (AWSMemo.downloadInterface != null) {
						// Only areaid, fileid, size and upload time come from the passed item; the
						// user id, target path and new name come from this task.
						DownloadItem di = new DownloadItem(userid, this.di.areaid, this.di.fileid, currentPath, newName, this.di.size, this.di.fileuploadtime);
						if (AWSMemo.downloadInterface.addDownloadItem(di)) {
							rtn = 1;
							AWSMemo.downloadInterface.startDownload();
						}
					}
			} catch (RemoteException e) {
				Log.d("DownloadService", e.toString());
			}
			publishProgress(100);
		}
		return rtn;
	}

	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_set_apply), true, true);
			} catch (Exception e) {
			}
		} else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// This requires ctx to be an Activity.
		if (result == 1) {
			((Activity) ctx).finish();
		}
	}

}
