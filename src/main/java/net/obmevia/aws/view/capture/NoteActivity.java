/*
 * A note-capture screen where the user types text or draws in two pen colors over one view, then
 * saves the note to external storage and returns the saved file's absolute path to the caller. The
 * mode button cycles through keyboard, first pen color, second pen color and back to keyboard,
 * hiding or showing the soft keyboard as it goes. Saving writes a UTF-8 text file when nothing is
 * drawn; otherwise it renders the drawing and the text into a JPEG inside a Progress task. Both
 * save paths end in sendResult, which either finishes with RESULT_OK or shows a failure dialog
 * that finishes the activity.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;

public class NoteActivity extends SherlockActivity {
	public static final int MODE_KEYBOARD = 0;
	public static final int MODE_PAINT = 1;
	
	/**
	 * Holds MODE_KEYBOARD or MODE_PAINT; only toggleModeFunction changes it.
	 */
	public int curMode = MODE_KEYBOARD;
	
	private static final String TAG = "NoteActivity";
	/**
	 * Longest side, in pixels, the preview image may have before makePreview scales it down.
	 */
	private static final int MAX_PICTURE = 1280; 
	
	// folder the note files are saved in
	private String NOTE_ROOT = ExternalStorageHandler.getOpenCacheRoot(); 
	
	
	private ApiConfig apicfg; 

	/**
	 * Holds both the editable text and the paintView whose strokes are drawn on top of it.
	 */
	private ContentView mynote;	
	private Button     modeButton ;	
	private String     pendingText = "";
	/**
	 * File names sort in time order, and two saves within the same second get the same name.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss"); // for filename

	public InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here because onResume and the mode toggle both use it.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		getSupportActionBar().hide();
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.app_icon);
				
		setContentView(R.layout.upload_note);
		// Static so the dialog listeners can cast it to Activity and finish this screen.
		ctx  = this;
		// Without a user id, a token and a download interface the note cannot be used, so the
		// splash screen is opened instead.
		apicfg = AWSMemo.getApiCfg("0");
        if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 ||
		    apicfg.token  == null || apicfg.token.trim().length()  == 0 || AWSMemo.downloadInterface == null) {
        	AWSMemo.goSplash(ctx);
        }		
        
        else if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 ||
		    apicfg.token  == null || apicfg.token.trim().length()  == 0 || AWSMemo.downloadInterface == null) {
        	AWSMemo.goSplash(ctx);
        }		
		
		mynote = (ContentView)findViewById(R.id.upload_note);
		// Red is only the starting color; entering paint mode switches to Stroker.COLOR_1.
		mynote.paintView.setColor(Color.RED);
		modeButton = (Button)findViewById(R.id.modeBtn);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels per dip, for example 2.0 on a density-2 screen; makePreview uses it for the text
		// indent.
		Stroker._1dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Toggles the soft keyboard each time the activity resumes.
		switchSpaceDisplay();
	}

	
	/**
	 * Callback for modeButton
	 */
	public void toggleModeFunction(View v){
		// Bounds are set explicitly because setCompoundDrawables uses the bounds as given, unlike
		// the WithIntrinsicBounds variant.
		Resources res = getResources();
		Drawable pen = res.getDrawable(R.drawable.tool_pen);
		pen.setBounds(0, 0, pen.getIntrinsicWidth(), pen.getIntrinsicHeight());
		Drawable keyboard = res.getDrawable(R.drawable.keyboard);
		keyboard.setBounds(0, 0, keyboard.getIntrinsicWidth(), keyboard.getIntrinsicHeight());

		if (curMode == MODE_KEYBOARD){
			curMode = MODE_PAINT;
			// setColor first stores any unfinished stroke as a layer before the color changes.
			mynote.paintView.setColor(Stroker.COLOR_1);
			Drawable d = res.getDrawable(R.drawable.red);
			// Shifts the color swatch 25 px left and 10 px down; a 40x40 swatch gets the bounds
			// (-25, 10, 15, 50).
			d.setBounds(-25, 10, d.getIntrinsicWidth()-25, d.getIntrinsicHeight()+10);
			modeButton.setCompoundDrawables(pen, null, d, null);
			
			// Hides the keyboard so it does not cover the drawing area.
			imm.hideSoftInputFromWindow(mynote.getWindowToken(), 0);
			
			mynote.setHint( "" );
			return;
		}
		else { // curMode == MODE_PAINT
			// A second tap in paint mode switches to the second color, and a third tap returns to
			// keyboard mode.
			if (mynote.paintView.curColor == Stroker.COLOR_1) {
				mynote.paintView.setColor(Stroker.COLOR_2);
				Drawable d = res.getDrawable(R.drawable.blue);
				d.setBounds(-25, 10, d.getIntrinsicWidth()-25, d.getIntrinsicHeight()+10);
				modeButton.setCompoundDrawables(pen, null, d, null);
				return;
			}
			// else
			curMode = MODE_KEYBOARD; 

			modeButton.setCompoundDrawables(keyboard, null, null, null);			
			mynote.requestFocus();
			
			mynote.setHint( R.string.tip_note_taking );
			// Forces the keyboard back up for typing.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
			return ;
		}
	}
	
	
	public void zoomin(View v){
	}
	
	public void zoomout(View v){
	}
	
	
	/**
	 * Callback for saveButton
	 */
	public void saveFunction(View v){
		// -- save to file
		if( isSDCardReady() ){
			// Final so the anonymous ProgressTask can read it.
			final String folder = NOTE_ROOT;
			
			// -- create folder
			File cache = new File( folder );
			// The result is not checked because mkdirs also returns false when the folder already
			// exists; a real failure shows up when the file is opened.
			cache.mkdirs();
			

			// -- create file to target path
			// -- file name is according to current datetime
			
			Date curDate = new Date(System.currentTimeMillis());
			// Any drawn stroke, whether stored as a layer or still being drawn, makes the note an
			// image that also contains the typed text; text alone is written as a .txt file.
			boolean isPNG = !mynote.paintView.isEmpty();
			// filename : current datetime
			final String fileName = dateFormat.format(curDate) + (isPNG ? ".jpg" : ".txt");
	        
	        // when note has drawings: save a preview image of the content
	        if( isPNG ){
	        	// -- plain text notes are written directly instead
	        	new Progress(this, R.string.prompt_saving, -1, new ProgressTask(){
					@Override
					public boolean doInBackground() {
						// The Progress task calls this and passes its boolean result to
						// onPostExecute.
						return makePreview(folder + "/" + fileName);
					}
					@Override
					public void onPostExecute(boolean res) {
						sendResult(res, folder, fileName);
					}
	        	}).show();
	        } 
	        else {
	            // Text notes are written directly on the calling thread.
	            String note_contents = mynote.getText().toString() ;
	        	boolean res = createNote(this, folder + "/" + fileName, note_contents);
	            sendResult(res, folder, fileName);
	        }
	    
	        
		} // --- if( isSDCardReady() ){ --- 
		else{
			// -- sdCard is not ready
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the OK button is the only way out, and it finishes the activity
			// without setting a result.
			builder.setMessage( R.string.fail_msg )
				   .setCancelable(false)
				   .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	     ((Activity)ctx).finish();
				    	}
				   });
		        	
			AlertDialog alert = builder.create();
			alert.show();
		}
			
	}
	
	
	// execute by saveFunction
	private void sendResult(boolean res, String fp, String fn){
        if(res){
        	// -- send the actual file name
        	File noteFile = new File(fp + "/" + fn);
        	Bundle bundle = new Bundle();
        	// The caller receives the absolute file path under the "fileuri" key.
        	bundle.putString("fileuri", noteFile.getAbsolutePath());
        	Intent intent = new Intent();
        	intent.putExtras(bundle);
        	// The result is set before finish so the caller receives it.
        	setResult(Activity.RESULT_OK, intent);
        	((Activity)ctx).finish();
        } else {
        	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        	builder2.setMessage( R.string.fail_msg )
     				.setCancelable(false)
     				.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener(){
     					public void onClick(DialogInterface dialog, int id) {
     						((Activity)ctx).finish();
     		    	    }
     		    	});
        	AlertDialog alert = builder2.create();
        	alert.show();
        }
	}
	
	
	static Context ctx = null;
	
	/**
	 * Check if the SDCard is accessible.
	 * 
	 * @return 	Return {@code true} if the SDCard is readied, {@code false} otherwise
	 */
	private boolean isSDCardReady(){
		// Only a read-write mount counts; a read-only mount returns false.
		if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Help function to make a preview JPEG image
	 */
	private boolean makePreview(String fpath){
		int width = mynote.getWidth();
		// The width is 0 before the view has been laid out, so nothing can be rendered.
		if (width == 0) 
			return false; 

		int offsetY = 0; // record the ((y)) position (the offset between real & abs)
		Editable text = mynote.getText(); // note: may be null!
		Layout layout = null;
		// This is the padded bottom of the drawn area in content coordinates, which already
		// include scroll.
		int height = mynote.paintView.getRealBottom(); // the bottom base
		
		// When there is text, the image starts at the top of the content and is as tall as the
		// drawing or the text layout, whichever is taller.
		if (text != null && text.length() != 0){
			layout = mynote.getLayout();
			int h = layout.getHeight();
			if (height < h)
				height = h;
		}
		else{ // only paint
			// With only a drawing, the image is cropped to the drawn band: realTop 300 and
			// realBottom 700 give offsetY 300 and a height of 400.
			offsetY = mynote.paintView.getRealTop();
			height = height - offsetY;
		}
		
		if (height == 0)
			return false;

		float scale = 1.0f;
		// The longer side is scaled to MAX_PICTURE: 1080x2000 gives a scale of 0.64, so the bitmap
		// is 691x1280.
		if (width > MAX_PICTURE || height > MAX_PICTURE) {
			if (width > height)
				scale = (float) MAX_PICTURE / width;
			else
				scale = (float) MAX_PICTURE / height;
		}
	
		boolean success = false;
		Bitmap bitmap = null;
		while (!success) {
			int bw = (int) (width * scale);
			int bh = (int) (height * scale);
			if (bw <= 0 || bh <= 0)
				return false;
			try {
				// shrink the bitmap until it can be allocated
				bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
				success = true;
			} catch (Throwable th) {
				// Each failed allocation shrinks the scale by 20% (0.533, 0.427, 0.341…); the loop
				// ends once an allocation succeeds, or with false once a side has shrunk to 0.
				scale *= 0.8;
			}
		}
		// Fills the whole bitmap with an opaque background, because JPEG stores no alpha.
		bitmap.eraseColor(0xFFF7F7F7);
		
		Canvas canvas = new Canvas(bitmap);
		// Scaling is applied before the translation, so offsetY is given in unscaled content
		// pixels.
		canvas.scale(scale, scale);
		canvas.translate(0, -offsetY); // tune the ((Y)) base
        mynote.paintView.onDraw(canvas);
        
        if (layout != null){
        	// The text is drawn over the strokes and indented by 10 dip.
        	canvas.translate(10 * Stroker._1dip, 0);
        	layout.draw(canvas);
        }
        
        // save as jpeg
		BufferedOutputStream bos = null;		
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fpath));
			// Quality 100; the method returns whatever compress reports.
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();
			return compressed;
		} catch (final Throwable th) {
			Log.d(TAG,th.getMessage());
			return false;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (final Throwable th) {
				}
			}
			// Runs on every path after allocation, so the bitmap's pixels are always released.
			bitmap.recycle();
		}
	}	 
	
	/**
	 * Create an text file for note in plain text
	 * @param cntx Context instance
	 * @param file File path and filename
	 * @param note Text content
	 */
	private boolean createNote(Context cntx, String file, String note) {
		// Becomes true only after both the write and the close succeed; any exception leaves it
		// false.
		boolean result = false ;
		Writer output = null;
		try {			
			output = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF8"));
			output.write(note);
			output.close();
			result = true ;
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG,e.getMessage());
		} catch (FileNotFoundException e) {
			Log.d(TAG,e.getMessage());
		} catch (IOException e) {
			Log.d(TAG,e.getMessage());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		Log.d(TAG,"Your file has been written:" + file);
		return result;
	}
	
	
	public void cancelFunction(View v){
		this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The home button closes the note and returns false; every other item returns true.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			cancelFunction(null);
			result = false;
			break;
		}
		}
		return result;
	}
	
	private void switchSpaceDisplay() {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
