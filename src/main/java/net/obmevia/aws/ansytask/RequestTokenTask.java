/*
 * Requests a new API token on a background thread, with a cancelable progress dialog shown while
 * the request runs. doInBackground clears the token on the given ApiConfig, calls
 * LoginHandler.requestToken, and maps OK to 1 and every other status to 0. On the UI thread,
 * onPostExecute first closes the dialog through publishProgress(100), then calls renewTokenSuccess
 * or loginFail, which callers can override.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;

public class RequestTokenTask extends AsyncTask<Void, Integer, Integer> {
	
	String TAG="RequestTokenTask";
	Context ctx;
	ProgressDialog _mdialog;
	AsyncTask task=this;
	ApiConfig apicfg;

	public RequestTokenTask(Context ctx,ApiConfig apicfg) {
		super();
		this.ctx = ctx;
		this.task = this;
		this.apicfg=apicfg;
	}
	
	protected Integer doInBackground(Void... par) {
		publishProgress(0);
		LoginHandler.AAAStatus status=LoginHandler.AAAStatus.Err;
		// Any previous token is cleared before the request is made.
		apicfg.token=null;
		status=LoginHandler.requestToken(apicfg);
		if (status==LoginHandler.AAAStatus.OK){
			return 1;
		}
		
		return 0;
	}

	protected void onCancelled(){
		super.onCancelled();
		if (_mdialog!=null){
			if (_mdialog != null) {
				try { _mdialog.dismiss(); } catch (Exception e) {}
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... par) {
		super.onProgressUpdate(par);
		// A value of 0 opens the dialog and any other value, such as 100 from onPostExecute,
		// closes it; cancelling the dialog does not stop the task.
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
	
	protected void onPostExecute(Integer result) {
		publishProgress(100);
		switch (result){
			case 1:
				// The success hook gets the config from AWSMemo.getApiCfg("0"), not the apicfg
				// field.
				renewTokenSuccess(AWSMemo.getApiCfg("0"));
			break;
			case 0:
			default:
				loginFail();
		}
	}
	
	protected void renewTokenSuccess(ApiConfig apicfg){
	}

	protected void loginFail(){
		Toast.makeText(
				ctx.getApplicationContext(),
				ctx.getString(R.string.dialog_login_fail_empty_title),
				Toast.LENGTH_LONG).show();
	}	
	protected void connectFail(){
	}
	
}
