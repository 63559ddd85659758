/*
 * Shows one item from the application's shared play list in a gallery pinned to a single position,
 * with actions to share it, download and open it, or hand an audio file to an external player.
 * onCreate first checks the area "0" configuration and goes to the splash screen if it is
 * incomplete. It then picks the item named by the "idx" extra, wraps it in a one-element list and
 * gives that list to the adapter, using the configuration of the "area" extra when one is given.
 * Playback state is the application-wide appCtx.mp: initPlayer reuses or creates it, while onPause
 * and musicStop stop it, release it and set it to null. The back key and the zoom-in gesture both
 * leave through backFunction.
 */
package net.obmevia.aws.view.present;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.AWSGallery;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.GetShareCodeTask;
import net.obmevia.aws.ansytask.MailFsInfoTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.PinchPreviewGalleryViewAdapter;

public class PhotoPreviewActivity extends SherlockActivity {
	private static final String TAG = "PhotoPreviewActivity";
	private Context ctx;
	private ApiConfig apicfg = null;
	private int viewPosition = 0;
	private String fid = null;
	public PinchPreviewGalleryViewAdapter gba;
	private AWSGallery myGallery01;
	private LinearLayout myGallery01Contaner;
	private int startToHiddenTimer = 0;
	private Handler mHandler = new Handler();
	public Intent shareIntent = null;
	/**
	 * Formats as year-month-day, then the AM/PM marker, then the 12-hour clock time.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm");
	public AWSMemo appCtx;
	SharedPreferences mPrefs;
	private GetShareCodeTask getShareCodeTask = null;
	private MailFsInfoTask mailShareTask = null;
	private FsInfo fi;
	/**
	 * Starts empty and is replaced with a one-element list only when "idx" is valid, so the
	 * adapter may receive an empty list.
	 */
	private List<FsInfo> playList = new ArrayList<FsInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no title feature (ActionBarSherlock long feature id)
		this.requestWindowFeature((long) Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_preview);
		ctx = this;
		appCtx = (AWSMemo)this.getApplicationContext();
		apicfg = AWSMemo.getApiCfg("0");
		
		// Runs when area "0" has no user id or token, or no download interface is set. onCreate
		// stops after the call.
		if (this.apicfg==null || this.apicfg.userid==null || this.apicfg.userid.trim().length()==0 ||
				 				 this.apicfg.token ==null || this.apicfg.token .trim().length()==0 || AWSMemo.downloadInterface==null) {
			AWSMemo.goSplash(ctx);
			return;
		}
		
