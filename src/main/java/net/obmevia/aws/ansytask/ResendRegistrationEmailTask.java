/*
 * Asks the server, on a background thread, to resend the registration email for an email and
 * hashed password, with a progress dialog shown while it runs. The request is sent only when
 * AWSMemo reports internet access, and exceptions are logged, so failures end as the default Err
 * status. onPostExecute closes the dialog and either calls sendSuccess or shows a
 * server-unavailable alert.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.handler.RegisterHandler;

public class ResendRegistrationEmailTask extends AsyncTask<Void, Integer, RegisterHandler.Status> {
	
	String TAG="ResendRegistrationEmailTask";
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task=this;
	String email;
	String hashpwd;
		
	public ResendRegistrationEmailTask(Context ctx,String email,String hashpwd) {
		super();
		this.ctx = ctx;
		this.task = this;
		this.email=email;
		this.hashpwd=hashpwd;
	}

	@Override
	protected RegisterHandler.Status doInBackground(Void... par) {

		publishProgress(0);
		// Saved API config preferences are cleared before the connectivity check, so they are
		// cleared even when the device is offline.
		AWSMemo.clearApiCfgPreferences();
		RegisterHandler.Status status = RegisterHandler.Status.Err;
		try {
			// Without internet the request is skipped and status stays Err, which leads to the
			// alert in onPostExecute.
			if (AWSMemo.haveInternet())
				status=RegisterHandler.doResendRegistrationEmail(ctx,email,hashpwd);
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
			
		return status;
	}
	
	protected void onCancelled(){
		super.onCancelled();
		if (_mdialog!=null){
			if (_mdialog != null) {
				try { _mdialog.dismiss(); } catch (Exception e) {}
			}
		}
	}
	
	protected void onProgressUpdate(Integer... par) {
		super.onProgressUpdate(par);
		if (par[0]==0){
			try{
				_mdialog = ProgressDialog.show(ctx,
				ctx.getString(R.string.app_name),
				ctx.getString(R.string.dialog_conn_svr),
				true,true,new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
						
					}
		        });
			}catch(Exception e){}
		}else{
			if (_mdialog!=null)
				try { _mdialog.dismiss(); } catch (Exception e) {}
		}
	}
	
	protected void onPostExecute(RegisterHandler.Status result) {
		publishProgress(100);
		// Any status other than OK shows the alert, and connectFail runs only after the user taps
		// the continue button.
		switch (result){
			case OK:
				sendSuccess();
			break;
			default:
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.dialog_na_server)
				.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						connectFail();
					}
				}).show();
		}
	}
	
	/**
	 * By default a successful resend sends the user to the login screen through AWSMemo.goLogin.
	 */
	protected void sendSuccess(){
		AWSMemo.goLogin(ctx);
	}	
	protected void connectFail(){
		
	}
}
