/*
 * Downloads a URL's body as text in the background and passes it to the getTextFinish hook on the
 * UI thread as a StringBuilder, or null when no stream could be opened. The request goes through
 * DefaultHttpClient, and the body stream is read in chunks into the builder. Progress 0 shows a
 * cancelable dialog and progress 100 closes it. Cancelling the dialog cancels the task;
 * onCancelled then closes the dialog and getTextFinish is not called.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brireria.memo.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetInternetTextTask extends AsyncTask<Void, Integer, Integer>{

	AsyncTask task = this;
	
	Context ctx;
	
	String previewUrl;
	
	ProgressDialog _mdialog;
	
	StringBuilder sb;
	
	public GetInternetTextTask(Context ctx,String previewUrl)
	{
		this.ctx = ctx;
		task = this;
		this.previewUrl = previewUrl;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		
		publishProgress(0);
		
		if(previewUrl != null){
			
			sb = DownloadText(previewUrl);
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
		
		if (values[0] == 0) {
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
	
	@Override
	protected void onPostExecute(Integer result) {
		
		getTextFinish(sb);
		
	}
	
	/**
	 * The result is null when no stream was obtained: a null stream makes the InputStreamReader
	 * constructor throw, which the Throwable catch absorbs. If reading fails midway, the text read
	 * so far is returned.
	 */
	private StringBuilder DownloadText(String URL)
	{
		int BUFFER_SIZE = 2000;
		StringBuilder _sb = null;
		InputStream in = null;
		
		try {
			in = getInputStreamFromUrl(URL);
			
			// No charset is given, so bytes are decoded with the platform default charset.
			InputStreamReader isr = new InputStreamReader(in);
			
			_sb = new StringBuilder();
			
			char[] inputBuffer= new char[BUFFER_SIZE];
			
			
			
			// Each read fills up to 2000 chars; a 4500-char body might arrive as 2000, 2000 and
			// 500, after which read returns -1 and the loop ends.
			int charRead = isr.read(inputBuffer);
			//read string from InputStream to a String.
			while(charRead>0){
				_sb.append(String.copyValueOf(inputBuffer, 0, charRead) );
				
				charRead = isr.read(inputBuffer);
			}
			
			// On the error paths this line is not reached, and the finally block closes the stream
			// instead.
			in.close();
		}
		catch(IOException e) {
			
		} 
		catch (Throwable e) {
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return _sb;
	}
	
	/**
	 * Every request error, including an unreachable host, is swallowed and yields null; otherwise
	 * the body stream is returned whatever the HTTP status code.
	 */
	private InputStream getInputStreamFromUrl(String url) throws IOException {
        InputStream content = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpGet);
            content = response.getEntity().getContent();
        } catch (Exception e) {
        }
        return content;
    }
	
	/**
	 * Applies the same show-on-0, dismiss-otherwise rule as onProgressUpdate, as a separately
	 * callable method.
	 */
	protected void onUpdateStatus(int values)
	{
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
	
	protected void getTextFinish(StringBuilder _sb)
	{
		
	}

}
