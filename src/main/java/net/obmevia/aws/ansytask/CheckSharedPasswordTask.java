/*
 * Asks the server whether a shared link is password-protected and passes the answer to overridable
 * hooks. doInBackground decodes the share code to find its area, looks up that area's API config,
 * requesting an area token once if none is stored, and sends a CheckPasswordHelper request. The
 * result code is 1 for protected, 0 for not protected, -10 for no connection or no config, and -1
 * on errors. onPostExecute calls havePwdProtected for 1 or 0; for any other code it shows a toast
 * and calls checkFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.CheckPasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.CheckPasswordHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.ShareCollection;

public class CheckSharedPasswordTask extends AsyncTask<Void, Integer, Integer> {
	ApiConfig apicfg;
	android.app.ProgressDialog _mdialog;
	Context ctx;
	AsyncTask task = this;
	private String suri;

	public CheckSharedPasswordTask(Context ctx, String suri) {
		this.ctx = ctx;
		this.suri = suri;
		task = this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// API errors, a non-zero status and any other throwable set the result to -1, which
		// reads as a failed check.
		int rtn = 0;
		publishProgress(0);
		try {
			try {
				if (AWSMemo.haveInternet()) {
					ShareCollection sc = new ShareCollection();
					// The share code must be processed before getArea reads the area from it.
					sc.setShareCode65(suri);
					sc.processShareCode();
					apicfg = AWSMemo.getApiCfg(String.valueOf(sc.getArea()));
					if (apicfg == null) {
						// With no stored config for the area, a token is requested and the lookup
						// is retried once; a status other than OK leaves apicfg null and the
						// result -10.
						LoginHandler.AAAStatus as = AWSMemo.requestAreaToken(String.valueOf(sc
								.getArea()));
						if (as == LoginHandler.AAAStatus.OK)
							apicfg = AWSMemo.getApiCfg(String.valueOf(sc.getArea()));
					}
					if (apicfg != null) {
						CheckPasswordHelper helper = new CheckPasswordHelper(
								apicfg.token, apicfg.userid, suri);
						CheckPasswordResponse response = (CheckPasswordResponse) helper
								.process(apicfg);
						// A non-zero status counts as a failure (-1), not as "no password".
						if (response.getStatus() == 0) {
							if (response.getIfpasswd())
								rtn = 1;
							else
								rtn = 0;
						} else
							rtn = -1;
					} else
						rtn = -10;
				} else
					rtn = -10;
			} catch (APIException ex) {
				rtn = -1;
				Log.d(getClass().getName(), ex.getMessage());
			}
		} catch (Throwable t) {
			rtn = -1;
		} finally {
			// Runs on every path, including thrown errors, so the dialog opened by progress 0 is
			// closed.
			publishProgress(100);
		}

		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Dismisses the dialog if it was shown, ignoring any exception from dismiss.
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
		// The user can cancel the dialog, but its listener is empty, so cancelling only closes the
		// dialog and the check keeps running.
		if (values[0] == 0)
			_mdialog = android.app.ProgressDialog.show(ctx,
					ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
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
			havePwdProtected(true);
		} else if (rtn == 0) {
			havePwdProtected(false);
		} else if (rtn == -10) {
			// -10 gets a no-server message, distinct from the generic failure toast used for -1.
			Toast.makeText(ctx.getApplicationContext(),
					R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();

			checkFail();
		} else {
			Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg,
					Toast.LENGTH_LONG).show();

			checkFail();
		}
	}

	/**
	 * Empty hooks, protected so a subclass can react to the result; checkFail is called after the
	 * toast in both failure cases.
	 */
	protected void havePwdProtected(boolean ifpwd) {
	}
	
	protected void checkFail() {
	}
}
