/*
 * Checks a password for a shared folder or file entry on the server in the background, with a
 * progress dialog shown meanwhile, and passes the outcome to compareSattus on the UI thread.
 * doInBackground looks up the API configuration for the area and builds a ComparePasswordHelper
 * from its token and user id, a folder flag, the entry id and the password. The response is mapped
 * to a status: 1 when the server status is 0, the exception's own status on an APIException, and 0
 * otherwise. publishProgress(0) opens the dialog and publishProgress(100) closes it. compareSattus
 * is empty here, so the result only takes effect where it is overridden.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ComparePasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ComparePasswordHelper;
import net.obmevia.aws.handler.entity.FsInfo;

public class CompareSharePwdTask extends AsyncTask<Void, Integer, Integer> {
    AsyncTask  task = this;
    long entryId = -999;
    FsInfo.EntryType entryType = FsInfo.EntryType.Folder;
    int area = -1;
    String pwd;
    Context ctx;
    ApiConfig apicfg;
    ProgressDialog _mdialog;
    public CompareSharePwdTask(Context ctx, long entryid, FsInfo.EntryType entrytype, int area, String psw) {
        this.entryId = entryid;
        this.entryType = entrytype;
        this.ctx = ctx;
        this.area = area;
        task = this;
        this.pwd = psw;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A null password returns 0 at once, before any dialog appears or any request is made.
        if (pwd == null) {
            return 0;
        }
        int status = 0;
        // Runs onProgressUpdate on the UI thread to show the dialog before the network call
        // starts.
        publishProgress(0);
        try {
            try {
                // The configuration is keyed by the area number as a string. When none is found,
                // no request is made and status stays 0.
                apicfg = AWSMemo.getApiCfg(String.valueOf(this.area));
                if (null != apicfg) {
                    ComparePasswordHelper comparePwdhelper = new ComparePasswordHelper(apicfg.token,
                        apicfg.userid,
                        this.entryType == FsInfo.EntryType.Folder,
                        this.entryId,
                        this.pwd);
                    
                    ComparePasswordResponse resp = (ComparePasswordResponse) comparePwdhelper.process(apicfg);
                    if (resp.getStatus() == 0) {
                        status = 1;
                    }
                }
                
            } catch (APIException e) {
                Log.d(this.getClass().getName(), e.getMessage());
                // The server's error status is passed through, so the caller can tell an API error
                // apart from a plain mismatch (0).
                status = e.status;
            }
        } catch (Throwable e) {
            // any other failure keeps the status reached so far
        } finally {
            // Runs on every path out of the try, so the dialog is dismissed even when a throwable
            // was swallowed.
            publishProgress(100);
        }

        return status;
    }  
    
    @Override
    protected void onCancelled() {
        super.onCancelled();        
        if(_mdialog != null) {
            if(_mdialog != null) {
                try {
                    _mdialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }
    }    
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Value 0 opens an indeterminate, cancelable dialog. Any other value dismisses it.
        if(values[0] == 0) {
            _mdialog = ProgressDialog.show(ctx, 
                    ctx.getString(R.string.app_name), 
                    ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
        
                        // Cancelling the dialog only closes it. The background request keeps
                        // running and onPostExecute still fires.
                        @Override
                        public void onCancel(DialogInterface arg0) {

                        }
                    });
        } else {
            if(_mdialog != null) {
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
    protected void onPostExecute(Integer status) {
        this.compareSattus(status);
    }
    
    protected void compareSattus(int status) {        

    }    
    
}
