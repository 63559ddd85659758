/*
 * Renames a file entry on the server in the background, then renames any local offline copy and
 * updates the list row. The constructor captures the entry at the given position and splits its
 * display name. doInBackground turns the API outcome into an integer code, and onPostExecute maps
 * that code to a list refresh or a toast. Progress values 0 and 100, published around the call,
 * open and close a progress dialog on the UI thread.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.brireria.memo.R;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileRenameHelper;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.OfflineItem;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class FileRenameTask extends AsyncTask<Void, Integer, Integer> {

	FsInfo br;
	ApiConfig apicfg = null;
	Context ctx;
	int position = 0;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	String fileExt = null;
	String oldName;
	String newName;
	BaseAdapter ba;
	
	public  FileRenameTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, int position, String newName) {
		super();
		this.apicfg = apicfg;
		this.position = position;
		this.br = ba.list.get(position);
		this.ctx = ctx;
		this.ba = ba;
		this.task = this;
		// Splits at the last dot, so only the final extension is separated: "a.tar.gz" gives
		// fileExt ".gz" and oldName "a.tar". With no dot, the whole name becomes oldName and
		// fileExt is empty.
		int dotPos = br.display.lastIndexOf(".");
		if (dotPos > -1) {
			this.fileExt = br.display.substring(dotPos).trim();
			this.oldName = br.display.substring(0, dotPos);
		} else {
			this.fileExt = "";
			this.oldName = br.display;
		}
		this.newName = newName;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		// A null name returns 0 before any dialog appears, and onPostExecute reports it with the
		// generic server failure toast.
		if (this.newName == null) return rtn;
		publishProgress(0);
		// The encrypted flag is true only for the exact string "1"; null or any other value sends
		// false.
		FileRenameHelper helper = new FileRenameHelper(br.id, (br.isencrypted == null) ? false : (br.isencrypted.equals("1")), false, this.newName, false);
		try {
			try {
				FileRenameResponse response = (FileRenameResponse)helper.process(apicfg);
				if (response.getStatus() == 0) {
					
	        		OfflineItem oi = new OfflineItem();
	        		oi.display = this.newName;
	        		oi.entryId = Long.valueOf(br.id);
	    			oi.mark = br.isStarred? "1":"";
	    			
	    			//Rename local cache if there is one
	        		File offlineFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), br.display);
	        		// The cached copy is looked up by the old display name and moved to the new
	        		// name in the same folder. A failed renameTo is ignored and does not change
	        		// the result.
	        		if (offlineFile.exists())
	        			offlineFile.renameTo(new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), this.newName));
	        		
	        		rtn = 1;
				}
			} catch (APIException e) {
				Log.d(getClass().getName(), e.getMessage());
				rtn = e.status;
			}
		} catch (Throwable e) {
			// any other failure keeps the current result
		} finally {
			publishProgress(100);
		}
		return rtn;
	}
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog == null) return;
		try {
			if (_mdialog != null)
				_mdialog.dismiss();
		} catch (Exception e){}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 0) {
			// The dialog is indeterminate and cancelable, but its cancel listener is empty, so
			// dismissing it by hand does not cancel the task.
			_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name),
					ctx.getString(R.string.dialog_conn_svr), true, true,
					new DialogInterface.OnCancelListener() {
	
						@Override
						public void onCancel(DialogInterface dialog) {
						}

					});	
		} else {
			if (_mdialog != null)
				try {
					_mdialog.dismiss();
				} catch (Exception e){}				
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only 1 changes the list. The API statuses 214 and 60 show their own strings, and any
		// other code, including 0, shows the server failure toast.
		switch(result){
			case 1: //File rename succeed!
				br.display = this.newName;
				ba.notifyDataSetChanged();
				break;
			case 214:
				Toast.makeText(ctx.getApplicationContext(),
						ctx.getString(R.string.cloud_status_219), Toast.LENGTH_LONG).show();
				break;
			case 60:
				Toast.makeText(ctx.getApplicationContext(),
						ctx.getString(R.string.cloud_status_214), Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(ctx.getApplicationContext(),
						R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
				
		}
		
	}	

}
