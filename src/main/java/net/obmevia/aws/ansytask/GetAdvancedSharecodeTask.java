/*
 * Fetches the advanced share code of a file or folder, creating share settings first when the
 * server answers with status 219 or 218. In that case doInBackground runs the set API with default
 * settings, calls get again and then requests the folder change sequence. The outcome is an
 * integer (1 success, 0 other API error, -1 or -2 failure) that onPostExecute sends to the
 * listener or to onSuccess. The api config, response, error text and listener are fields inherited
 * from AWSBaseAsynTask and are shared by these steps.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderGetChangeSeqHelper;
import net.obmevia.aws.api.helper.GetAdvancedSharecodeHelper;
import net.obmevia.aws.api.helper.SetAdvancedSharecodeHelper;
import net.obmevia.aws.vo.AdvancedShareVo;

public class GetAdvancedSharecodeTask extends AWSBaseAsynTask {
	public static final String TAG = "GetAdvancedSharecodeTask";
	private boolean isFolder;
	private String entryId;
	/**
	 * With this constructor there is no listener, so success goes to onSuccess and a 0 result
	 * reports nothing.
	 */
	public GetAdvancedSharecodeTask(Context context, ApiConfig apicfg,
			boolean isFolder, String entryId) {
		super(context, apicfg);
		this.isFolder = isFolder;
		this.entryId = entryId;
	}

	public GetAdvancedSharecodeTask(Context context, ApiConfig apicfg,
			boolean isFolder, String entryId, AsynTaskListener listener) {
		super(context, apicfg);
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		publishProgress(0);
		GetAdvancedSharecodeHelper helper = new GetAdvancedSharecodeHelper(isFolder,entryId);
		try {
			try {
				// The config passed to the constructor is replaced here, and doSetShareAction
				// later reuses this field.
				apicfg = AWSMemo.getApiCfg("0");
				GetAdvancedSharecodeResponse response = (GetAdvancedSharecodeResponse)helper.process(apicfg);
				if (response == null){
					error = context.getString(R.string.dialog_na_server) + "\rresponse is null";
					Log.e(TAG, "Response null!!!");
					rtn = -1;
				}else if (response.getStatus() == 0) {
					this.response = response;
					rtn = 1;
				} else {
					error = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
					rtn = -2;
				}
			}
			catch (APIException e) {
				// The error text is set before any retry and is kept even if the retry succeeds.
				error = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.status;
				errorStatus = e.status;
				// invoke set API and then invoke getShare again
				if (e.status == 219 || e.status == 218){
					SetAdvancedShareCodeResponse setResponse = (SetAdvancedShareCodeResponse) doSetShareAction();
					if (setResponse == null || setResponse.getStatus() != 0){
						rtn = -1;
						// Returns straight from the try block; the finally block still publishes
						// 100 and closes the dialog.
						return rtn;
					}
					GetAdvancedSharecodeResponse getResponse = (GetAdvancedSharecodeResponse) doGetShareAction();
					if (getResponse == null){
						error = context.getString(R.string.dialog_na_server) + "\rresponse is null";
						Log.e(TAG, "Response null!!!");
						rtn = -1;
					}else if (getResponse.getStatus() == 0) {
						this.response = getResponse;
						rtn = 1;
					} else {
						error = context.getString(R.string.dialog_na_server) + "\rstatus:" + getResponse.getStatus();
						rtn = -2;
					}
					
					// Runs after rtn is set, so if this call throws, the outer handler keeps the
					// result already chosen. Its response is not read.
					FolderGetChangeSeqHelper changeHelper = new FolderGetChangeSeqHelper(entryId);
					changeHelper.process(apicfg);
				}
			}
		} catch (Throwable e) {
			// any other failure keeps the current result
		} finally {
			publishProgress(100);
		}
		
		return rtn;
	}
	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			if (listener == null)
				onSuccess();
			else
				listener.taskSuccess("GetAdvancedSharecodeTask", response);
		} else if (result == 0) {
			if (listener != null)
				listener.taskOtherProblem("GetAdvancedSharecodeTask", null);
		} else {
			Toast.makeText(context.getApplicationContext(),
					R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			if (listener != null)
				listener.taskFail("GetAdvancedSharecodeTask");
		}
		
	}

	private ApiResponse doGetShareAction() throws APIException {
		GetAdvancedSharecodeHelper helper = new GetAdvancedSharecodeHelper(isFolder,entryId);			
		apicfg = AWSMemo.getApiCfg("0");
		return helper.process(apicfg);
	}
	
	private ApiResponse doSetShareAction() throws APIException {
		// Default share: nothing cleared, no password, a validity of "168", not groupware, no
		// target user, and a folder quota of -999.
		AdvancedShareVo avo = new AdvancedShareVo(isFolder, entryId, 
				false, false, false, null, 
				Integer.toString(168),
				false, null, 
				-999L); 
		SetAdvancedSharecodeHelper setHelper = new SetAdvancedSharecodeHelper(avo.isFolder(), avo.getEntryId(),
				avo.isClearShare(), avo.isClearPassword(), avo.isClearValidityDuration(), avo.getPassword(), avo.getValidityDuration(),
				avo.isGroupWare(), avo.getShareForUserId(), avo.getFolderQuota());
		return setHelper.process(apicfg);
	}
}
