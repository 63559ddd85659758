/*
 * Shows one entry from the application's playList, picked by the "idx" Intent extra, in an
 * EditText. After the same API-config check as TextActivity, a negative id is taken as an
 * upload-queue item whose local file goes to LocalTextLoader. A positive id is turned into a relay
 * URL that the same loader fetches. A quick second tap or the Back key closes the screen without a
 * transition.
 */
package net.obmevia.aws.view.present;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LocalTextLoader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;
import com.ecareme.utils.codec.Base64;

import java.io.File;
import java.net.URLDecoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class TextPreviewActivity extends Activity {

	private static final String TAG = "TextPreviewActivity";
	private ApiConfig apicfg = null;
	private FsInfo fi;
	public LocalTextLoader textDownloader;
	private Context ctx;
	public AWSMemo appCtx;
	private EditText txtPreview;
	private int viewPosition = 0;
	SharedPreferences mPrefs;
	private String fid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textnote_preview);

		ctx = this;
		appCtx = (AWSMemo) getApplicationContext();
	    apicfg = AWSMemo.getApiCfg("0");
	    if(apicfg==null || apicfg.userid==null || apicfg.userid.trim().length()==0 
	    		|| apicfg.token==null || apicfg.token.trim().length()==0 || AWSMemo.downloadInterface==null) {
	    	AWSMemo.goSplash(ctx);
	    	return;
	    }
		
		// A missing extra gives -1, which fails the bounds check and finishes the activity.
		int idx = getIntent().getIntExtra("idx", -1);
		if(idx>-1 && appCtx.playList!=null && appCtx.playList.size()>idx)
			fi = appCtx.playList.get(idx);
		if(fi==null) {
			finish();
			return;
		}
		
		// Initial layout
		if(findViewById(R.id.txtPreview)!=null){
			txtPreview = (EditText) findViewById(R.id.txtPreview);
			// txtPreview onTouch
			txtPreview.setOnTouchListener(new View.OnTouchListener() {
				long systemTime = 0;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:// 双击屏幕退出
						// A down within 170 ms of the previous up counts as a double tap.
						if (System.currentTimeMillis() - systemTime < 170)
							backFunction(v);
						break;
					case MotionEvent.ACTION_UP:
						systemTime = System.currentTimeMillis();
					default:
						break;
					}
					// Returning false lets the EditText still handle the touch.
					return false;
				}
			});
		}

		textDownloader = new LocalTextLoader(ctx);
		// A negative id is the negated queue key, e.g. -5 looks up item 5; if the item or its file
		// is missing, nothing is loaded.
		if (Long.valueOf(fi.id) < 0) {
			UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx,
					Long.valueOf(fi.id) * -1);
			if (ui != null) {
				File f = new File(ui.path);
				if (f.exists()) {
					txtPreview.setTag(f.getAbsolutePath());
					textDownloader.DisplayContent(f, (Activity) ctx, txtPreview);
				}
			}
		} else {
			// The tag equals the key passed to DisplayText below.
			txtPreview.setTag("icon" + fi.id);
			// Names ending in .txt, in any letter case, use the direct download URL; other files
			// use the full-text URL.
			if (fi.display.toLowerCase().endsWith(".txt")) {
				textDownloader.DisplayText(
						getDownloadUrl(apicfg, Long.valueOf(fi.id)),
						(Activity) ctx, txtPreview, "icon" + fi.id);
			} else {
				textDownloader.DisplayText(
						getFullTextUrl(apicfg, Long.valueOf(fi.id)),
						(Activity) ctx, txtPreview, "icon" + fi.id);
			}
		}
		txtPreview.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void backFunction(View v) {
		finish();
		// Passing 0 for both animations right after finish removes the exit transition.
		this.overridePendingTransition(0, 0);
	}

	/**
	 * Returns an empty string without a config. The id is packed as fi=<id>,pv=1,k=0,
	 * Base64-encoded, URL-decoded and put in the path, with the ApiCookies session id as dis.
	 */
	public String getFullTextUrl(ApiConfig apicfg, long fid) {
		String encinfo;
		String fulltextURL = "";
		if (apicfg != null) {
			encinfo = Base64.encodeToBase64String("fi="
					+ fid + ",pv=1,k=0");
			fulltextURL = "https://" + apicfg.webRelay
					+ "/webrelay/getfulltextcompanion/"
					+ apicfg.token + "/"
					+ URLDecoder.decode(encinfo) + ".txt?dis="
					+ ApiCookies.sid + "&ecd="+"1";
		}
		return fulltextURL;
	}

	/**
	 * Unlike getFullTextUrl, the id and pv go in the query string; empty without a config.
	 */
	public String getDownloadUrl(ApiConfig apicfg, long fid) {
		String encInfo = "", downloadURL = "";
		if(apicfg!=null) {
			encInfo = Base64.encodeToBase64String("fi=" + fid + ",pv=1,k=0");
			downloadURL = "https://" + apicfg.webRelay + "/webrelay/directdownload/"
					+ apicfg.token + "/?dis=" + ApiCookies.sid + "&fi=" + fid + "&pv=1";
		}
		return downloadURL;
	}
}
