/*
 * Requests an area token in the background and turns the returned status into a callback.
 * doInBackground maps each status to a code, and onPostExecute calls onSuccess, onFail or
 * onConnectionFail, all of them empty hooks for subclasses to override. A progress dialog is shown
 * only when the constructor flag asks for it.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.handler.LoginHandler;

public class GetAreaTokenTask extends AsyncTask<Void, Integer, Integer> {

	ProgressDialog _mdialog;
	Context ctx;
	AsyncTask task = this;
	String TAG = "GetAreaTokenTask";
	boolean isShaowDialod = false;
	String areaId = null;
	
	public GetAreaTokenTask(Context ctx, String areaId, boolean isShaowDialod) {
		super();
		this.ctx = ctx;
		this.task = this;
		this.areaId = areaId;
		this.isShaowDialod = isShaowDialod;
	}
	
    @Override
    protected Integer doInBackground(Void... params) {
		int result = 0;
		publishProgress(0);
		try {			
			LoginHandler.AAAStatus status = AWSMemo.requestAreaToken(areaId);
			// OK maps to 0, NG to 1, Err to 2, FREEZE to 3, SHOW_OTP to 4 and OTP_LOCK to 5; an
			// exception or an unknown status gives -1.
			switch (status) {
				case OK:
					result = 0;
					break;
				case NG:
					result = 1;
					break;
				case Err:
					result = 2;
					break;
				case FREEZE:
					result = 3;
					break;
				case SHOW_OTP:
					result = 4;
					break;
				case OTP_LOCK:
					result = 5;
					break;
				default:
					result = -1;
					break;
			}
		} catch (Exception e) {
	        Log.d(TAG, e.toString());
			result = -1;
		}
		return result;
    }

	protected void onConnectionFail() {
		
	}

	protected void onSuccess() {
	}
	
	protected void onFail() {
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
		// With the flag off, neither 0 nor 100 touches a dialog.
		if (isShaowDialod == false) {
			return;
		}
		try {
			if (values[0] == 0) {
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name),
						ctx.getString(R.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
	
							@Override
							public void onCancel(DialogInterface dialog) {
							}
	
						});	
			} else {
				if (_mdialog != null)
					_mdialog.dismiss();
			}
		} catch (Exception e){}		
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// doInBackground publishes only 0, so the 100 that dismisses the dialog is published here.
		publishProgress(100);
		switch (result) {
		case 0: //succeed
			onSuccess();
			break;
		case 1:
			onFail();
			break;
		case 2:
			onConnectionFail();
			break;
		case -1: 
			onConnectionFail();
			break;
		// Codes 3, 4 and 5 land here and are reported as onFail.
		default:
			onFail();
			break;
		}
	}
	
}
