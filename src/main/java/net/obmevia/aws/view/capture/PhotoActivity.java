/*
 * Loads the image file named by the "photo" intent extra into the PhotoView and lets the user draw
 * on it in one of two pen colours, or switch to crop or select mode. It saves the current region
 * as a JPEG and returns its URL-encoded absolute path in the "fileuri" result extra. The three
 * modes exclude one another: setCropFunction and setSelectFunction each clear the view's other
 * flag and call resetCropBtn or resetSelectBtn. Those copy the flag back and rerun the setter with
 * null, which only redraws icons. Saving draws into a bitmap on a Progress worker thread, then
 * sendResult finishes on the UI thread.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoActivity extends BaseSkitchActivity 
{
	   private static final String TAG = "UploadPhotoActivity";

	private FrameLayout modeButton;
	private FrameLayout undoButton;
	private FrameLayout redoButton;
	private FrameLayout cropButton;
	private FrameLayout selectButton;
	/**
	 * Buttons setFrameBackground can highlight; filled only by loadFileSuccess, so before a photo
	 * loads that method changes only the crop and select icons.
	 */
	private List<FrameLayout> mFrameLayouts = new ArrayList<FrameLayout>();
	/**
	 * Copies of the view's cropable and selectable flags, reread by resetCropBtn and
	 * resetSelectBtn before each redraw.
	 */
	private boolean cropChecked = false;
	private boolean selectChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo);

		getSupportActionBar().hide();

		ctx=this;		
		
		 apicfg = AWSMemo.getApiCfg("0");
			
	        // Without a non-blank user id and token in the config for "0", or without
	        // AWSMemo.downloadInterface, the user is sent to the splash screen.
	        if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.token == null || apicfg.token.trim().length() == 0 || AWSMemo.downloadInterface == null )
	        	AWSMemo.goSplash(ctx);
	
		 else if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.token == null || apicfg.token.trim().length() == 0 || AWSMemo.downloadInterface == null )
		 				AWSMemo.goSplash(ctx);


		mynote = (PhotoView) this.findViewById(R.id.upload_photo);
		mynote.isFirstLoad=true;
		mynote.setColor(0xffff0000);
		
		modeButton = (FrameLayout) findViewById(R.id.modeBtn);
		undoButton = (FrameLayout) findViewById(R.id.undoBtn);
		redoButton = (FrameLayout) findViewById(R.id.redoBtn);
		cropButton = (FrameLayout) findViewById(R.id.cropBtn);
		selectButton = (FrameLayout) findViewById(R.id.selectBtn);
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels per density-independent pixel, kept statically on Stroker; on a screen of density
		// 2.0 this is 2.0.
		Stroker._1dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);

		final String file = getIntent().getStringExtra("photo") ;
		final File f = file == null ? null : new File(file);
		// Fails when the extra is missing, the layout has no PhotoView, or the path names no
		// existing file; f is non-null whenever file is.
		if( file == null || mynote == null || ( f != null && f.exists() == false) )
		{
			Toast.makeText(getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
			System.gc();
            finish();

		} else {
				// With a null view no button is highlighted; the call picks the starting pen
				// colour as traced on toggleModeFunction.
				toggleModeFunction(null);
				
				// Posting to the view defers the load to a later turn of the UI message queue,
				// after the view is attached, instead of running it inside onCreate.
				findViewById(R.id.upload_photo).post(new Runnable(){
					@Override
					public void run() {
						mynote.setSelectable(true);
						mynote.isSelecting=true;
						
						mynote.mHandler.sendEmptyMessageDelayed(PhotoView.MESSAGE_SHOW_PHOTO_SELECTED_MESSAGE, 1500);                                

						if(mynote.loadPhoto(f) == false){
							loadFileFail();
						}
						else
							loadFileSuccess();
					}});
		}
	}

	private void loadFileFail()
	{
		Toast.makeText(getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
		System.gc();
		finish();
	}
	
	private void loadFileSuccess()
	{
		// The view was made selectable before loading, so select mode is shown and
		// setCropFunction(null) refreshes the crop icon; the buttons are registered only
		// afterwards, with select highlighted.
		resetSelectBtn();
		setCropFunction(null);
		setSelectFunction(null);
		mFrameLayouts.add(modeButton);
		mFrameLayouts.add(cropButton);
		mFrameLayouts.add(selectButton);
		setFrameBackground(selectButton);
	}
	
	
	/**
	 * Highlights v if it is a registered button and clears the rest; a null v clears them all.
	 * Crop and select show their "_click" icons only when v is that button.
	 */
	private void setFrameBackground(View v) {
		for(int i = 0; i < mFrameLayouts.size(); i++) {
			FrameLayout fl = mFrameLayouts.get(i);
			if(fl == v) {
				fl.setBackgroundResource(R.drawable.control_select_5items);
			} else {
				fl.setBackgroundDrawable(null);
			}
		}
		if(v == cropButton) {
			cropButton.setForeground(getResources().getDrawable(
					R.drawable.crop2_click));
		} else {
			cropButton.setForeground(getResources().getDrawable(
					R.drawable.crop2));
		}
		if(v == selectButton) {
			selectButton.setForeground(getResources().getDrawable(
					R.drawable.select_click));
		} else {
			selectButton.setForeground(getResources().getDrawable(
					R.drawable.select));
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			if (mynote != null)
				mynote.onOrientationChange = true;
		
	}

	@Override
	public void onDestroy() {
	    
		Log.d("PhotoActivity", "onDestory");
		super.onDestroy();
		if (mynote != null) 	    mynote.destroy();
	}

	@Override
	public void undoFunction(View v) {
		mynote.undo();
		resetUndoBtn();
	}

	@Override
	public void resetUndoBtn() {
		super.resetUndoBtn();
		getResources();

		int t = mynote.getUndoTimes();
		if (t == 0) {
			undoButton.setEnabled(false);
		} else {
			undoButton.setEnabled(true);
		}

		t = mynote.getRedoTimes();
		if (t == 0) {
			redoButton.setEnabled(false);
		} else {
			redoButton.setEnabled(true);
		}		
	}

	@Override
	public void redoFunction(View v) {
		mynote.redo();
		resetUndoBtn();

	}

	/**
	 * Leaves crop and select mode and sets the pen colour. From pen mode the colour alternates:
	 * COLOR_1 becomes COLOR_2 and back. From crop or select mode curColor is flipped first, so
	 * COLOR_1 turns into COLOR_2, the test below picks COLOR_1 again, and the pen returns in the
	 * colour it had.
	 */
	public void toggleModeFunction(View v) {
		setFrameBackground(v);
		
		if (mynote.getCropable() || mynote.getSelectable()) {
			if (mynote.curColor == Stroker.COLOR_1)
				mynote.curColor = Stroker.COLOR_2;
			else
				mynote.curColor = Stroker.COLOR_1;
		}
		mynote.setSelectable(false);
		resetSelectBtn();
		mynote.setCropable(false);
		resetCropBtn(false);
		if (mynote.curColor != Stroker.COLOR_1) {
			mynote.setColor(Stroker.COLOR_1);
			Drawable d = getResources().getDrawable(R.drawable.tool_pen_red);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			modeButton.setForeground(d);
		} else {
			mynote.setColor(Stroker.COLOR_2);
			Drawable d = getResources().getDrawable(R.drawable.tool_pen_green);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			modeButton.setForeground(d);
		}

	}

	/**
	 * Plain pen icon with no highlight, shown while crop or select mode is active.
	 */
	public void disablePenMode() {
		Drawable d = getResources().getDrawable(R.drawable.tool_pen);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		modeButton.setForeground(d);
		modeButton.setBackgroundDrawable(null);
	}

	public void saveFunction(View v) {
		// With external storage not mounted nothing is saved, and the dialog's only button closes
		// the activity.
		if (isSDCardReady()==false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.fail_msg)
				   .setCancelable(false)
				   .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
						           ((Activity) ctx).finish();
					                }
							});
				   AlertDialog alert = builder.create();
				   alert.show();
		} else {
			final String dirPath = NOTE_ROOT;
			final File dir = new File(dirPath);
			dir.mkdirs();
			final long currentTimeMillis = System.currentTimeMillis();
			final Date mDate = new Date(currentTimeMillis);
			final String fileName = dateFormat.format(mDate) + ".jpg";

			// doInBackground runs on a worker thread and onPostExecute back on the UI thread; a
			// max of -1 makes Progress show a spinner.
			final ProgressTask task = new ProgressTask() {
				@Override
				public boolean doInBackground() {
					return makePreview(dirPath + "/" + fileName);
				}

				@Override
				public void onPostExecute(boolean result) {
					sendResult(result, dirPath, fileName);
				}
			};

			(new Progress(this, R.string.prompt_saving, -1, task)).show();
		}
	}

	/**
	 * On success the path is returned URL-encoded with the default charset, so "/sdcard/a b.jpg"
	 * arrives as "%2Fsdcard%2Fa+b.jpg" and the receiver must decode it. On failure a dialog closes
	 * the activity once acknowledged.
	 */
	private void sendResult(boolean result, String fp, String fn) {
		if (result == true) {
			File noteFile = new File(fp + "/" + fn);

			Bundle bundle = new Bundle();
			bundle.putString("fileuri", URLEncoder.encode(noteFile.getAbsolutePath()));
			Intent in = new Intent();
			in.putExtras(bundle);
			setResult(Activity.RESULT_OK, in);
			if (mynote != null) {
				mynote.destroy();
			}
			((Activity) ctx).finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.fail_msg).setCancelable(false).setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					((Activity) ctx).finish();
				}
			});
			builder.show();
		}
	}

	private boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Renders the view's region curOp.curRect at image resolution and writes it as a JPEG at
	 * quality 100. It returns false on a zero scale, an empty side or a failed write.
	 */
	private boolean makePreview(String fpath) {
		if (mynote.curOp.scale == 0)
			return false;
		// View size divided by the view's scale, rounded to the nearest pixel: a region 540 wide
		// at scale 0.5 gives 1080.5, stored as 1080.
		final int width = (int) (mynote.curOp.curRect.width() / mynote.curOp.scale + 0.5f);
		if (width <= 0)
			return false;
		final int height = (int) (mynote.curOp.curRect.height() / mynote.curOp.scale + 0.5f);
		if (height <= 0)
			return false;

		float rate = 1f;
		// Caps the longer side at MAX_PICTURE, keeping the aspect ratio: if MAX_PICTURE were 1500,
		// 3000 by 2000 would give rate 0.5 and a 1500 by 1000 bitmap.
		if (width > MAX_PICTURE || height > MAX_PICTURE) {
			if (width > height) {
				rate = (float) MAX_PICTURE / width;
			} else {
				rate = (float) MAX_PICTURE / height;
			}
		}

		boolean success = false;
		Bitmap bitmap = null;
		// shrink the bitmap until it can be allocated
		for (;;) {
			final int w = (int) (width * rate);
			final int h = (int) (height * rate);
			if (w <= 0 || h <= 0)
				return false;
			try {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (Throwable e) {
				// A failed allocation, typically OutOfMemoryError and hence Throwable, shrinks
				// both sides by 20%: 1280, 1024, 819. The loop exits once an allocation succeeds, or
				// with false once a side has shrunk to 0.
				rate *= 0.80;
				continue;
			}
			break;
		}

		// JPEG has no alpha channel, so the bitmap is filled opaque first to give the strokes a
		// flat background.
		bitmap.eraseColor(0xfff7f7f7);
		canvas = new Canvas(bitmap);
		// Scale is applied before translate, so curRect's top-left, in view units, lands at the
		// origin and each view unit becomes rate/scale bitmap pixels.
		canvas.scale(rate/mynote.curOp.scale, rate/mynote.curOp.scale);
		canvas.translate(-mynote.curOp.curRect.left, -mynote.curOp.curRect.top);
		mynote.onDraw(canvas);

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fpath));
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (Throwable e) {
			Log.d(TAG, e.getMessage());
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Throwable ee) {
					// A failed close means buffered data may not have reached the file, so the
					// result counts as failed.
					success = false;
				}
			}
			bitmap.recycle();
		}
		return success;
	}

	public void cancelFunction(View v) {
		finish();
	}


	public void zoomIn(View v) {
		// Zoom stays between a scale rate of 1 and 2 and needs at least one layer.
		if (mynote != null && mynote.layerOps != null && mynote.layerOps.size() > 0 && mynote.getCurrentScaleRate() < 2.f) {
			mynote.zoomIn();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.upload_photo).post(new Runnable() {
			@Override
			public void run() {
				mynote.triggerpreviewer();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mynote.stoppreviewer();
	}

	public void backFunction(View target) {
	     	overridePendingTransition(0,0);
			((Activity) ctx).finish();
		}

/**
 * Back and HOME finish the activity through backFunction and return false without calling
 * super.onKeyDown; other keys get the default handling.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean ret = true;
	switch (keyCode) {
    case KeyEvent.KEYCODE_HOME:
	case KeyEvent.KEYCODE_BACK:
		 backFunction(null);
		ret = false;
		break;
	default:
		break;
	}

	return ret ? super.onKeyDown(keyCode, event) : false;
}
	public void zoomOut(View v) {
		if (mynote != null && mynote.layerOps != null && mynote.layerOps.size() > 0 && mynote.getCurrentScaleRate() > 1.0f) {
			mynote.zoomOut();
		}
	}

	/**
	 * A non-null v is a tap that highlights crop and checks it; a null v only redraws from
	 * cropChecked. When checked, select mode and the pen icon are cleared; otherwise, unless
	 * select is on, the pen icon for curColor returns. The crop icon shows normal or disabled by
	 * clickability. The view's cropable flag ends equal to cropChecked.
	 */
	public void setCropFunction(View v) {
		if (v != null) {
			setFrameBackground(v);
			cropChecked = true;
		}
		Drawable bn = null;
		if (cropButton.isClickable()) {
			bn = getResources().getDrawable(R.drawable.crop2);
		} else {
			bn = getResources().getDrawable(R.drawable.crop2_disable);
		}
		bn.setBounds(0, 0, bn.getIntrinsicWidth(), bn.getIntrinsicHeight());
		if (cropChecked) {
			mynote.setSelectable(false);
			resetSelectBtn();
			disablePenMode();
		} else {
			if (mynote.getSelectable() == false) {
				if (v != null) {
					setFrameBackground(modeButton);
				}
				if (mynote.curColor == Stroker.COLOR_1) {
					Drawable d = getResources().getDrawable(R.drawable.tool_pen_red);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					modeButton.setForeground(d);
				} else {
					Drawable d = getResources().getDrawable(R.drawable.tool_pen_green);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					modeButton.setForeground(d);
				}
			}
			cropButton.setForeground(bn);
		}

		mynote.setCropable(cropChecked);
	}

	@Override
	public void resetCropBtn(boolean setunclickable) {
		cropChecked = mynote.getCropable();
		if (setunclickable) {
			cropButton.setClickable(!cropButton.isClickable());
			setFrameBackground(selectButton);
		}
		setCropFunction(null);
	}


	/**
	 * A tap checks select and turns crop off through resetCropBtn. That nested reset finds
	 * cropable already false, so it does not call back into select mode.
	 */
	public void setSelectFunction(View v) {
		if (v != null) {
			setFrameBackground(v);
			selectChecked = true;
		}
		if (selectChecked) {
			mynote.setCropable(false);
			resetCropBtn(false);
			disablePenMode();
		} else if (mynote.getCropable() == false) {
			if (mynote.curColor == Stroker.COLOR_1) {
				Drawable d = getResources().getDrawable(R.drawable.tool_pen_red);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				modeButton.setForeground(d);
			} else {
				Drawable d = getResources().getDrawable(R.drawable.tool_pen_green);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				modeButton.setForeground(d);
			}
		}

		mynote.setSelectable(selectChecked);
	}

	@Override
	public void resetSelectBtn() {
		// Rereads the view's selectable flag so the null call redraws the current state.
		selectChecked = mynote.getSelectable();
		setSelectFunction(null);
	}	
}
