/*
 * Lets the user write a note either by typing into a text view or by drawing on a PhotoView, then
 * saves it and returns the saved file's path to the caller. The shared field curMode decides which
 * of the two views takes input: keyboard mode disables drawing and shows the soft keyboard, and
 * paint mode enables drawing, pen colours and the zoom buttons. On save, a note with drawn layers
 * is rendered to a JPEG by makePreview on a background task, and a text-only note is written as
 * UTF-8 text. Both kinds are saved under NOTE_ROOT with a timestamp name, and sendResult then
 * reports the outcome.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SkitchNoteActivity extends BaseSkitchActivity
{
	/**
	 * Values of curMode. MODE_KEYBOARD routes input to the text view, and MODE_PAINT routes it to
	 * the drawing view.
	 */
	public static final int MODE_KEYBOARD = 0;
	public static final int MODE_PAINT = 1;	
	private static final String TAG = "SkitchNoteActivity";
	public ContentView mytextnote;
	private String noteText = "";
	public int curMode = MODE_KEYBOARD;
	public InputMethodManager imm;
	/**
	 * Toolbar buttons that share one highlight. setFrameBackground gives the chosen one the
	 * selection background and clears the others.
	 */
	private List<FrameLayout> mFrameLayouts = new ArrayList<FrameLayout>();	
	private FrameLayout modeButton;
	private FrameLayout penmodeButton;
	private FrameLayout undoButton;
	private FrameLayout redoButton;
	private ToggleButton selectButton;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		getSupportActionBar().hide();
		setContentView(R.layout.upload_skitchnote);		
		
		ctx = SkitchNoteActivity.this;
		apicfg = AWSMemo.getApiCfg("0");
		// Sends the user to the splash screen when there is no API config, the user id or token is
		// blank, or there is no download interface.
		if(apicfg==null ||apicfg.userid==null || apicfg.userid.trim().length()==0 || apicfg.token==null || apicfg.token.trim().length()==0 || AWSMemo.downloadInterface==null){			
			AWSMemo.goSplash(ctx);
		}
		else if(apicfg==null ||apicfg.userid==null || apicfg.userid.trim().length()==0 || apicfg.token==null || apicfg.token.trim().length()==0 || AWSMemo.downloadInterface==null){			
			AWSMemo.goSplash(ctx);
		}	

		// Optional path of an existing text file whose contents prefill the text view.
		final String file = getIntent().getStringExtra("note");
				
		mytextnote = (ContentView)findViewById(R.id.upload_note); // 輸入文字處		
		mynote = (PhotoView) findViewById(R.id.upload_photo); // 畫圖處
		
		// The [file] might be empty; only load its text when it exists
		findViewById(R.id.upload_photo).post(new Runnable() 
		{		
			@Override
			public void run()
			{
				// The activity starts in keyboard mode, so a blank drawing is loaded and touch
				// drawing stays off.
				mynote.loadPhoto(null);
				mynote.setEnabled(false);
				
				// Rejects a null or blank path. A path to a missing file leaves the text view
				// empty.
				if(file != null && file.toLowerCase().trim().length() > 0) 
				{
					File tmpF = new File(file); 
					if( tmpF.exists() ) 
						mytextnote.setText(decodeTextFile(new File(file)));
				}

				displayZoomControler();
			}
		});		
		
		modeButton = (FrameLayout)findViewById(R.id.modeBtn); 
		penmodeButton = (FrameLayout)findViewById(R.id.penmodeBtn);
		undoButton = (FrameLayout)findViewById(R.id.undoBtn);
		redoButton = (FrameLayout)findViewById(R.id.redoBtn);
		selectButton = (ToggleButton)findViewById(R.id.selectBtn);
		// Undo and redo stay disabled until resetUndoBtn finds history in the drawing view.
		selectButton.setVisibility(View.INVISIBLE);
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels per dip, shared through a static field. For example, a display density of 2.0
		// stores 2.0.
		Stroker._1dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);		
		// Sets up the select button's icons and makes the drawing view's selectable flag match the
		// toggle's checked state.
		setSelectFunction(null);		
		mFrameLayouts.add(modeButton);
		mFrameLayouts.add(penmodeButton);
		
		// Highlights the keyboard button to match the starting mode.
		setFrameBackground(modeButton);
		previewListener(null);
	}
	
	/**
	 * Forwards touches on the preview image to mynote.movePreview, whose return value decides
	 * whether the touch is consumed. makePreview calls this again after a successful save.
	 */
	public void previewListener(View view)
	{
		ImageView i = (ImageView)findViewById(R.id.preview_area);
		if(i != null)
		{
			i.setFocusable(true);
			i.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					v.setFocusableInTouchMode(true);
					return mynote.movePreview(v, event);					
				}});			
		}
	}
	
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestory");
		super.onDestroy();
	}
	
	/**
	 * Matches the given view by identity, so a view that is not in mFrameLayouts clears every
	 * highlight. The keyboard icon shows its clicked form only while modeButton is the chosen
	 * view.
	 */
	private void setFrameBackground(View layout)
	{	
		for(int i=0; i<mFrameLayouts.size(); i++)
		{
			FrameLayout f = mFrameLayouts.get(i);
			if(f == layout)
				f.setBackgroundResource(R.drawable.control_select_4items);
			else
				f.setBackgroundDrawable(null);
		}
		if( layout == modeButton )
			modeButton.setForeground(getResources().getDrawable(R.drawable.keyboard_click));
		else
			modeButton.setForeground(getResources().getDrawable(R.drawable.keyboard));
	}		
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Shows or hides the soft keyboard again, depending on the mode in use before the pause.
		switchSpaceDisplay();
		
		// The posted task restarts the previewer that onPause stopped. The direct call below
		// updates the zoom buttons at once with the current scale.
		findViewById(R.id.upload_photo).post(new Runnable() 
		{
			public void run()
			{
				mynote.triggerpreviewer();
				displayZoomControler();							
			}
		});
		displayZoomControler();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		
		imm.hideSoftInputFromWindow(mytextnote.getWindowToken(), 0);
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
			if(mynote!=null) mynote.onOrientationChange = true;

		// Steps out one zoom level at a time until the drawing is back at scale 1.
		while(mynote.getCurrentScaleRate() > 1.0F)	
			this.zoomOut(null);
	
		if(curMode == MODE_PAINT)
			displayZoomControler();
		else
		{
			// In keyboard mode, calling the pen toggle and then the keyboard toggle passes through
			// paint mode and back, so the keyboard-mode state (full-size drawing, focus, icons) is
			// applied again for the new layout.
			toggleModeFunction(findViewById(R.id.penmodeBtn));
			toggleModeKeyboardFunction(findViewById(R.id.modeBtn));
		}
		
	}		
	
	/**
	 * XOR with GONE (8) flips between the two states: VISIBLE (0) ^ 8 gives GONE, and GONE ^ 8
	 * gives 0.
	 */
	public void setPreViewVisible(View view)
	{		
		if(findViewById(R.id.preview_area) != null)
			findViewById(R.id.preview_area).setVisibility(View.GONE ^ findViewById(R.id.preview_area).getVisibility());
	}		
	
	/**
	 * Coming from keyboard mode, this enters paint mode with COLOR_1. In paint mode each tap swaps
	 * COLOR_1 and COLOR_2 and sets the matching pen icon. A current colour that is neither one is
	 * left unchanged.
	 */
	public void toggleModeFunction(View layout)
	{	
		setFrameBackground(layout);
		mytextnote.setHint("");
		
		
		if(curMode == MODE_KEYBOARD)
		{				
			curMode = MODE_PAINT;						
			mynote.setColor(Stroker.COLOR_1);
			mynote.setEnabled(true);
			mynote.zoomIn();
			mynote.zoomIn();
			mynote.postInvalidate();
			Drawable draw = getResources().getDrawable(R.drawable.tool_pen_red);
			draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
			penmodeButton.setForeground(draw);	
			
			imm.hideSoftInputFromWindow(mytextnote.getWindowToken(), 0);			
		}
		else
		{
			if(mynote.curColor == Stroker.COLOR_1)
			{
				curMode = MODE_PAINT;
				mynote.setEnabled(true);			
				mynote.setColor(Stroker.COLOR_2);
				Drawable draw = getResources().getDrawable(R.drawable.tool_pen_green);
				draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
				penmodeButton.setForeground(draw);				
			}			
			else
				if(mynote.curColor == Stroker.COLOR_2)
				{
					curMode = MODE_PAINT;				
					mynote.setEnabled(true);
					mynote.setColor(Stroker.COLOR_1);
					Drawable draw = getResources().getDrawable(R.drawable.tool_pen_red);
					draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
					penmodeButton.setForeground(draw);				
				}
		}
		
		// Whatever zoom was applied above, the drawing ends this call back at scale 1.
		while(mynote.getCurrentScaleRate() > 1.0F)	
			this.zoomOut(null);
			
		displayZoomControler();
	}
	
	@Override
	protected void onPause()
	{		
		imm.hideSoftInputFromWindow(mytextnote.getWindowToken(), 0);
		super.onPause();		

		// Stops the previewer, which onResume restarts.
		mynote.stoppreviewer();
	}

	/**
	 * Puts back the neutral pen icon. Because curMode is keyboard at this point, the zoom buttons
	 * become hidden.
	 */
	public void disablePenMode()
	{		
		Drawable draw = getResources().getDrawable(R.drawable.tool_pen);
		draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
		penmodeButton.setForeground(draw);
		
		displayZoomControler();
	}
	
	/**
	 * In paint mode, a scale of 1 or less shows only zoom-in, and 2 or more shows only zoom-out. A
	 * scale in between, such as 1.5, leaves both as they were. Outside paint mode both are hidden.
	 */
	private void displayZoomControler()
	{	
		float scale = 1.0F;
		
		if(mynote!=null && curMode == MODE_PAINT)
		{
			scale = mynote.getCurrentScaleRate();
			if( scale <= 1 )				
			{
				if(findViewById(R.id.zoomOut)!=null) findViewById(R.id.zoomOut).setVisibility(View.INVISIBLE);
				if(findViewById(R.id.zoomIn)!=null) findViewById(R.id.zoomIn).setVisibility(View.VISIBLE);					
			}
			else if( scale >= 2 )
			{
				if(findViewById(R.id.zoomOut)!=null) findViewById(R.id.zoomOut).setVisibility(View.VISIBLE);
				if(findViewById(R.id.zoomIn)!=null) findViewById(R.id.zoomIn).setVisibility(View.INVISIBLE);						
			}		
		}
		else
		{
			if(findViewById(R.id.zoomOut)!=null) findViewById(R.id.zoomOut).setVisibility(View.INVISIBLE);
			if(findViewById(R.id.zoomIn)!=null) findViewById(R.id.zoomIn).setVisibility(View.INVISIBLE);						
		}
	}

	/**
	 * Focuses the text view, forces the soft keyboard up, disables drawing and returns the drawing
	 * view to full size.
	 */
	public void toggleModeKeyboardFunction(View layout)
	{			
		setFrameBackground(layout);
		
		curMode = MODE_KEYBOARD;		
		mynote.setEnabled(false);		
		mytextnote.requestFocus();	
		mytextnote.setHint(R.string.tip_note_taking);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		mynote.setToFull();
		disablePenMode();
	}
	
	@Override
	public void undoFunction(View view)
	{		
		mynote.undo();		
		resetUndoBtn();
	}	
	
	/**
	 * Each button is enabled exactly when the drawing view reports a non-zero count for it.
	 */
	@Override
	public void resetUndoBtn()
	{		
		super.resetUndoBtn();
		Resources res = getResources();
		int t;				
		t = mynote.getUndoTimes();
		undoButton.setEnabled(t!=0);
		t = mynote.getRedoTimes();
		redoButton.setEnabled(t!=0);		
	}
	
	@Override
	public void redoFunction(View view)
	{
		mynote.redo();		
		resetUndoBtn();
	}	

	public void zoomIn(View view)
	{
		// Zoom-in acts only in paint mode, when there are layer ops, and below scale 2.0. Zoom-out
		// below has the same conditions but needs a scale above 1.0.
		if(curMode == MODE_PAINT && mynote!=null && mynote.layerOps!=null && mynote.getCurrentScaleRate()<2.0F)
			mynote.zoomIn();
	}
	
	public void zoomOut(View view)
	{
		if(curMode == MODE_PAINT && mynote!=null && mynote.layerOps!=null && mynote.getCurrentScaleRate()>1.0F)
			mynote.zoomOut();
	}
	
	public void saveFunction(View view)
	{					
		boolean isPNG = false;	

		if(curMode == MODE_KEYBOARD)
			imm.hideSoftInputFromWindow(mytextnote.getWindowToken(), 0);

		if (isSDCardReady())
		{
			final String fp = NOTE_ROOT;
			File cr = new File(fp);
			cr.mkdirs();

			Date mDate = new Date(System.currentTimeMillis());
			// Any drawn layer makes the note an image saved with a .jpg name. Otherwise it is
			// saved as .txt, and the name comes from the current time through dateFormat.
			isPNG = !mynote.layerOps.isEmpty();
			final String fn = dateFormat.format(mDate) + (isPNG ? ".jpg" : ".txt");
			if( isPNG )
			{						
				float scale = mynote.getCurrentScaleRate();
				while( mynote.getCurrentScaleRate() > 1.0F )	
					this.zoomOut(null);
				
				// Rendering and compressing run in Progress's doInBackground. The result is
				// reported from onPostExecute.
				Progress progress = new Progress(this, R.string.prompt_saving, -1, new ProgressTask() {
					
					@Override
					public boolean doInBackground() {
						return makePreview(fp+"/"+fn);
					}
					
					@Override
					public void onPostExecute(boolean success) {
						sendResult(success, fp, fn);
					}
				});
				progress.show();
				
			}
			else
			{
				// A text-only note is written at once on the calling thread.
				String text = mytextnote.getText().toString();					
				boolean result = createNote(SkitchNoteActivity.this, fp + "/" + fn, text);
				sendResult(result, fp, fn);
			}
		}
		else 
		{
			// With no mounted external storage nothing is saved, and pressing OK on the dialog
			// closes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(SkitchNoteActivity.this);
			builder.setMessage(R.string.fail_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							((Activity) SkitchNoteActivity.ctx).finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}	
	
	/**
	 * On success, the caller receives RESULT_OK and a "fileuri" extra holding the URL-encoded
	 * absolute path, so "/a b.txt" becomes "%2Fa+b.txt". On failure, a dialog closes the activity
	 * when dismissed.
	 */
	private void sendResult(boolean result, String fp, String fn)
	{
		Log.d(TAG, Boolean.toString(result) + " " + fp+"  "+fn);
		if (result) 
		{
			File noteFile = new File(fp + "/" + fn);
			Bundle bundle = new Bundle();
			bundle.putString("fileuri", URLEncoder.encode(noteFile.getAbsolutePath()));
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			((Activity) ctx).finish();
		}
		else 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(SkitchNoteActivity.this);
			builder.setMessage(R.string.fail_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							((Activity)SkitchNoteActivity.ctx).finish();
						}
					});
			builder.create().show();
		}
	}
	
	private boolean isSDCardReady()
	{
		return android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Renders the drawing, plus the text when there is any, into a JPEG at fpath. It returns false
	 * if the drawing has zero scale, either dimension rounds to 0 or less, the bitmap cannot be
	 * made, or writing fails.
	 */
	private boolean makePreview(String fpath)
	{
		int width, height, w2, h2, pixelWidth, pixelHeight;
		float scale, ratioW, ratioH;
		float ratio = 1.0F;
		Editable t;
		Layout layout = null;
		boolean rtn = false;
		int i;
		Bitmap bitmap = null;
		BufferedOutputStream bos = null;

    	if(mynote.curOp.scale == 0)	return false;					
		// Converts the view rectangle to drawing units with rounding. For example, a width of 601
		// at scale 2 gives (int)(300.5 + 0.5) = 301.
		width = (int)(mynote.curOp.curRect.width()/mynote.curOp.scale + 0.5F);

		if(width <= 0)	return false;
					
		height = (int)(mynote.curOp.curRect.height()/mynote.curOp.scale + 0.5F);
		if(height <= 0)	return false;
		
		if(width == 0)	return false;	            	

		t = mytextnote.getText();
		
			if( t!=null && t.length() != 0 )
			{
				layout = mytextnote.getLayout();

				// The ratio is the larger of the two note-to-view size ratios. The output is
				// widened or heightened to hold the text view scaled by it.
				ratioW = (float)mynote.skitchnoteWidth / mynote.getWidth();
				ratioH = (float)mynote.skitchnoteHeight / mynote.getHeight();
				ratio = ratioW > ratioH ? ratioW : ratioH;    
				h2 = (int)(mytextnote.getHeight() * ratio);
				w2 = (int)(mytextnote.getWidth() * ratio);
				height = height<h2?h2:height;
				width = width<w2?w2:width;			
			}

		scale = 1.0F;
			// Caps the longer side at MAX_PICTURE. For example, with a cap of 1500, a 3000 by 2000
			// output gets scale 0.5 and becomes 1500 by 1000.
			if(width > MAX_PICTURE || height > MAX_PICTURE)
				if(width > height)
					scale = (float) MAX_PICTURE / width;
				else
					scale = (float) MAX_PICTURE / height;					
		
		// Shrink the bitmap until it can be allocated
		i = 0;
			// Each failed allocation shrinks the scale by 0.8 and tries again. It gives up once a
			// side reaches 0.
			while(i==0)
			{
				pixelWidth = (int) (width * scale);
				pixelHeight = (int) (height * scale);				
				if (pixelWidth <= 0 || pixelHeight <= 0)
					return false;
				try {
				    bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
				    break;
				} catch (Throwable e){
					scale *= 0.8;
				}
			}

		// Fills the bitmap with a fixed colour first, because JPEG output has no alpha and undrawn
		// areas would otherwise be saved from transparent pixels.
		bitmap.eraseColor(-526345);

		canvas = new Canvas(bitmap);
		// Maps drawing coordinates into the bitmap by dividing out the view's own scale and
		// shifting curRect's top-left corner to the origin.
		canvas.scale(scale/mynote.curOp.scale, scale/mynote.curOp.scale);
		canvas.translate(-mynote.curOp.curRect.left, -mynote.curOp.curRect.top);
		mynote.onDraw(canvas);
		
		if(mytextnote != null && layout!=null)
		{
			// This cast requires the text view to sit inside a RelativeLayout. The text layout is
			// drawn at the view's margins, on top of the strokes.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mytextnote.getLayoutParams();
			float FirstLeft = lp.leftMargin;
			float FirstTop = lp.topMargin;

			float widthDp = mytextnote.getWidth() / ratio;
			float heightDp = mytextnote.getHeight() / ratio;
			float newleft = FirstLeft;
			float newtop = FirstTop;
			
			if( mytextnote.getWidth() < mytextnote.getHeight() )	
			{
				if(Math.abs(mytextnote.getWidth()-mynote.skitchnoteWidth) < 20)
					newleft -= 0.0F * Stroker._1dip;                       
			}
			if( mytextnote.getHeight() < mytextnote.getWidth() )
			{
				if(Math.abs(mytextnote.getHeight()-mynote.skitchnoteHeight) < 20)
					newtop -= 0.0F * Stroker._1dip;
			}
			canvas.translate(newleft, newtop);	
			
			layout.draw(canvas);
		}

		// Compresses at JPEG quality 100. A failure to close the stream also counts as failure,
		// and the bitmap is recycled in every case.
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fpath));
            rtn = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch( Throwable t2 ) {
        	Log.d(TAG, t2.getMessage());
        } finally {
        	if( bos != null )
        		try {
        			bos.close();
        		} catch( Throwable t2 ) {
        			rtn = false;
        		}
        	bitmap.recycle();
        }
		
		if(rtn)		this.previewListener(null);
		
		return rtn;
	}	
	
	/**
	 * Writes the note as UTF-8. It returns true only if writing and closing both succeed, and any
	 * I/O error gives false.
	 */
	private boolean createNote(Context cnt, String fpath, String note)
	{
		boolean rtn = false;
		try 
		{
			Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fpath), "UTF8"));
			try {
				output.write(note);
			} finally {
				output.close();
			}
			rtn = true;			
		} catch( UnsupportedEncodingException e ) {
			Log.d(TAG, e.getMessage());
		} catch( FileNotFoundException e ) {
			Log.d(TAG, e.getMessage());
		} catch( IOException e ) {
			Log.d(TAG, e.getMessage());
		}
		Log.d(TAG, "Your file has been written:"+fpath);
			
		return rtn;
	}

	/**
	 * Closes without calling setResult, so the caller receives the default cancelled result.
	 */
	public void cancelFunction(View view)
	{
	    if(curMode == MODE_KEYBOARD)	    
	    	imm.hideSoftInputFromWindow(mytextnote.getWindowToken(), 0);	
	    
		finish();
	}
		
	/**
	 * The Up/Home item cancels the note and returns false. Every other item returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = true;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:	
            	this.cancelFunction(null);
                rtn = false;
                break;
            default:
                break;
        }

        return rtn;
	}	
	
	public void backFunction(View target)
	{
		overridePendingTransition(0, 0);
		((Activity) ctx).finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and Home close the activity with no transition animation, and false is returned for
		// them.
		switch (keyCode) {

		// back action
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:

			backFunction(null);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void switchSpaceDisplay()
	{
		if (curMode != MODE_KEYBOARD)
			imm.hideSoftInputFromWindow(mytextnote.getWindowToken(), 0);
		else
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * When checked, adds a green marker on the right, shifted 15 px left and 10 px down from its
	 * natural bounds. The drawing view's selectable flag then follows the toggle.
	 */
	public void setSelectFunction(View view)
	{
		Drawable crop = getResources().getDrawable(R.drawable.select);
		crop.setBounds(0, 0, crop.getIntrinsicWidth(), crop.getIntrinsicHeight());		
		
		if( selectButton.isChecked() )
		{
			Drawable d = getResources().getDrawable(R.drawable.green);
			d.setBounds(-15, 10, d.getIntrinsicWidth()-15, d.getIntrinsicHeight()+10);
			selectButton.setCompoundDrawables(crop, null, d, null);
		}
		else
		{		
			selectButton.setCompoundDrawables(crop, null, null, null);
		}		
		
		mynote.setSelectable(selectButton.isChecked());				
	}	
	
	/**
	 * The preview callbacks below do nothing when the layout has no preview_area view.
	 */
	@Override
	public void drawPreview(Bitmap bitmap)
	{
		ImageView i = (ImageView)findViewById(R.id.preview_area);
		if(i != null)
			i.setImageBitmap(bitmap);		
	}	
	
	@Override
	public void drawPreviewCanvas(Canvas canvas)
	{
		ImageView i = (ImageView)findViewById(R.id.preview_area);
		if(i != null)
			i.draw(canvas);
	}
	
	@Override
	public void previewInvalidate(Rect r)
	{
		ImageView i = (ImageView)findViewById(R.id.preview_area);
		if(i != null)
			i.invalidate(r);
	}
	
	private String decodeTextFile(File f)
	{
		String text = null;
	    try {
	        URL url = new URL("file://" + f.getAbsolutePath());
	        InputStream inputStream = url.openStream();
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        try {
	            int nextChar = inputStream.read();
	            while (nextChar != -1) {
	                baos.write((char) nextChar);
	                nextChar = inputStream.read();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        text = baos.toString();
	    } catch (MalformedURLException e) {
	        return null;
	    } catch (IOException e) {
	        return null;
	    }
	    return text;
	}

}
