/*
 * Queues a set of upload items in AWSMemo on a background thread, starts a single upload run, then
 * finishes the calling Activity. Items come from a given map or, with the single-item constructor,
 * from a new map keyed by upload file name. An optional target folder, given as a decimal id
 * string, overrides each item's folder before it is queued. Progress 0 and 100 show and close a
 * cancelable spinner.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.util.HashMap;

import net.obmevia.aws.sqlite.entity.UploadItem;

public class AddUploadTask extends AsyncTask<Void, Integer, Integer> {

	Context ctx = null;
	ProgressDialog _mdialog;
	HashMap<String, UploadItem> hm = null;
	AsyncTask task = this;
	String targetFolder = null;

	public AddUploadTask(Context ctx, HashMap<String, UploadItem> hm) {
		this.ctx = ctx;
		this.hm = hm;
	}

	public AddUploadTask(Context ctx, HashMap<String, UploadItem> hm, String targetFolder) {
		this.ctx = ctx;
		this.hm = hm;
		this.targetFolder = targetFolder;
	}

	public AddUploadTask(Context ctx, UploadItem itm) {
		this.ctx = ctx;
		// No constructor runs before this check, so hm is null here and a fresh map is always
		// created.
		if (hm == null) {
			hm = new HashMap<String, UploadItem>();
		}
		hm.put(itm.uploadFileName, itm);
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		if (hm != null) {
			publishProgress(0);

			for (String key : hm.keySet()) {
				UploadItem ui = hm.get(key);
				if (targetFolder != null) {
					// Long.valueOf throws NumberFormatException on a non-numeric folder string,
					// and that ends the background work.
					ui.uploadFolder = Long.valueOf(targetFolder);
				}
				AWSMemo.addUploadItem(ui);
			}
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
			((Activity) ctx).finish();
		}
	}

}
