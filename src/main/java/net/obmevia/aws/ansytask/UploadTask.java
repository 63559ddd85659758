package net.obmevia.aws.ansytask;

import android.content.Context;
import android.os.AsyncTask;

import com.brireria.memo.AWSMemo;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.model.UploadModel;
import net.obmevia.aws.sqlite.entity.UploadItem;

/**
 * Uploads a single UploadItem in the background.
 */
public class UploadTask extends AsyncTask<Void, Integer, Integer> {
	
	ApiConfig apicfg;
	Context ctx;
	UploadItem ui;
	
	public UploadTask(Context context,ApiConfig apicfg,UploadItem ui){
		this.apicfg=apicfg;
		this.ctx=context;
		this.ui=ui;
		task=this;
	}
	

	
	// Actual upload method, run in the task thread
	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn=0;
		// doInBackground returns 1 only when ui is non-null and itemUpload reports a completed
		// upload. Otherwise 100 is published, which ends the progress shown for 0.
		publishProgress(0);
		if(ui!=null && itemUpload(apicfg,ui, true)){
			rtn=1;
		} else {
			publishProgress(100);
		}
		return rtn;
	}
	
	AsyncTask task=this;
	
	private boolean itemUpload(ApiConfig apicfg,UploadItem ui, boolean isAutoMode) {
		boolean rtnDone = false;
		// The upload runs only with a complete config, a non-negative uploadFolder and a network
		// connection. Otherwise nothing is sent.
		if (apicfg != null && apicfg.userid != null && apicfg.ServiceGateway != null && ui != null
				&& ui.uploadFolder >= 0 && AWSMemo.haveInternet()) {
						UploadModel uploadModel=new UploadModel(ctx,apicfg){
							@Override
							protected  void reportProgress(UploadItem _ui,int progress){
								super.reportProgress(_ui,progress);
								// This is called directly on the upload thread, not through
								// publishProgress.
								UploadTask.this.onProgressUpdate(progress);
							}
							
							@Override
							protected  void successUploadFile(UploadItem _ui){
								super.successUploadFile(_ui);
							}
							
							@Override
							protected  void cancelUploadFile(UploadItem _ui){
								super.cancelUploadFile(_ui);
							}
							
						};
						try {	
							super.onProgressUpdate(0);
							rtnDone = uploadModel.upload(ui, isAutoMode) > 0;
							super.onProgressUpdate(100); //done

						} catch (APIException e) {
							super.onProgressUpdate(100); //done
						}catch(Throwable e){
							// An APIException ends the upload without success; any other Throwable
							// reaches the caller.
							throw e;
						}
			}
		return rtnDone;
	}

}
