/*
 * Clears the app's cache on external storage in the background and updates a size label.
 * doInBackground empties the Android/data/<package>/cache directory and then the browse cache
 * root, and reports 1 only if both succeed; when external storage is not mounted it reports 1
 * without touching anything. Progress 0 opens a cancelable dialog whose cancel stops the task, and
 * progress 100 closes it. onPostExecute shows "0MB" on success or a failure toast otherwise.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.memo.R;

import java.io.File;

import net.obmevia.aws.handler.ExternalStorageHandler;

public class CacheClearTask extends AsyncTask<Void, Integer, Integer> {
	android.app.ProgressDialog _mdialog;
	Context ctx;
	TextView cacheView;
	File root;
	/**
	 * Lets the anonymous cancel listener reach this task.
	 */
	AsyncTask task = this;

	public CacheClearTask(Context ctx, TextView cacheView) {
		this.cacheView = cacheView;
		this.ctx = ctx;
		task = this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		publishProgress(0);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			root = new File(Environment.getExternalStorageDirectory().getPath(), File.separator + "Android" + File.separator + "data" + File.separator + 
					ctx.getApplicationInfo().packageName + File.separator + "cache" + File.separator);
			// The browse cache root is cleared only if the first directory was fully cleared.
			if (deleteDir(root))
				if (deleteDir(new File(ExternalStorageHandler.getBrowseCacheRoot())))
					rtn = 1;
		} else
			rtn = 1;
		publishProgress(100);

		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 0)
			_mdialog = android.app.ProgressDialog.show(ctx,
					ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) makes onCancelled run instead of onPostExecute, and
							// onCancelled dismisses the dialog.
							task.cancel(true);
						}
					});
		else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(Integer rtn) {
		if (rtn == 1) {
			cacheView.setText("0MB");
		} else {
			Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg,
					Toast.LENGTH_LONG).show();
		}
	}

	// Empties directories (keeping .nomedia files and the directories themselves) and deletes files
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// .nomedia markers are skipped so the emptied folders keep hiding their media from
				// the media scanner.
				if (!children[i].equals(".nomedia")) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return true;
		}

		// A path that does not exist counts as success, because delete returns false but exists is
		// false too, so a missing cache directory does not fail the clear.
		return dir.delete() || !dir.exists();
	}
}
