/*
 * Logs a user in on a background thread and turns the resulting AAAStatus into UI, either a dialog
 * for each failure state or a BindDownloadServiceTask on success. The constructors store the
 * credentials and copy isRemember into AWSMemo.isRememberLogin at once, before any result is
 * known. doInBackground clears the stored API config preferences, builds a fresh ApiConfig with a
 * chosen gateway, and calls LoginHandler.doLogin only when AWSMemo.haveInternet() holds, returning
 * Err otherwise. publishProgress(0) shows a cancelable progress dialog and other values dismiss
 * it. Protected hooks such as loginFail, connectFail, goCaptcha and successLogin let subclasses
 * replace the follow-up steps.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.LoginHandler.AAAStatus;

public class LoginTask extends AsyncTask<Void, Integer, AAAStatus> {

	String uid;
	String pwd;
	/**
	 * Non-null only when the first captcha vararg is non-blank; when null, doLogin is called
	 * through the overload without a captcha.
	 */
	String captcha;
	/**
	 * Set only by the first constructor; the second leaves it null when passed to doLogin.
	 */
	String hashedPwd;
	boolean isRemember = false;
	ProgressDialog _mdialog;
	Context ctx;
	/**
	 * All dialogs in this task are built on this wrapper, so they use Theme_Sherlock_Dialog rather
	 * than the caller's theme.
	 */
	ContextThemeWrapper ctw;
	public AsyncTask task = this;
	String TAG = "LoginTask";
	/**
	 * Handed on to BindDownloadServiceTask after a successful login; it may be null.
	 */
	Intent startIntent = null;
	// user-defined service gateway, used instead of the static one when set
	public String userDefineServiceGateway = null;
	ApiConfig apicfg;

	public LoginTask(Context ctx, String uid, String orgPwd,String hashedPwd,boolean isRemember ,Intent startIntent,
			String... captcha) {
		this.ctx = ctx;
		this.task = this;
		this.uid = uid;
		this.pwd = orgPwd;
		this.hashedPwd = hashedPwd;
		this.isRemember = isRemember;
		AWSMemo.isRememberLogin = this.isRemember;
		this.startIntent = startIntent;
		// The value is trimmed before storing, so " ab " becomes "ab", while "  " leaves captcha
		// null.
		if (captcha != null && captcha.length > 0 && captcha[0] != null
				&& captcha[0].trim().length() > 0)
			this.captcha = captcha[0].trim();
		ctw = new ContextThemeWrapper(ctx, R.style.Theme_Sherlock_Dialog);
	}
	
	public LoginTask(Context ctx, String uid, String orgPwd,boolean isRemember ,Intent startIntent,
			String... captcha) {
		this.ctx = ctx;
		this.task = this;
		this.uid = uid;
		this.pwd = orgPwd;
		this.isRemember = isRemember;
		AWSMemo.isRememberLogin = this.isRemember;
		this.startIntent = startIntent;
		if (captcha != null && captcha.length > 0 && captcha[0] != null
				&& captcha[0].trim().length() > 0)
			this.captcha = captcha[0].trim();
		ctw = new ContextThemeWrapper(ctx, R.style.Theme_Sherlock_Dialog);
	}

	@Override
	protected AAAStatus doInBackground(Void... arg0) {
		// Login Here
		publishProgress(0);
		
		// Stored API settings are cleared before every attempt, so a failed login still loses the
		// earlier configuration.
		AWSMemo.clearApiCfgPreferences();
		
		apicfg = new ApiConfig();
		// A user gateway wins only if its trimmed length exceeds 1, but it is stored untrimmed; a
		// one-character value such as "x" falls back to the static resource, and if that is also
		// too short, ApiConfig keeps its own default.
		if (userDefineServiceGateway != null
				&& userDefineServiceGateway.trim().length() > 1)
			apicfg.ServiceGateway = userDefineServiceGateway;
		else {
			if ((this.ctx.getResources().getString(R.string.staticServiceGateway)
					.trim()).length() > 1)
				apicfg.ServiceGateway = this.ctx.getResources()
						.getString(R.string.staticServiceGateway).trim();
		}
		// If doLogin throws, the exception is only logged and the task returns Err.
		AAAStatus as = AAAStatus.Err;
		try {
				if(AWSMemo.haveInternet()){
					if(captcha != null)
						as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd, isRemember, apicfg, captcha);
					else
						as = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd, isRemember, apicfg);
				}else
					as = AAAStatus.Err;

			switch (as) {
			case GO_CAPTCHA:
				as.setCaptchaUri(as.getCaptchaUri());
				break;
			case NG:
				break;
			case FREEZE:
				break;
			case Err:
				break;
			case OK:
				break;
			case SHOW_OTP:
				break;
			case OTP_LOCK:
				break;
			case OTP_NG:
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return as;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null) {
			try {
				_mdialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 0) {
			try {
				if (_mdialog != null)
					_mdialog.dismiss();
				// Any earlier dialog is dismissed first so repeated progress updates never stack
				// two dialogs.
				_mdialog = ProgressDialog.show(ctw,
						ctx.getString(R.string.app_name),
						ctx.getString(R.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								LoginTask.this.task.cancel(true);
							}
						});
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
	protected void onPostExecute(AAAStatus result) {
		// Stays 100 for every failure branch so the progress dialog is dismissed; OK sets 0
		// instead, which opens a new progress dialog while BindDownloadServiceTask runs.
		int progress = 100;
		switch (result) {
		case NG:
			// LoginFail
			new AlertDialog.Builder(ctw)
					.setMessage(
							R.string.dialog_login_fail_empty_title)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									loginFail();
								}
							}).show();
			break;
		case FREEZE:
			new AlertDialog.Builder(ctw)
			.setTitle(R.string.dialog_warning)
			.setMessage(R.string.dialog_acc_freeze)
			.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					AWSMemo.goHome(ctx);
					((Activity) ctx).finish();
				}
			}).show();
			break;
		case GO_CAPTCHA:
			goCaptcha(result.getCaptchaUri());
			break;
		case Err:
			new AlertDialog.Builder(ctw)
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									connectFail();
								}
							}).show();
			break;
		case OK:
			// Clears the logged-out flag before the success hook runs.
			AWSMemo.logoutflg = false;
			Log.d("Login", "onSuccess");
			progress = 0;
			successLogin();
			break;
		case SHOW_OTP:
			goOtp();
			break;
		case OTP_LOCK:
			otpLock();
			break;
		case OTP_NG:
			otpNg();
			break;
		case WAIT_FOR_EMAIL_COMFIRM:
			new AlertDialog.Builder(ctw)
			.setTitle(R.string.Form_not_activate_WebStorage_ID_title)
			.setMessage(R.string.Form_not_activate_WebStorage_ID)
			.setPositiveButton(
					R.string.Btn_send_verification_mail_again,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,int which) {
							onResendConfirmMail();
						}
					}).setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,int which) {
						}
					}).show();
			break;
		// Catches any status not handled above and shows the server-unavailable message with a
		// button that does nothing.
		default:
			new AlertDialog.Builder(ctw)
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		}
		publishProgress(progress);
	}

	/**
	 * Called from the NG dialog's button; it finishes the calling screen, so ctx must be an
	 * Activity.
	 */
	protected void loginFail(){
		((Activity)ctx).finish();
	}
	
	/**
	 * Hook run after the server-unavailable dialog is acknowledged; empty here, so subclasses can
	 * add a retry or similar step.
	 */
	protected void connectFail() {

	}
	
	/**
	 * The false flag and startIntent are passed straight to BindDownloadServiceTask.
	 */
	protected void successLogin(){
		// Do Login success Task
		new BindDownloadServiceTask(ctx,startIntent,false).execute((Void) null);
	}

	/**
	 * Empty hook; a subclass must override it to show the captcha given by the URI returned from
	 * doLogin.
	 */
	protected void goCaptcha(String captchaUri) {
	}

	protected void onResendConfirmMail() {

	}

	/**
	 * Shows the same no-mobile-support warning as goOtp and otpNg, so all three OTP states look
	 * alike to the user.
	 */
	protected void otpLock() {
		new AlertDialog.Builder(ctw)
				.setTitle(R.string.dialog_warning)
				.setMessage(R.string.OTP_nomobilesupport)
				.setPositiveButton(R.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Shown for SHOW_OTP; the dialog only informs the user and leads to no OTP entry.
	 */
	protected void goOtp() {
		new AlertDialog.Builder(ctw)
				.setTitle(R.string.dialog_warning)
				.setMessage(R.string.OTP_nomobilesupport)
				.setPositiveButton(R.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	
	/**
	 * Shown for OTP_NG; subclasses can override it to add retry handling.
	 */
	protected void otpNg() {
		new AlertDialog.Builder(ctw)
				.setTitle(R.string.dialog_warning)
				.setMessage(R.string.OTP_nomobilesupport)
				.setPositiveButton(R.string.app_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
