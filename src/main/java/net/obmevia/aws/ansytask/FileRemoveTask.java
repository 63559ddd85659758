/*
 * Deletes entries, either by dropping a pending upload-queue row locally or by asking the server
 * through FileRemoveHelper, and keeps the app's memoList and the adapter's list in step. The
 * string constructor passes ids as given and leaves position at -1. The position constructor reads
 * the FsInfo at that adapter row and takes its id. After a server success, doInBackground maps the
 * row to a memoList index by skipping date separators, and onPostExecute removes the row from the
 * adapter. Results are 1 for success, 0 for a server or API failure and -10 for no connection.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileRemoveHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class FileRemoveTask extends AsyncTask<Void, Integer, Integer> {
    Context ctx;
    AsyncTask task = this;
    String files;
    ApiConfig apicfg;
    BaseAdapter ba;
    ProgressDialog _mdialog;
    /**
     * -1 marks the string constructor; onPostExecute then neither updates the adapter nor calls
     * onFinish.
     */
    int position = -1;
    FsInfo br;

    public FileRemoveTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, String files) {
    	this.apicfg = apicfg;
    	this.files = files;
    	this.ctx = ctx;
    	this.ba = ba;

    	task = this;
    }
    
    public FileRemoveTask(Context ctx, ApiConfig apicfg, FsInfoArrayAdapter ba, int position) {
    	this.apicfg = apicfg;
    	this.position = position;
    	// Throws IndexOutOfBoundsException if position is outside the adapter list.
    	br = ba.list.get(position);
    	files = br.id;
    	this.ctx = ctx;
    	this.ba = ba;

    	task = this;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
    	int rtn = 0;

    	// Only the position constructor sets br, so string-built tasks always go to the server.
    	if(files!=null && br!=null && br.isUploadQItem) {
    		// The id is negated before the local delete, so id "-7" removes upload row 7; no
    		// dialog or network call is involved.
    		long id = Long.valueOf(br.id) * -1 ;
    		UploadQueueHelper.removeUploadItem(ctx, id);
    		rtn = 1;

    	} else {
	    	publishProgress(new Integer[]{0});

	    	FileRemoveHelper rmHelper = new FileRemoveHelper(files, false);
	    	try {
	    		if(AWSMemo.haveInternet()) {
	    			FileRemoveResponse rmResponse = (FileRemoveResponse) rmHelper.process(apicfg);
	    			
	    			if(rmResponse.getStatus() == 0) {
	        			int appCnt = 0;
	        			// 算出真實index
				        AWSMemo app = ((AWSMemo) ctx.getApplicationContext());
                        int[] dateSeparateIdx = app.dateSeparateIdx;
                        // Counts separator rows at or before the shifted position, assuming
                        // ascending indexes. With separators [0, 5] and position 3, index 0 raises
                        // appCnt to 1, then 4 < 5 stops the loop, giving index 4. Negative entries
                        // are skipped.
                        for(int i=0;i<dateSeparateIdx.length;i++){
                            if(dateSeparateIdx[i]>=0 && (position+appCnt)>=dateSeparateIdx[i]){
                            	appCnt++;
                            }else if((position+appCnt)<dateSeparateIdx[i]){
                                break;
                            }
                        }
		        		
		        		// Position -1 from the string constructor leaves memoList untouched, and so does
		        		// an adapter showing memoList itself: onPostExecute removes that row.
		        		if(position>=0 && (position+appCnt) < app.memoList.size() && app.memoList != ((FsInfoArrayAdapter) ba).list)
		        			app.memoList.remove(position+appCnt);
		        		
	        			rtn = 1;
	    			}else {
	    				rtn = 0;
	    			}
	    		}else {
	    			rtn = -10;
	    		}
	    		
	    	} catch (APIException e) {
	    		// API errors are only logged, so rtn stays 0 and the "fail..." toast follows.
	    		Log.d(this.getClass().getName(), e.getMessage());
	    	} finally {
	    		// Closes the dialog on every server path; the upload-queue branch never opens one.
	    		publishProgress(new Integer[]{100});
	    	}
	    	
    	}

    	return rtn;
    }

    /**
     * Empty hook called after a successful removal, but only for tasks built with a position.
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
	    	// Cancelling the dialog only hides it; the removal keeps running.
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
    		if(position>=0){
	    		((FsInfoArrayAdapter) ba).list.remove(br);
	            ba.notifyDataSetChanged();
	            onFinish();
    		}
    	}else if(result.intValue() == -10) {
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
    	}else {
    		Toast.makeText(ctx.getApplicationContext(), "fail...", Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Same executor choice as DownloadAndOpenTask.execute: the thread pool when API_LEVEL_11 is
     * set, otherwise the default execute.
     */
    public void execute(){
    	if (AWSBaseAsynTask.API_LEVEL_11){
    		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    	}else{
    		super.execute((Void) null);
    	}
    }
}
