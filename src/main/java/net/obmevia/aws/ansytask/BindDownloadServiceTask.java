/*
 * Starts and binds the download service from a background thread, then moves on once the
 * connection arrives. The connection callback stores the service interface in AWSMemo for other
 * tasks and calls goNextPage. goNextPage opens startIntent, or the home screen, and may finish the
 * current Activity. If bindService throws before bBind is set, onPostExecute shows a
 * server-unavailable alert whose button finishes the Activity.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.DownloadService;
import com.brireria.memo.DownloadServiceInterface;
import com.brireria.memo.R;

import java.util.List;

public class BindDownloadServiceTask extends AsyncTask<Void, Integer, Integer> {

	boolean bBind = false;

	Context ctx = null;
	ProgressDialog _mdialog;
	AsyncTask task = this;

	boolean isShaowDialod = true;
	Intent startIntent;

	public BindDownloadServiceTask(Context ctx, Intent startIntent,
			boolean isShaowDialod) {
		this.ctx = ctx;
		this.task = this;
		this.startIntent = startIntent;
		this.isShaowDialod = isShaowDialod;
	}

	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		Log.d("Login", "bind download service");
		Intent intent = new Intent(ctx.getApplicationContext(),
				DownloadService.class);
		// Starting the service before binding keeps it running after this binding is released.
		ctx.startService(intent);

		try {
			// Binding goes through the application context, so it is not tied to ctx. The
			// connection callbacks arrive later on the main thread.
			bBind = ctx.getApplicationContext().bindService(intent,
					downloadConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			if (!bBind) {
				return -1;
			}
		}

		return 0;

	}

	private ServiceConnection downloadConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			AWSMemo.downloadInterface = DownloadServiceInterface.Stub
					.asInterface(service);
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
			Log.d("Login", "bind download service success");
			goNextPage();
		}

		// Clearing the shared interface makes callers such as AddDownloadTask find no service and
		// skip queueing.
		public void onServiceDisconnected(ComponentName className) {
			AWSMemo.downloadInterface = null;
		}
	};

	protected void onCancelled() {
		super.onCancelled();
	};

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isShaowDialod) {
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		publishProgress(100);
		// doInBackground returns only -1 or 0; on 0 nothing happens here, and navigation waits for
		// onServiceConnected.
		if (result == -1) {
			AlertDialog.Builder b = new AlertDialog.Builder(ctx);

			AlertDialog ad = b
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((Activity) ctx).finish();
								}
							}).show();
		} else if (result == 2) {
			goNextPage();
		}
	}

	/**
	 * Reports whether a running service with the DownloadService class name under
	 * AWSMemo.servicePackageName was started; the loop stops at the first name match.
	 */
	private boolean checkDownloadServiceExit() {
		boolean mReturn = false;
		ActivityManager mActivityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < mServiceList.size(); i++) {
			ActivityManager.RunningServiceInfo mInfo = mServiceList.get(i);
			if (mInfo.service.getClassName().compareTo(
					AWSMemo.servicePackageName + ".DownloadService") == 0) {
				if (mInfo.started) {
					mReturn = true;
				}
				break;
			}
		}
		return mReturn;
	}

	protected void goNextPage() {
		if (startIntent == null) {
			AWSMemo.goHome(ctx);
			((Activity) ctx).finish();
		} else {
			ctx.startActivity(startIntent);
			// The Activity is finished only when the flags equal exactly FLAG_ACTIVITY_CLEAR_TOP;
			// any added flag keeps it open.
			if (startIntent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
				((Activity) ctx).finish();
			}
		}
	}
}
