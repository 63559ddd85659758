/*
 * Sets a new upload file name on one item, queues it in AWSMemo off the UI thread and starts
 * uploading. Progress 0 opens a cancelable spinner and any other value closes it. A task built
 * with the no-argument constructor does no work but still returns 1.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.sqlite.entity.UploadItem;

public class AddCreateUploadTask extends AsyncTask<Void, Integer, Integer> {

	Context ctx = null;
	ProgressDialog _mdialog;
	UploadItem ui = null;
	AsyncTask task = this;
	String newName = null;

	public AddCreateUploadTask(Context ctx, UploadItem ui, String newName) {
		this.ctx = ctx;
		this.ui = ui;
		this.newName = newName;

	}

	public AddCreateUploadTask() {
		super();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		if (ui != null) {
			publishProgress(0);
			// The name is set before queueing, so the queued item carries newName.
			ui.uploadFileName = newName;
			AWSMemo.addUploadItem(ui);
			AWSMemo.startUpload();
			publishProgress(100);
		}
		return 1;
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
		// If ProgressDialog.show throws, the exception is swallowed and _mdialog stays null, so
		// later dismiss calls are skipped.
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
		if (result == 1) {
			publishProgress(100);
		}
	}

}
