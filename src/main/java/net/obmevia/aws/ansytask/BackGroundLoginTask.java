/*
 * Runs LoginHandler's background login off the UI thread and reports the outcome to the listener.
 * doInBackground maps each AAAStatus to a code from 1 to 6, and onPostExecute turns each code into
 * one listener callback. The value -1 is left when the login throws or the status is unmapped, and
 * it reaches taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brireria.memo.AWSBaseAsynTask;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.handler.LoginHandler;

public class BackGroundLoginTask extends AWSBaseAsynTask {

	public static final String TAG = "BackGroundLoginTask";
	boolean isShaowDialod = true;

	Intent startIntent;

	public BackGroundLoginTask(Context ctx, Intent startIntent,
			boolean isShaowDialod, AsynTaskListener listener) {
		super(ctx);
		this.startIntent = startIntent;
		this.isShaowDialod = isShaowDialod;
		this.listener = listener;
	}

	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		Integer status = -1;
		try {
			LoginHandler.AAAStatus as = LoginHandler.AAAStatus.Err;
			as = LoginHandler.doBackgroundLogin(context);
			// For example, NG becomes 2, which onPostExecute turns into authFail; these numbers
			// must stay in step with the switch below.
			switch (as) {
			case OK:// 成功
				status = 1;
				break;
			case NG:
				status = 2;
				break;
			case Err:
				status = 3;
				break;
			case FREEZE:
				status = 4;
				break;
			case SHOW_OTP:
				status = 5;
				break;
			case OTP_LOCK:
				status = 6;
				break;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return status;
	}

	protected void onPostExecute(Integer result) {
		publishProgress(100);

		// The listener is assigned in the constructor and must be non-null here, because every
		// branch calls it.
		switch (result) {

		case 1:
			listener.taskSuccess(TAG, null);
			break;
		case 3:
			listener.connectError(TAG);
			break;
		case 2:
			listener.authFail(TAG, null);
			break;
		case 4:
			listener.accountFreeze(TAG);
			break;
		case 5:
			listener.accountOTP(TAG);
			break;
		case 6:
			listener.accountOTPLock(TAG);
			break;
		default:
			listener.taskFail(TAG);
		}


	}
}
