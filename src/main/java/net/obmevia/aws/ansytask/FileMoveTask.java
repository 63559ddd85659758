/*
 * Asks the server, through FileMoveHelper, to move the entries named in files into parent, with a
 * progress dialog shown while the call runs. doInBackground publishes 0 to open the dialog and 100
 * from its finally block to close it. It returns 1 when the response status is 0 or 214, -10
 * without a connection, and 0 otherwise, including after any exception. onPostExecute calls the
 * empty onFinish hook on success and shows a toast for the other results.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileMoveHelper;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class FileMoveTask extends AsyncTask<Void, Integer, Integer> {
    Context ctx;
    AsyncTask task = this;
    String files;
    public String parent;
    ApiConfig apicfg;
    BaseAdapter ba;
    ProgressDialog _mdialog;

    public FileMoveTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, String files, String parent) {
    	this.apicfg = apicfg;
    	this.files = files;
    	this.parent = parent;
    	this.ctx = ctx;
    	this.ba = ba;

    	task = this;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
    	int rtn = 0;

    	publishProgress(new Integer[]{0});

    	FileMoveHelper mvHelper = new FileMoveHelper(files, parent);
    	try {
    		try {
    			if(AWSMemo.haveInternet()) {
    				FileMoveResponse mvResponse = (FileMoveResponse) mvHelper.process(apicfg);
    				// Status 214 counts as success alongside 0.
    				if(mvResponse.getStatus() == 0 || mvResponse.getStatus() == 214)
    					rtn = 1;
    				else
    					rtn = 0;
    			}else {
    				rtn = -10;
    			}
    		} catch (APIException e) {
    			// API errors are only logged, so rtn stays 0 and the generic failure toast
    			// follows.
    			Log.d(this.getClass().getName(), e.getMessage());
    		}
    	} catch (Throwable e) {
    		// any other failure keeps the current result
    	} finally {
    		// Runs on every path, so the dialog opened by the 0 update is always dismissed.
    		publishProgress(new Integer[]{100});
    	}
    	
    	return rtn;
    }

    /**
     * Empty hook run on the UI thread after a successful move.
     */
    protected void onFinish(){}

    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	if(_mdialog!=null) {
    		if(_mdialog!=null) {
    			try {
					_mdialog.dismiss();
				}catch (Exception e) {}
    		}
    	}
    }

    @Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values[0]==0){
	    	// The dialog can be cancelled, but its listener does nothing, so cancelling only hides
	    	// it while the request continues.
	    	_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			    }
			});
		}else{
			if(_mdialog!=null) {
				try {
					_mdialog.dismiss();
				}catch(Exception e) {}
			}
		}
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
    	if(result.intValue() == 1) {
    		onFinish();
    	} else if(result.intValue() == -10) {
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
    	} else {
    		Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
    	}
    }
}
