/*
 * Builds the Intent that opens FilePreviewActivity for one file, working off the UI thread while a
 * cancellable progress dialog is shown. When a list and position are given, it also sets the
 * application-wide playIdx, stepping it back against dateSeparateIdx until it lines up with the
 * chosen file in playList. publishProgress(0) shows the dialog and any other value dismisses it,
 * so onPostExecute posts 100 before acting on the result. A result of 1 starts the activity, and
 * other values fall through to the error dialogs keyed by errMsg.
 */
package net.obmevia.aws.ansytask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.present.FilePreviewActivity;

public class GoFilePreviewTask extends AsyncTask<Void, Integer, Integer> {

	FsInfo fi;
	/**
	 * Stays -1 with the short constructor, which makes doInBackground skip the play-index
	 * adjustment.
	 */
	int position = -1;
	ProgressDialog _mdialog;
	Intent intent;
	Bundle bundle;
	ApiConfig apicfg;
	Context ctx;
	/**
	 * The cancel listener on the progress dialog cancels the task through this reference.
	 */
	public AsyncTask task = this;
	private String errMsg;
	List<FsInfo> list;

	public GoFilePreviewTask(Context ctx, ApiConfig apicfg, FsInfo fi,Bundle bundle) {
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.fi = fi;
		// A null bundle is replaced with an empty one, so putIntoBundle always gets an instance to
		// fill.
		if(bundle != null)
			this.bundle = bundle;
		else
			this.bundle = new Bundle();
	}
	
	public GoFilePreviewTask(Context ctx, ApiConfig apicfg, FsInfo fi, Bundle bundle,List<FsInfo> list, int position) {
		this.apicfg = apicfg;
		this.ctx = ctx;
		this.task = this;
		this.fi = fi;
		if(bundle != null)
			this.bundle = bundle;
		else
			this.bundle = new Bundle();
		this.position = position;
		this.list = list;
		
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		// Runs onProgressUpdate on the UI thread, which opens the progress dialog while this
		// method continues.
		publishProgress(0);
		if(list != null && list.size() > 0 && position > -1){
			((AWSMemo)ctx.getApplicationContext()).playIdx = position;
			// Shift the play index back past date separators until it points at the selected file
			for(int i = ((AWSMemo)ctx.getApplicationContext()).dateSeparateIdx.length-1;i >= 0; i--) {
					// Each separator index below playIdx can move playIdx back by at most one. For
					// example, with position 5 and separators {0, 3}, i=1 (3 < 5) drops playIdx to
					// 4 if playList[5] is not fi, and i=0 (0 < 4) drops it to 3 if playList[4] is
					// not fi.
					if(((AWSMemo)ctx.getApplicationContext()).playIdx > 0 && ((AWSMemo)ctx.getApplicationContext()).dateSeparateIdx[i] >= 0 && ((AWSMemo)ctx.getApplicationContext()).dateSeparateIdx[i] < ((AWSMemo)ctx.getApplicationContext()).playIdx){
						// An index past the end of playList is not decremented here; it is clamped
						// to the last entry instead.
						if(((AWSMemo)ctx.getApplicationContext()).playIdx < ((AWSMemo)ctx.getApplicationContext()).playList.size() && !((AWSMemo)ctx.getApplicationContext()).playList.get(((AWSMemo)ctx.getApplicationContext()).playIdx).id.equals(fi.id))
							((AWSMemo)ctx.getApplicationContext()).playIdx--;
						else if(((AWSMemo)ctx.getApplicationContext()).playIdx >= ((AWSMemo)ctx.getApplicationContext()).playList.size())
							((AWSMemo)ctx.getApplicationContext()).playIdx = ((AWSMemo)ctx.getApplicationContext()).playList.size()-1;
					}
			}
		}
		intent = new Intent().setClass(ctx, FilePreviewActivity.class);
		// The area extra is "0" when this config's token matches the one stored for area "0",
		// otherwise the config's areaid; with no apicfg, no area extra is set.
		if (apicfg != null && apicfg.token != null && apicfg.token.equals((AWSMemo.getApiCfg("0")).token))
			intent.putExtra("area", "0");
		else if (apicfg != null && apicfg.areaid != null)
			intent.putExtra("area", apicfg.areaid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		// rtn stays 0 when fi is null or putIntoBundle throws, so no activity is started.
		if (fi != null) {
			try {
				intent.putExtras(fi.putIntoBundle(bundle));
				rtn = 1;
			} catch (Exception e) {
			}
		}
		return rtn;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (_mdialog != null && _mdialog != null) {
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
				// The dialog is cancelable: backing out cancels the task with interruption, and
				// onCancelled then dismisses the dialog.
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr),
						true, true, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								GoFilePreviewTask.this.task.cancel(true);
							}
						});
			} catch (Exception e) {
			}
		} else {
			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Any value other than 0 makes onProgressUpdate dismiss the progress dialog before a
		// result dialog or the activity appears.
		publishProgress(100);
		if (result == -1) {
			new AlertDialog.Builder(ctx)
					.setMessage(R.string.dialog_na_server)
					.setPositiveButton(R.string.app_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else if(result == 1){
			ctx.startActivity(intent);
		} else {
			// Error Handle
			if ("err.login.freeze".equals(errMsg))
				new AlertDialog.Builder(ctx)
						.setTitle(R.string.dialog_warning)
						.setMessage(R.string.dialog_acc_freeze)
						.setPositiveButton(
								R.string.app_continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										AWSMemo.goHome(ctx);
									}
								}).show();
			else if ("err.login.fail".equals(errMsg))
				new AlertDialog.Builder(ctx)
						.setMessage(
								R.string.dialog_login_fail_authen)
						.setPositiveButton(
								R.string.app_continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										AWSMemo.goLogin(ctx);
									}
								}).show();
			else if ("err.connect".equals(errMsg))
				new AlertDialog.Builder(ctx)
						.setMessage(R.string.dialog_na_server)
						.setPositiveButton(
								R.string.app_continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
		}
	}

	/**
	 * When AWSBaseAsynTask.API_LEVEL_11 is set, the task runs on the shared thread pool rather
	 * than queuing behind other tasks on the default serial executor.
	 */
	public void execute() {
		// Honeycomb
		if (AWSBaseAsynTask.API_LEVEL_11)
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(Void) null);
		else
			super.execute((Void) null);
	}
}
