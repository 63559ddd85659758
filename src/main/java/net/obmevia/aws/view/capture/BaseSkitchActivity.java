/*
 * Base activity for the sketch screens. onCreate requests the window progress feature, sends a
 * user without a valid user id, token or download interface to the splash screen, and sets the
 * shared Stroker._1dip to the pixel size of one dip on this display. Undo and redo pass through to
 * the PhotoView in mynote and then call resetUndoBtn. That method and the other empty hooks are
 * for subclasses to fill. onDestroy releases mynote when one was set.
 */
package net.obmevia.aws.view.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockActivity;
import com.brireria.memo.AWSMemo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;

public class BaseSkitchActivity extends SherlockActivity {
	protected static final int MAX_PICTURE = 1280;
	protected String NOTE_ROOT = ExternalStorageHandler.getOpenCacheRoot();
	protected PhotoView mynote; 
	/**
	 * Static, so it holds the most recently created instance across all subclasses.
	 */
	protected static Context ctx = null;
	protected ApiConfig apicfg;
    protected DateFormat dateFormat = new SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss");
    
    public Canvas canvas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, since window features must be set before any content is
        // attached.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        ctx = this;
        apicfg = AWSMemo.getApiCfg("0");
        
        if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.token == null || apicfg.token.trim().length() == 0 || AWSMemo.downloadInterface == null) {
        	AWSMemo.goSplash(ctx);
        }
        
        else if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.token == null || apicfg.token.trim().length() == 0 || AWSMemo.downloadInterface == null) {
        	AWSMemo.goSplash(ctx);
        }
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        // Pixel count of one dip, for example 2.0 on a display with density 2.0, stored in a
        // static field of Stroker that all instances share.
        Stroker._1dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
		if (mynote != null) {
			mynote.destroy();
		}
    }
    
    /**
     * Expects a subclass to have set mynote; if it is null, this call throws NullPointerException.
     */
    public void undoFunction(View v) {
    	mynote.undo();
    	
    	resetUndoBtn();
    }
    
    public void resetUndoBtn() {
    	
    }
    
    public void redoFunction(View v) {
    	mynote.redo();
    	
    	resetUndoBtn();
    }
    
    public void resetCropBtn(boolean setunclickable) {
    }
    
    public void resetSelectBtn() {
    }
    
    public void drawPreview(Bitmap bitmap) {
    }
    
    public void drawPreviewCanvas(Canvas canvas) {
    }
    
    public void previewInvalidate(Rect r) {
    }

}
