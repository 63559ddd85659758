/*
 * Downloads a text body by HTTP GET into one shared StringBuilder, cuts it into pages of PAGESIZE
 * characters and shows one page at a time in an EditText. onCreate first checks the stored API
 * config. It then either starts DownloadToViewTask or rebuilds the body and page position from the
 * saved Bundle. The page and font-size buttons run small AsyncTasks that change pageNo or textSize
 * and read sb on a worker thread, then update the view, the progress dialog and a page toast on
 * the main thread. All of these tasks share sb, pageNo, totalPage, textSize and the single mdialog
 * field.
 */
package net.obmevia.aws.view.present;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.obmevia.aws.api.ApiConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TextActivity extends Activity {
	
	private static final String TAG = "TextActivity";
	
	SharedPreferences mPrefs;
	private EditText pageView;
	private ScrollView mScroll;
	private ProgressDialog mdialog;
	/**
	 * Page n shows characters n*PAGESIZE up to (n+1)*PAGESIZE of sb; pressing Next on the last
	 * page can leave it equal to totalPage.
	 */
	private int pageNo = 0;//从0开始
	/**
	 * Set only by DownloadToViewTask or from the Bundle; it is the page count rounded up, so 0 for
	 * an empty body.
	 */
	private int totalPage = 0;
	private Handler handler = new Handler();
	private String url;
	/**
	 * Counted in characters, not bytes, both for slicing pages and for the page count.
	 */
	private final static int PAGESIZE = 2000;
	/**
	 * With PAGESIZE 2000 this limits the body kept in the Bundle to 100000 characters.
	 */
	private final static int SAVED_PAGES = 50;
	/**
	 * Whole downloaded body; each DownloadText call replaces it, and every page task reads from
	 * it.
	 */
	StringBuilder sb;
	/**
	 * Read under key "0" in onCreate and passed back to AWSMemo under the same key in onPause.
	 */
	private ApiConfig apicfg = null;
	private View ll_up,ll_dn1,ll_dn2;
	/**
	 * The size tasks move this in steps of 2, so starting from 12 it stays between 2 and 58.
	 */
	private float textSize = 12f;
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState");
		url = savedInstanceState.getString("url");
		pageView.setTextSize(savedInstanceState.getFloat("textsize"));
		pageView.setText(savedInstanceState.getString("text"));
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		// The URL, the size, the visible page text, the paging state and, up to SAVED_PAGES pages,
		// the body are saved. A longer body is downloaded again on restore.
		outState.putString("url", url);
		outState.putFloat("textsize",textSize);
		outState.putString("text",pageView.getText().toString());
		if(sb!=null && sb.length()<=SAVED_PAGES*PAGESIZE)
			outState.putString("body", sb.toString());
		outState.putInt("pageno", pageNo);
		outState.putInt("totalpage", totalPage);
		super.onSaveInstanceState(outState);
		
	}
	@Override
	protected void onPause() {
    	super.onPause();
    	Log.d(TAG, "onPause: Cloud Info Saved to AWSPrefs");
		AWSMemo.saveApiCfg("0",apicfg);  
		
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);
	    apicfg = AWSMemo.getApiCfg("0");
	    // Without a user id, a token or a download interface, the user is sent to the splash
	    // screen and onCreate stops there.
	    if(apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()==0 
	    		|| apicfg.token==null || apicfg.token.trim().length()==0 || AWSMemo.downloadInterface==null) {
	    	AWSMemo.goSplash(this);
	    	return;
	    }
		pageView = (EditText)findViewById(R.id.TextView01);
		mScroll = (ScrollView)findViewById(R.id.view4);
		ll_up = findViewById(R.id.ll_up);
		ll_dn1 = findViewById(R.id.ll_dn1);
		ll_dn2 = findViewById(R.id.ll_dn2);
		// A fresh start takes the URL from the launching Intent and downloads from page 0; a
		// re-creation restores the URL, size, text and paging from the Bundle.
		if(savedInstanceState==null){
			url = getIntent().getStringExtra("url");
		    Log.d(TAG, "Load Text From URL:"+url);
			new DownloadToViewTask(url).execute();
		}else{
			url = savedInstanceState.getString("url");
			textSize = savedInstanceState.getFloat("textsize");
			pageView.setTextSize(textSize);
			pageView.setText(savedInstanceState.getString("text"));
			String body = savedInstanceState.getString("body");
			pageNo = savedInstanceState.getInt("pageno");
			totalPage = savedInstanceState.getInt("totalpage");
			// With the saved body no download is needed; without it, the pageNo restored just
			// above makes DownloadToViewTask reopen the same page once the body is fetched again.
			if(body!=null){
				sb = new StringBuilder(body);
			}else if(url!=null){
				new DownloadToViewTask(url).execute();
			}
		}
		((ImageButton)findViewById(R.id.up)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// INVISIBLE rather than GONE keeps each bar's space in the layout.
				ll_up.setVisibility(View.INVISIBLE);
				ll_dn1.setVisibility(View.VISIBLE);
				ll_dn2.setVisibility(View.VISIBLE);
			}
		});
		((ImageButton)findViewById(R.id.dwon)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ll_up.setVisibility(View.VISIBLE);
				ll_dn1.setVisibility(View.INVISIBLE);
				ll_dn2.setVisibility(View.INVISIBLE);
			}
		});
		((ImageButton)findViewById(R.id.pre)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Decrement first: from page 0 it reaches -1, fails the test and is put back to 0,
				// so no task runs.
				if(--pageNo>=0){
					// The dialog made here is not shown; the task's progress step opens a shown
					// dialog in its place.
					initSpin();
					new PreViewTask().execute();
				}else{
					pageNo = 0;
				}
				
			}
		});
		((ImageButton)findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With totalPage 3 and pageNo 2, the increment gives 3, so no task runs and pageNo
				// stays 3; a following Pre then lands on page 2 again.
				if(++pageNo<totalPage){
					initSpin();
					new NextViewTask().execute();
				}else{
					pageNo = totalPage;
				}
				
			}
		});
		((ImageButton)findViewById(R.id.textBig)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The size tasks only step textSize and reapply it; the page text is not read
				// again.
				new TextBigTask().execute();
			}
		});
		((ImageButton)findViewById(R.id.textSmall)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new TextSmallTask().execute();
			}
		});
		

	}

	private void CopyToClipboard(String copyStr) {
		ClipboardManager cm = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(copyStr);
	}

	/**
	 * Copies only the page now in pageView, not the whole body held in sb.
	 */
	private void CopyAllToClipboard() {
		CopyToClipboard(pageView.getText().toString());
	}

	/**
	 * Runs on DownloadToViewTask's worker thread. It starts a new empty sb first, so when the
	 * stream cannot be opened the body is empty and paging yields totalPage 0.
	 */
	private void DownloadText(String URL) {
		int BUFFER_SIZE = 2000;
		InputStream in = null;
		sb = new StringBuilder();

		try {
			in = TextActivity.getInputStreamFromUrl(URL);
		} catch (IOException openError) {
			openError.printStackTrace();
			return;
		}
		// getInputStreamFromUrl reports its own failures as null, so sb stays empty here.
		if (in == null) {
			return;
		}

		// This constructor decodes with the platform default charset.
		InputStreamReader isr = new InputStreamReader(in);
		char[] inputBuffer = new char[BUFFER_SIZE];
		int charRead;
		try {
			// read returns -1 at end of stream, ending the loop; each pass appends only the
			// charRead characters filled, so a final read of 500 adds 500, not 2000.
			while ((charRead = isr.read(inputBuffer)) > 0) {
				String readString = String.copyValueOf(inputBuffer, 0,
						charRead);
				sb.append(readString);
				inputBuffer = new char[BUFFER_SIZE];
			}
			in.close();
		} catch (IOException readError) {
			readError.printStackTrace();
		} finally {
			// Runs after success or a read failure; text read before a failure stays in sb.
			try {
				isr.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
		}
	}

	/**
	 * Every exception, such as a bad URL or a network error, is logged and returned as null rather
	 * than thrown, so callers must check for null. The response body is returned whatever the
	 * status code.
	 */
	public static InputStream getInputStreamFromUrl(String url)
			throws IOException {
		InputStream content = null;

		try {
			// 根据url地址创建HttpGet对象
			HttpGet httpGet = new HttpGet(url);

			// 创建HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();

			// 执行GET操作，服务器返回的响应数据将被httpResponse接收
			HttpResponse httpResponse = httpclient.execute(httpGet);

			// 从HttpResponse中取得InputStream
			content = httpResponse.getEntity().getContent();
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}
		return content;
	}

	/**
	 * Only builds the dialog without showing it; NextViewTask sees it as not showing and replaces
	 * it with a shown one.
	 */
	private void initSpin() {
		mdialog = new ProgressDialog(TextActivity.this);
		mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mdialog.setMessage(getString(R.string.dialog_loading));
		mdialog.setCancelable(false);
	}

	/*
	 * 
	 * 放大字体
	 * 
	 */
	private class TextBigTask extends AsyncTask<Void, Integer, Integer> {


    	@Override
    	protected Integer doInBackground(Void... params) {
    		// publishProgress(0) makes onProgressUpdate show the dialog on the main thread before
    		// the size is changed.
    		this.publishProgress(0);
			// 56 becomes 58; at 58 the task returns 0 and the view keeps its size.
			if (textSize < 58f) {
				textSize += 2f;
				return 1;
			}
			return 0;
    	}
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if(mdialog!=null){
    			mdialog.dismiss();
    		}
    	}
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    		// An existing dialog that is not showing, or no dialog at all, is replaced by a new
    		// shown dialog; one already showing is kept.
    		if(mdialog!=null&&!mdialog.isShowing()){
    			mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_set_apply), true, true);
    		}else{
    			if(mdialog==null){
    				mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_set_apply), true, true);
    			}
    		}
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		// Only a changed size is applied; the dialog is dismissed either way.
    		if (result == 1) {
				pageView.setTextSize(textSize);
			}
			if(mdialog!=null){
				mdialog.dismiss();
			}
    	}
    }
	/*
	 * 
	 * 放小字体
	 * 
	 */
	private class TextSmallTask extends AsyncTask<Void, Integer, Integer> {


    	@Override
    	protected Integer doInBackground(Void... params) {
    		this.publishProgress(0);
			// 4 becomes 2; at 2 the task returns 0, so the size never goes below 2.
			if (textSize > 2f) {
				textSize -= 2f;
				return 1;
			}
			return 0;
    	}
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if(mdialog!=null){
    			mdialog.dismiss();
    		}
    	}
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    		if(mdialog!=null&&!mdialog.isShowing()){
    			mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_set_apply), true, true);
    		}else{
    			if(mdialog==null){
    				mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_set_apply), true, true);
    			}
    		}
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		if (result == 1) {
				pageView.setTextSize(textSize);
			}
			if(mdialog!=null){
				mdialog.dismiss();
			}
    	}
    }
