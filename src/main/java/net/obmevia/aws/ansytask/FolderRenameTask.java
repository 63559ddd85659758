/*
 * Renames a folder entry on the server in the background and, on success, writes the new name into
 * the list row. The constructor captures the entry at the given position. doInBackground returns 1
 * on success, the API status on an API error, or 0 otherwise. onPostExecute maps that code to a
 * refresh plus the renameSuccess hook, or to a toast.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderRenameHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class FolderRenameTask extends AsyncTask<Void, Integer, Integer> {

	FsInfo br;
	ApiConfig apicfg = null;
	Context ctx;
	int position = 0;
	ProgressDialog _mdialog;
	AsyncTask task = this;
	String newName;
	ArrayAdapter ba;
	
	public  FolderRenameTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, int position, String newName) {
		super();
		this.apicfg = apicfg;
		this.position = position;
		this.br = ba.list.get(position);
		this.ctx = ctx;
		this.ba = ba;
		this.task = this;
		this.newName = newName;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		// A null name returns 0 with no dialog and no server call; onPostExecute then shows the
		// server failure toast.
		if (this.newName == null) return rtn;
		publishProgress(0);
		// The encryption flag is true only when isencrypted is exactly "1".
		FolderRenameHelper helper = new FolderRenameHelper(br.id, (br.isencrypted == null) ? false : (br.isencrypted.equals("1")), false, this.newName, false);
		try {
			try {
				FolderRenameResponse response = (FolderRenameResponse)helper.process(apicfg);
				if (response.getStatus() == 0) {
					rtn = 1;
				}
			} catch (APIException e) {
				Log.d(getClass().getName(), e.getMessage());
				// Keeping the API status lets onPostExecute show the message for 214 or 60 instead
				// of the generic one.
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
		// For example, status 214 shows cloud_status_218 and 60 shows cloud_status_214, while 0 or
		// any other code falls to the server failure toast.
		switch(result){
			case 1: //Folder rename succeed!
				br.display = this.newName;
				ba.notifyDataSetChanged();
				renameSuccess();
				break;
			case 214:
				Toast.makeText(ctx.getApplicationContext(),
						ctx.getString(R.string.cloud_status_218), Toast.LENGTH_LONG).show();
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
	
	/**
	 * Empty hook run after the row is updated, for subclasses that need to act on a successful
	 * rename.
	 */
	protected void renameSuccess(){
		
	}

}
