/*
 * Base for background tasks that show a cancelable progress dialog and start on the thread pool
 * where the platform allows. A published progress value of 0 opens the dialog and any other value
 * dismisses it. Cancelling the dialog cancels the task, and onCancelled closes the dialog again.
 */
package com.brireria.memo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;

public abstract class AWSBaseAsynTask
        extends AsyncTask<Void, Integer, Integer> {

	/**
	 * True only when SDK_INT is above HONEYCOMB (11), so API 11 itself takes the plain execute
	 * path.
	 */
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? true : false ;

	/**
	 * Integer result codes for the task's Integer result type; each value is distinct.
	 */
	protected static final int REQUIRE_SUCCESS			= 1;
    protected static final int REQUIRE_AUTH_FAIL		= 2;
    protected static final int REQUIRE_CONNECT_FAIL		= 3;
    protected static final int REQUIRE_ACC_FREEZE		= 4;
    protected static final int REQUIRE_ACC_OTP			= 5;
    protected static final int REQUIRE_ACC_OTP_LOCK	 	= 6;
    protected static final int REQUIRE_EXCEPTION		= -3;
    protected static final int REQUIRE_OTHER_ERROR		= -2;
    protected static final int REQUIRE_ERROR			= -1;
	protected Context context;
	protected ApiConfig apicfg;
	protected AsynTaskListener listener;
	protected ApiResponse response;
	protected int errorStatus;

	protected String error 			= null;

	/**
	 * Dialog object
	 */
	protected ProgressDialog _mdialog = null;

	public AWSBaseAsynTask(Context con) {
		context = con;
		// Starts at -9999, which matches none of the REQUIRE_ codes.
		errorStatus = -9999;
	}
	public AWSBaseAsynTask(Context con,ApiConfig cfg) {
		context = con;
		apicfg = cfg;
		errorStatus = -9999;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if(context != null) {
			// Reads only the first value and needs at least one: publishProgress(0) shows the
			// dialog, publishProgress(1) dismisses it.
			if(progress[0] == 0) {
				try {
					_mdialog = ProgressDialog.show(
							context, context.getString(R.string.app_name)
							, context.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							// Cancelling with interrupt leads to onCancelled, which then dismisses
							// the dialog.
							AWSBaseAsynTask.this.cancel(true);
						}
					});
				} catch (Exception e) {

				}
			} else {
				if(	_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception e) {

					}
				}
			}
		}

	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Returns early unless both the dialog and the context are set.
		if(!(_mdialog != null && context != null && _mdialog != null)) return;
		try {
			_mdialog.dismiss();
		} catch (Exception e) {

		}
	}

	public void onSuccess(){};

	public void setAsynTaskInterface(AsynTaskListener listener) {
		this.listener = listener;
	}


	public void execute() {

		if(API_LEVEL_11) {
			// Runs tasks in parallel on the shared pool rather than on the default serial
			// executor.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}else{
			super.execute((Void) null);
		}
	}
}