/*
 * 
 * 下一页
 * 
 */
	private class NextViewTask extends AsyncTask<Void, Integer, Integer> {

		String pageText="";
    	@Override
    	protected Integer doInBackground(Void... params) {
    		this.publishProgress(0);
			// Example: sb of 4500 characters and pageNo 2 give start 4000 and end 6000, clipped to
			// 4500, so the last page holds 500 characters.
			int start = pageNo * PAGESIZE;
			int end = start + PAGESIZE;
			if (end > sb.length()) {
				end = sb.length();
			}
			pageText = sb.substring(start, end);
			return 1;
    	}
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if(mdialog!=null){
    			mdialog.dismiss();
    		}
    	}
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    		if(mdialog!=null&&!mdialog.isShowing()){
    			mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_set_apply), true, true);
    		}else{
    			if(mdialog==null){
    				mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_set_apply), true, true);
    			}
    		}
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		if (result == 1) {
				pageView.setText(pageText);
				mScroll.scrollTo(0, 0);
			}
			if(mdialog!=null){
				mdialog.dismiss();
			}
			// One-based position, e.g. "3/3" for pageNo 2 of 3 pages.
			Toast.makeText(TextActivity.this, (pageNo+1)+"/"+totalPage, Toast.LENGTH_LONG).show();
    	}
    }
	/*
	 * 
	 * 上一页
	 * 
	 */
	private class PreViewTask extends AsyncTask<Void, Integer, Integer> {
		String pageText="";

    	@Override
    	protected Integer doInBackground(Void... params) {
    		this.publishProgress(0);
			// The Pre button has already kept pageNo at 0 or above before this slice.
			int start = pageNo * PAGESIZE;
			int end = start + PAGESIZE;
			if (end > sb.length()) {
				end = sb.length();
			}
			pageText = sb.substring(start, end);
			return 1;
    	}
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if(mdialog!=null){
    			mdialog.dismiss();
    		}
    	}
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    		// The task publishes only 0, so each run opens a new dialog here.
    		if(values[0]==0){
    			mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_set_apply), true, true);
    		}else{
    			mdialog.dismiss();
    			Toast.makeText(TextActivity.this, (pageNo+1)+"/"+totalPage, Toast.LENGTH_LONG).show();
    		}
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		if (result == 1) {
				pageView.setText(pageText);
				mScroll.scrollTo(0, 0);
			}
			if(mdialog!=null){
				mdialog.dismiss();
			}
			Toast.makeText(TextActivity.this, (pageNo+1)+"/"+totalPage, Toast.LENGTH_LONG).show();
    	}
    }
	/*
	 * 真正显示内容
	 */
	private class DownloadToViewTask extends AsyncTask<Void, Integer, Integer> {

		String pageText="";
		/**
		 * Shadows the activity's url field; the constructor argument is what gets downloaded.
		 */
		String url  = null;
		public DownloadToViewTask(String url) {
			this.url = url;
		}
    	@Override
    	protected Integer doInBackground(Void... params) {
    		this.publishProgress(0);
    		// Blocks this worker thread and replaces sb, which the page count below then reads.
    		DownloadText(url);
			// Rounded up: 4500 characters give 4500/2000 = 2 full pages plus 1 for the remaining
			// 500, so 3; exactly 4000 gives 2; an empty body gives 0.
			TextActivity.this.totalPage = (sb.length()/PAGESIZE)+(sb.length()%PAGESIZE>0?1:0);
			int start = pageNo * PAGESIZE;
			int end = start + PAGESIZE;
			if (end > sb.length()) {
				end = sb.length();
			}
			pageText = sb.substring(start, end);
			return 1;
    	}
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		if(mdialog!=null){
    			mdialog.dismiss();
    		}
    	}
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    		if(values[0]==0){
    			// This message is the server-connection string, unlike the apply string shown by
    			// the page and size tasks.
    			mdialog = ProgressDialog.show(TextActivity.this, TextActivity.this.getString(R.string.app_name), TextActivity.this.getString(R.string.dialog_conn_svr), true, true);
    		}else{
    			mdialog.dismiss();
    			Toast.makeText(TextActivity.this, (pageNo+1)+"/"+totalPage, Toast.LENGTH_LONG).show();
    		}
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		if (result == 1) {
    			pageView.setText(pageText);
				// Applies textSize to the view, which on a fresh start has not been done yet.
				pageView.setTextSize(textSize);
				
			}
			if(mdialog!=null){
				mdialog.dismiss();
			}
			Toast.makeText(TextActivity.this, (pageNo+1)+"/"+totalPage, Toast.LENGTH_LONG).show();
    	}
    }
}
