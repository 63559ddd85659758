/*
 * Creates a folder named newName under parent on the server in the background, then refreshes the
 * list adapter on success or shows a failure toast. When no attribute string is supplied,
 * doInBackground builds one from an Attribute stamped with the current time in seconds and machine
 * name "android", then URL-encodes its XML. FolderCreateHelper sends the request with the given
 * ApiConfig. A server status of 0 becomes 1, and every other outcome leaves 0. publishProgress(0)
 * and publishProgress(100) open and close the progress dialog around the request, and
 * onPostExecute picks between createSuccess and the toast.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.R;

import java.net.URLEncoder;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class CreateFolderTask extends AsyncTask<Void, Integer, Integer> {
    AsyncTask task = this;
    ApiConfig apicfg;
    FsInfoArrayAdapter ba;
    Context ctx;
    String parent;
    String attr;
    String newName;
    ProgressDialog _mdialog;
    public CreateFolderTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, String  parent, String attr, String newName) {
        this.apicfg = apicfg;
        this.ctx = ctx;
        this.ba = ba;
        this.parent = parent;
        this.attr = attr;
        this.newName = newName;
        this.task = this;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        // A null name returns 0 without a dialog, so onPostExecute shows the failure toast.
        if(newName == null) return 0;
        publishProgress(0);
        if(attr == null) {
            Attribute att = new Attribute(); 
            // Milliseconds are divided down to whole seconds, e.g. 12345678 ms becomes "12345".
            // The same value is used for all three timestamps.
            String nowt = String.valueOf((new Date()).getTime() / 1000);
            att.setCreationtime(nowt);
            att.setLastaccesstime(nowt);
            att.setLastwritetime(nowt);
            att.setxMachinename("android");
            // The one-argument URLEncoder.encode uses the platform default charset. The encoded
            // value is stored back in attr, so it is only built once per task.
            attr = URLEncoder.encode(att.toXml());
        }        
        
        FolderCreateHelper helper = new FolderCreateHelper(parent,newName,attr,false);     
        int status = 0;
        
        FolderCreateResponse resp;
        try {
            try {
                resp = (FolderCreateResponse) helper.process(apicfg);
                if(resp.getStatus() == 0) {
                    status = 1;
                }
            } catch (APIException e) {
                Log.d(this.getClass().getName(), e.getMessage());
            }
        } catch (Throwable e) {
            // any other failure keeps the status reached so far
        } finally {
            // Dismisses the dialog whether the request succeeded, failed or threw.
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
        // Value 0 shows the cancelable "connecting" dialog. Any other value closes it.
        if(values[0] == 0) {
            _mdialog = ProgressDialog.show(ctx, 
                    ctx.getString(R.string.app_name), 
                    ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
                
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
        // Only status 1 counts as success. Value 0, from a null name, an API error or a nonzero
        // server status, shows fail_msg.
        if(status == 1) {
           createSuccess();
        } else {
            Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg,
                Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Only tells the adapter to redraw. No new item is added to the adapter here, so any list
     * update must already be reflected in its data.
     */
    protected void createSuccess() {
        ba.notifyDataSetChanged();
    }
}
