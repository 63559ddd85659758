/*
 * Downloads an image from a URL in the background and hands the decoded Bitmap, or null, to the
 * bitmapFinish hook on the UI thread. Progress value 0 opens a cancelable "connecting" dialog and
 * any later value closes it. Cancelling the dialog cancels the task, which also closes the dialog
 * in onCancelled and skips bitmapFinish, since AsyncTask does not call onPostExecute after
 * cancellation.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.brireria.memo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GetInternetDrawableTask extends AsyncTask<Void, Integer, Integer>{

	AsyncTask task = this;
	
	Context ctx;
	
	String previewUrl;
	
	Bitmap previewBitmap;
	
	ProgressDialog _mdialog;
	
	public GetInternetDrawableTask(Context ctx,String previewUrl)
	{
		this.ctx = ctx;
		task = this;
		this.previewUrl = previewUrl;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		
		publishProgress(0);
		
		// With a null URL no request is made and bitmapFinish gets null.
		if(previewUrl != null){
			
			previewBitmap = ImageOperations(ctx,previewUrl);
		}
		
		publishProgress(100);

		return rtn;
		
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if(_mdialog!=null && _mdialog!=null){
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		onUpdateStatus(values[0]);
		
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		
		bitmapFinish(previewBitmap);
		
	}
	
	/**
	 * Any failure, such as a malformed URL, content that is not an InputStream, or bytes that
	 * cannot be decoded, is swallowed and leaves the result null.
	 */
	private Bitmap ImageOperations(Context ctx,String url) 
	{	
		Bitmap bitmap = null;
		InputStream is = null;
		try 
		{
			is = (InputStream) this.fetch(url);
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch (Exception e) 
		{
			
		}
		finally
		{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
	
	private Object fetch(String address) throws MalformedURLException,IOException {

		// The result is cast to InputStream by ImageOperations; content of any other type makes
		// that cast throw inside its catch.
		URL url = new URL(address);
		Object content = url.getContent();
		return content;
	}
	
	protected void onUpdateStatus(int values)
	{
		// 0 is published before the download and 100 after it; only 0 opens the dialog, shown with
		// indeterminate and cancelable both true.
		if (values == 0) {
			try {
				_mdialog = ProgressDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.dialog_conn_svr), true, true,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								task.cancel(true);
								
							}
						});
			} catch (Exception e) {
			}
		} else {
			if(_mdialog !=null)
			{
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
				}	
			}
			
		}
		
	}
	
	protected void bitmapFinish(Bitmap _previewBitmap)
	{
		
	}

}