		// A missing extra gives -1, which fails the check; an index of 3 needs a play list of at
		// least 4 entries.
		int idx = this.getIntent().getIntExtra("idx", -1);
		if (idx>-1 && appCtx.playList!=null && appCtx.playList.size()>idx) {
			fi = appCtx.playList.get(idx);
			playList = new ArrayList<FsInfo>();
			playList.add(fi);
		}
		
		
		// setSelection always goes to position 0, which is the only position the one-item list can
		// have, so the later call with appCtx.playIdx also lands on 0; single taps are not
		// consumed and previous/next do nothing.
		myGallery01 = new AWSGallery(ctx) {

			@Override
			public void setSelection(int position) {
				super.setSelection(0);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void prePreview() {
			}

			@Override
			public void nextPreview() {
			}
		};

		myGallery01.setEvenHandler(new AWSGallery.PinchGalleryEventHandler() {

			@Override
			public boolean onSingleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public void onZoomOutOfScreen() {
			}

			// Zooming back into the screen closes the activity, just as the back key does.
			@Override
			public void onZoomInScreen() {
				backFunction(null);
			}
		});
		myGallery01.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		myGallery01.setSpacing(20);
		myGallery01Contaner = (LinearLayout) findViewById(R.id.myGallery01Contaner);
		
		// This replaces the configuration only for the adapter and the later actions; the
		// completeness check above covered area "0" alone.
		String area = this.getIntent().getStringExtra("area");
		if (area!=null && area.trim().length()>0) 
			apicfg = AWSMemo.getApiCfg(area);
		
		gba = new PinchPreviewGalleryViewAdapter(ctx,
				R.layout.s_pinch_preview_gallery,
				playList, apicfg);
		myGallery01.setAdapter(gba);
		myGallery01Contaner.addView(myGallery01);
		myGallery01.setSelection(appCtx.playIdx);
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		this.switchSpaceDisplay();
		TextView label = (TextView)findViewById(R.id.subtitle);
		// Shows only the part of the user id before the first "@", so "user@host" becomes "user";
		// an id without "@" is shown whole.
		if (label!=null) label.setText(this.apicfg.userid.split("@")[0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The shared player is stopped, released and set to null so that later checks see no
		// player; the icon is reset to the adapter's stop image first.
		if (appCtx.mp!=null) {
			if (findViewById(R.id.musicPlayerIcon)!=null)
				((ImageView)findViewById(R.id.musicPlayerIcon)).setImageResource(gba.stopIcon);
			appCtx.mp.stop();
			appCtx.mp.release();
			appCtx.mp=null;
		}
	}
	
	
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After the back key finishes the activity, false is returned; every other key goes to the
		// superclass.
		boolean back = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			break;
		default:
			back = super.onKeyDown(keyCode, event);
			break;
		}
		return back;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.getSupportActionBar().setIcon(R.drawable.app_icon);
		}
	}

	private void showPreviewDirection() {
	}

	private void hiddenPreviewDirection() {
	}

	/**
	 * An existing player is stopped and reset and then reused; a new one is created only when none
	 * exists.
	 */
	private void initPlayer() {
		if (appCtx.mp != null) {
			appCtx.mp.stop();
			appCtx.mp.reset();
		} else
			appCtx.mp = new MediaPlayer();

		appCtx.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});

		appCtx.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Each call is wrapped on its own, so reset still runs if stop throws; returning
				// true marks the error as handled, which keeps MediaPlayer from calling the
				// completion listener.
				if (findViewById(R.id.musicPlayerIcon) != null)
					((ImageView) findViewById(R.id.musicPlayerIcon))
							.setImageResource(gba.stopIcon);
				try {
					mp.stop();
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
				}
				try {
					mp.reset();
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
				}
				gba.notifyDataSetChanged();
				return true;
			}
		});

		appCtx.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends, the player is released through the same path as the stop
				// button.
				musicStop(null);
			}
		});

	}
	
	
	
	
	
	
	/**
	 * Both navigation actions reach the gallery overrides above, which are empty.
	 */
	public void previewPreFunction(View v) {
		myGallery01.prePreview();
	}

	public void previewNextFunction(View v) {
		myGallery01.nextPreview();
	}
	
	/**
	 * fi is null when "idx" was missing or out of range, so the action then does nothing.
	 */
	public void shareFunction(View v) {
		if (fi!=null) 
			new GetShareCodeTask(ctx, apicfg, fi.entryType.getString(), fi.id).execute();
	}
	
	public void downloadNOpenFunction(View v) {
		if (fi!=null) {
			// fi.id and fi.fileUploadTime are parsed as longs, and the area comes from the
			// application's playArea.
			new DownloadAndOpenTask(ctx, ((AWSMemo)this.getApplicationContext()).playArea, this.apicfg, Long.valueOf(fi.id), fi.display, fi.fsize, Long.valueOf(fi.fileUploadTime)).execute();
		}
	}
	
	public void downloadToFunction(View v) {
	}
	
	public void backFunction(View v) {
		finish();
		overridePendingTransition(0, 0); 
	}
	
	public void musicStop(View v) {
		if (appCtx.mp!=null) {
			appCtx.mp.stop();
			appCtx.mp.release();
			appCtx.mp=null;
			gba.notifyDataSetChanged();
		}
	}
	
	public void musicPlayBack(View v) {
		String path = "";
		if (fi.isUploadQItem) {
			UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(fi.id) * -1);
			path = "file://"+ui.path;
		} else {
			ApiConfig apicfg = AWSMemo.getApiCfg(String.valueOf(((AWSMemo)this.getApplicationContext()).playArea));
			path = "https://"+apicfg.webRelay+"/webrelay/directdownload/"+apicfg.token+"/?dis="+ApiCookies.sid+"&fi="+fi.id+"&pv=1";
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// The type comes from the text after the last dot, lowercased, so "Song.MP3" gives
		// "audio/mp3"; a name without a dot uses the whole name, because lastIndexOf returns -1.
		int dotPos = fi.display.lastIndexOf(".");
		String ext = fi.display.substring(dotPos+1).toLowerCase();
		
		Uri media = Uri.parse(path);
		try {
			intent.setDataAndType(media, "audio/"+ext);
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Retries with a generic audio type if no app accepts the specific one. A second
			// failure is logged.
			intent.setDataAndType(media, "audio/*");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.d(TAG, "No activity for audio: " + e.getMessage());
			}
		}
	}
	
	
	private void switchSpaceDisplay() {
	}
}
