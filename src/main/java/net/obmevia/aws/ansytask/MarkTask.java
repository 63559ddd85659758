package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.SetMarkHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class MarkTask extends AsyncTask<Void, Integer, Integer> {
	Context	ctx;
	BaseAdapter	ba;
	FsInfo	fi;
	int	position = 0;
	AsyncTask task = this;
	ApiConfig apicfg;
	
	ProgressDialog _mdialog;

	public MarkTask(Context context, ApiConfig config, FsInfoArrayAdapter adapter, int position) {
		super();
		this.apicfg  = config;
		this.position = position;
		fi = adapter.list.get(position);
		this.ctx = context;
		this.ba = adapter;
		task = this;
	}

	@Override
	protected Integer doInBackground(Void... param) {
		int tmpRtnValue = 0;
		// Progress 0 runs onProcess on the UI thread, so the entry shows as busy before the
		// request starts.
		publishProgress(0);

		// Requests the opposite of the current star state: "" when starred, "1" otherwise. The
		// local flag is flipped only in onPostExecute.
		SetMarkHelper sm = new SetMarkHelper(fi.id, fi.entryType == FsInfo.EntryType.Folder, fi.isStarred ? "" : "1");
		try {
			try {
				SetMarkResponse setMarkResponse = (SetMarkResponse) sm.process(apicfg);
				if (setMarkResponse.getStatus() == 0) // OK
					tmpRtnValue = 1;
			} catch (APIException e) {
				Log.d(getClass().getName(), e.getMessage());
			}
		} catch (Throwable e) {
			// any other failure is reported as an unsuccessful mark
		} finally {
			// Sent in finally so the dialog is dismissed on every path, including failures.
			publishProgress(100);
		}

		return tmpRtnValue;
	}
	@Override
	protected void onCancelled() {
		// onPostExecute does not run after a cancel, so the busy flag is cleared here.
		fi.isMarkProcessing = false;
		super.onCancelled();
		if( _mdialog != null && _mdialog != null ){
			try { _mdialog.dismiss(); } catch (Exception ex) { }
		}
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == 0)
			onProcess();
		else {
			if( _mdialog != null ){
				try { _mdialog.dismiss(); } catch (Exception ex) { }
			}
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Integer result) {
		fi.isMarkProcessing = false;
		// Only server status 0 gives 1; any error leaves the star as it was and shows the failure
		// toast.
		if (result == 1) {
			fi.isStarred = !fi.isStarred;
		} else {
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
		}
		ba.notifyDataSetChanged();
	}
	protected void onProcess() {
		fi.isMarkProcessing = true;
		ba.notifyDataSetChanged();
	}

}
