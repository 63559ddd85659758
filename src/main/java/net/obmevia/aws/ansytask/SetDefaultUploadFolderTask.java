/*
 * Makes the folder at a given position in a folder list adapter the account's quick-upload folder.
 * The constructor reads the entry at once, so the position must be a valid index into adapter.list
 * when the task is built. doInBackground stores the folder id and name in AWSMemo.accSetting and
 * saves them through AccSettingHelper while a progress dialog is shown. onPostExecute then
 * refreshes the list, or shows a toast on failure.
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
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class SetDefaultUploadFolderTask extends AsyncTask<Void, Integer, Integer> {
	FsInfoArrayAdapter adapter;
	Context ctx;
	ProgressDialog _mdialog;
	ApiConfig apicfg;
	FsInfo fsInfo;
	AsyncTask task = this;
	int position = 0;
    public SetDefaultUploadFolderTask(Context ctx, ApiConfig apicfg,FsInfoArrayAdapter adapter, int position) {
		this.apicfg = apicfg;
		this.position = position;
		fsInfo = adapter.list.get(position);
		this.ctx = ctx;
		this.adapter = adapter;
		this.task = this;
	}
    
    @Override
	protected Integer doInBackground(Void... params) {
    	int rtn = 0;
    	publishProgress(0);
    	try{ 
    		// Called before the fields below are written; a non-numeric fsInfo.id makes parseLong
    		// throw, which is caught and leaves the result at 0.
    		AWSMemo.getAccSetting(apicfg.userid);
    		AWSMemo.accSetting.quickUploadFolder=Long.parseLong(fsInfo.id);
    		AWSMemo.accSetting.quickUploadFolderName=fsInfo.display;
    		AccSettingHelper.updateQuickUploadSetting(ctx, AWSMemo.accSetting);
    		rtn = 1 ;
    	}catch(Exception ex){
  
    	}
    	publishProgress(100);
		return rtn;
	}

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this._mdialog != null) {
            if (this._mdialog != null) {
                try {
                    this._mdialog.dismiss();
                } catch (Exception ex) {
                   
                }
            }
        }
    }
    
    @Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
        // 0 opens the dialog, and its cancel listener does nothing, so cancelling only closes the
        // dialog while the setting is still saved.
        if (values[0] == 0) {
            _mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        } else {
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
	protected void onPostExecute(Integer result) {
		// Redraws the list so the new default folder is shown.
		if (result == 1) {
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(ctx.getApplicationContext(), "fail...", Toast.LENGTH_LONG).show();
		}
	}
}
