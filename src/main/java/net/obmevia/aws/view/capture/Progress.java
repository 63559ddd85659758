/*
 * Shows a non-cancelable ProgressDialog and, once shown, runs the ProgressTask's doInBackground on
 * an AsyncTask worker thread. It then hands the result to the task's onPostExecute on the UI
 * thread before dismissing. A max of -1 gives an indeterminate spinner, any other value a
 * horizontal bar with that maximum.
 */
package net.obmevia.aws.view.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class Progress extends ProgressDialog {
	private ProgressTask task;

	public Progress(Context context, int msg, int max, ProgressTask task) {
		super(context);
		setMessage(context.getString(msg));
		setCancelable(false);
		if (max == -1) {
			setIndeterminate(true);
			setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else {
			setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setMax(max);
		}

		this.task = task;
	}

	public void setTask(ProgressTask task) {
		this.task = task;
	}

	@Override
	public void show() {
		super.show();
		new AsyncTask<Boolean, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Boolean... params) {
				boolean result;
				try {
					// Any Throwable from the work is logged and counts as a false result.
					result = task.doInBackground();
				} catch (Throwable e) {
					Log.d("FreeNote", e.toString());
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					task.onPostExecute(result);
					dismiss();
				} catch (Throwable e) {
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				try {
					dismiss();
				} catch (Throwable e) {
				}
			}

		}.execute();
	}
}
