/*
 * Requests a share code for an entry, turns the returned URI into a share link and starts an
 * ACTION_SEND activity carrying it as text. doInBackground reloads the API settings stored under
 * key "0", returns 1 only when the server answers with status 0, and keeps the URI in shareUri.
 * onPostExecute then marks the adapter entry public, rewrites the link and sends it, or shows a
 * failure toast. A dialog shown at progress 0 and closed at 100 lets the user cancel the task.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetShareCodeHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class GetShareCodeTask extends AsyncTask<Void, Integer, Integer>{

	AsyncTask task = this;
	
	Context ctx;
	
	String error = null;
	
	ApiConfig apicfg;
	
	FsInfoArrayAdapter fsInfoAdapter = null;
	
	int position = -1;
	
	String entryid;
	
	String entrytype;
	
	/**
	 * Filled by doInBackground from the server response and rewritten by onPostExecute into the
	 * link that is sent.
	 */
	public String shareUri;
	
	Intent sendIntent;
	
	ProgressDialog _mdialog;
	
	public GetShareCodeTask(Context ctx,ApiConfig apicfg,String entrytype,String entryid)
	{
		this.apicfg = apicfg;
		this.ctx = ctx;
		task = this;
		this.entryid = entryid;
		this.entrytype = entrytype;
	}
	
	public GetShareCodeTask(Context ctx,ApiConfig apicfg,String entrytype,String entryid,Intent sendIntent)
	{
		this.apicfg = apicfg;
		this.ctx = ctx;
		task = this;
		this.entryid = entryid;
		this.entrytype = entrytype;
		this.sendIntent = sendIntent;

	}
	
	/**
	 * Reads the entry from the adapter's list at once, so position must be valid when the task is
	 * built; isSharing uses the same position again.
	 */
	public GetShareCodeTask(Context ctx,ApiConfig apicfg,FsInfoArrayAdapter fsInfoAdapter,int position)
	{
		this.apicfg = apicfg;
		this.ctx = ctx;
		task = this;
		this.fsInfoAdapter = fsInfoAdapter;
		this.position = position;

		FsInfo fi = fsInfoAdapter.list.get(position);
		entryid = fi.id;
		entrytype = fi.entryType.getString();
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		
		publishProgress(0);
		
		// The helper's first argument inverts entrytype: "1" gives "0", and any other value, null
		// included, gives "1".
		GetShareCodeHelper helper = new GetShareCodeHelper(("1".equals(entrytype)?"0":"1"), entryid, true);

		try{
			
			// The ApiConfig passed to the constructor is replaced here by the stored one, which
			// onPostExecute later uses for the user id.
			apicfg = AWSMemo.getApiCfg("0");
			
			GetShareCodeResponse response = (GetShareCodeResponse) helper.process(apicfg);
			
			if(response == null)
			{
				error = ctx.getString(R.string.dialog_na_server)+"\rresponse is null";
			}
			else
			{
				if(response.getStatus() == 0)
				{
					shareUri = response.getUri();

					// rtn stays 0 on a null response, a non-zero status or any exception; error
					// then holds the reason, except for non-API exceptions, where it stays null.
					rtn = 1;
					
				}
				else
				{
					error = ctx.getString(R.string.dialog_na_server)+"\rstatus:"+response.getStatus();
				}
			}
		}
		catch (APIException e) {
			
			error = ctx.getString(R.string.dialog_na_server)+"\r"+e.getMessage();
		} 
		catch (Throwable e) {
		}
		
		publishProgress(100);
		
		return rtn;
		
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if(_mdialog!=null && _mdialog!=null){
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
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								task.cancel(true);
								
							}
						});
			} catch (Exception e) {
			}
		} else {
			if(_mdialog !=null)
			{
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}	
			}
			
		}
		
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		
		if(result  == 1)
		{
			isSharing();
			
			
			
			// The share code is the trimmed text after the last "/": a URI ending in "/s/abc12 "
			// yields "abc12".
			int shareCodeIdx = shareUri.lastIndexOf("/");
			String shareCode = shareUri.substring(shareCodeIdx+1).trim();

			if(AWSMemo.getApiCfg("0").navigat!=null && AWSMemo.getApiCfg("0").navigat.trim().length()>0)
			{
				
				shareUri = "http://"+AWSMemo.getApiCfg("0").navigat+"/navigate/share/"+ shareCode;
				
			}
			else
			{
				
				if( ctx.getString(R.string.sharelink).trim().length()>0 )
					shareUri = ctx.getString(R.string.sharelink)+shareCode;			
			}
			
			Uri screenshotUri = Uri.parse(shareUri);
			
			String pureTextContent = String.format(ctx.getString(R.string.share_mailbody),apicfg.userid)+" \n"
									+String.format(ctx.getString(R.string.share_mailbody_link),shareUri)+"\n";
			
			if(sendIntent == null)
			{
				sendIntent = new Intent(Intent.ACTION_SEND, screenshotUri);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(ctx.getString(R.string.navigate_share_mailtitle), apicfg.userid));
				// setType clears the data URI set by the constructor, so the link reaches the
				// receiving app only through EXTRA_TEXT.
				sendIntent.setType("text/plain");
				ctx.getPackageManager().queryIntentActivities(sendIntent, 0);
			}

			
			// A caller-supplied intent keeps its own action, subject and type, and only gets this
			// text added.
			sendIntent.putExtra(Intent.EXTRA_TEXT, pureTextContent);
			ctx.startActivity(sendIntent);			
		}
		else
		{
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail,
					Toast.LENGTH_LONG).show();
		}
	}
	
	protected void isSharing()
	{
		// Only tasks built from an adapter mark an entry; ispublic is changed on the list's own
		// object.
		if(fsInfoAdapter!=null && position >=0)
		{
			FsInfo fi = fsInfoAdapter.list.get(position);
			fi.ispublic="1";
		}
	}
	
	public void execute()
	{
		// From API level 11 the default executor runs tasks one at a time, so the thread pool lets
		// this task run alongside others; older levels use plain execute.
		if(AWSBaseAsynTask.API_LEVEL_11)
		{
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);
		}
		else
		{
			super.execute((Void)null);
		}
	}	

}
