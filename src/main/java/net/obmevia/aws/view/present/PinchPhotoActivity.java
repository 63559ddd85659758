/*
 * Displays one photo, chosen by the "fid" extra, in a PinchImageView. A negative fid loads a local
 * file from the upload queue; any other fid loads a resized photo from the web relay through
 * LocalImageLoader, keyed as "l" plus the fid. Before loading, onCreate stores the display size in
 * AWSGallery's static fields and sizes the loader to the shorter screen side. It then sets up
 * gesture detectors whose confirmed single taps are passed to evenHandler.
 */
package net.obmevia.aws.view.present;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.AWSGallery;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LocalImageLoader;
import android.view.LocalTextLoader;
import android.view.MotionEvent;
import android.view.PinchImageView;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;
import com.ecareme.utils.codec.Base64;

import java.io.File;
import java.net.URLDecoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class PinchPhotoActivity extends Activity {
	protected ApiConfig apicfg;
	protected Context ctx;
	private String fid = null;
	private  GestureDetector gestureScanner;
	private  ScaleGestureDetector scaleGestureScanner;
	public LocalImageLoader imageLoader;
	public LocalTextLoader textDownloader;
	private PinchImageView 	 imgPreview;
	private PinchGalleryEventHandler evenHandler;
	
	public static int screenWidth=0;
	public static int screenHeight=0;
    float baseValue;
    float originalScale;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.pinch_photo_browse);
		apicfg = AWSMemo.getApiCfg("0");
		if (findViewById(R.id.imgPreview)!=null) imgPreview = (PinchImageView)findViewById(R.id.imgPreview);
		if (this.getIntent().getStringExtra("fid")!=null) fid = this.getIntent().getStringExtra("fid");
		
		// Loading happens only with a configuration, a non-blank fid and the preview view present;
		// otherwise the view stays as laid out.
		if (apicfg!=null && fid!=null && fid.trim().length()>0 && imgPreview!=null) {
			Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
			AWSGallery.screenWidth = display.getWidth();
			AWSGallery.screenHeight = display.getHeight();
			// The loader's target size is the shorter display side, so an 800x1280 screen gives
			// 800.
			imageLoader = new LocalImageLoader(ctx.getApplicationContext(), Math.min(display.getWidth(), display.getHeight()));
			// negative ids refer to items still in the upload queue
			if (Long.valueOf(fid)<0) {
				// Negating the id gives the queue key, so "-7" looks up item 7; the image is
				// loaded only if its file still exists.
				UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(fid) * -1);
				if (ui!=null) {
					File f = new File(ui.path);
					if (f.exists()) {
						imgPreview.setTag(f.getAbsolutePath());
						imageLoader.DisplayImage(f, (Activity)ctx, imgPreview);
					} 
				}
			} else {
				// The tag matches the cache key passed to the loader.
				imgPreview.setTag("l"+fid);
				String url = getThumbnailUrl(apicfg, Long.valueOf(fid));
				imageLoader.DisplayImage(url, (Activity)ctx, imgPreview, "l"+fid);
			}
			imgPreview.setVisibility(View.VISIBLE);
			imgPreview.layoutToCenter();
		}
		
		gestureScanner = new GestureDetector(new MySimpleGesture());
		scaleGestureScanner = new ScaleGestureDetector(this, new MyScaleGesture());
	}
	
	public String getThumbnailUrl(ApiConfig apicfg, long fileId) {
		String st = "0";
		if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// on an extra-large screen device ...
			st = "0";
		}
		// For file 42 the Base64 input is "pfd=42,st=0,preview=1"; its URL-decoded form becomes
		// the path segment before ".jpg".
		String encoded = Base64.encodeToBase64String("pfd="+fileId+",st="+st+",preview=1");
		return "https://"+apicfg.webRelay+"/webrelay/getresizedphoto/"+apicfg.token+"/"+URLDecoder.decode(encoded)+".jpg?dis="+ApiCookies.sid+"&ecd=1";
	}
	
	/**
	 * Consumes scale-begin and scale events without changing the image.
	 */
	private class MyScaleGesture extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
            return true;
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return true;
        }
    }
	
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

    	@Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    	
    	@Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap result is whatever the registered handler returns.
            return evenHandler.onSingleTapEvent(e);
        }
    }
	
	/**
	 * Callback that lets the owner decide how a confirmed single tap is handled.
	 */
	public interface PinchGalleryEventHandler{
		boolean onSingleTapEvent(MotionEvent e);
	}
}
