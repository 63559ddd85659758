/*
 * Records a voice memo with the MediaRecorder kept on the AWSMemo application object, then queues
 * the finished file for upload. onCreate releases any recorder left from earlier, checks the
 * stored credentials and quick-upload folder, and calls doRecord. doRecord starts recording into a
 * temporary .amr file while mUpdateTimeTask updates the elapsed-time label. saveFunction stops
 * through stopRec, and half a second later postFile checks the file and uploadFile queues it.
 * doStop clears the shared recorder to null, and postFile relies on that null.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;

public class DialogAudioActivity extends Activity {

    private static final String TAG = "AudioActivity";

	private ApiConfig apicfg;
	private Context ctx;

	private Handler mHandler = new Handler();
	private TextView mTimeLabel;

	/**
	 * Copied from the quick-upload setting in onCreate. Recording and uploading happen only when
	 * it is positive.
	 */
	private long uploadFolder = -999;
	private boolean bBind = false;

	// 1 = recording, 2 = recording finished
	private int processStatus = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ctx = this;
		uploadFolder = AWSMemo.accSetting.quickUploadFolder;

		// A recorder from an earlier instance may still hold the microphone. stop can throw if it
		// never started, so that exception is swallowed and the recorder is still reset and
		// released.
		if ((((AWSMemo) getApplicationContext()).mMediaRecorder01) != null) {
			try {
				((AWSMemo) getApplicationContext()).mMediaRecorder01.stop();
			} catch (RuntimeException e) {
			}
			((AWSMemo) getApplicationContext()).mMediaRecorder01.reset();
			((AWSMemo) getApplicationContext()).mMediaRecorder01.release();

			((AWSMemo) getApplicationContext()).mMediaRecorder01 = null;

			mStartTime = 0;
		}

		Log.d(TAG, "start widget rec");

        apicfg = AWSMemo.getApiCfg("0");
        
		mStartTime = SystemClock.uptimeMillis() ;

		// Recording starts only with a non-blank user id, a non-blank token and a positive folder.
		// Every other case goes to the splash screen.
		if (apicfg != null && apicfg.userid != null
				&& apicfg.userid.trim().length() != 0 && apicfg.token != null
				&& apicfg.token.trim().length() != 0 ) {

			if (uploadFolder > 0) {
				setContentView(R.layout.dialog_upload_audio);
				mTimeLabel = (TextView) findViewById(R.id.recTime);
				
				doRecord();

			} else {
				AWSMemo.goSplash(ctx);
			}

		} else {
			AWSMemo.goSplash(ctx);
		}

        
	}

	public void backFunction(View v) {
		if (processStatus == 2) {
			((Activity) ctx).finish();
		} else {
			finish();
		}
	}

	public void saveFunction(View v){
		stopRec();
		// The 500 ms delay comes after stopRec has released the recorder and before postFile first
		// checks the file.
		mHandler.postDelayed(postUpload, 500);
	}

	private void postFile() {

		boolean exitflag = false;

		if (myRecAudioFile != null
				&& myRecAudioFile.exists()) {

			// postTries keeps its value across retries. Each failed read/write check adds one and
			// reposts postUpload after 1000 ms, so after five failed checks the dialog closes
			// without uploading. The loop runs only while the shared recorder is null, which
			// doStop ensures after a save.
			int i = postTries;
			while (((AWSMemo) getApplicationContext()).mMediaRecorder01 == null
					&& !exitflag) {
				if (i < 5) {
					if (myRecAudioFile.canWrite()
							&& myRecAudioFile.canRead()) {
						exitflag = true;

						uploadFile(myRecAudioFile);

					} else {
						i++;
						postTries = i;
						exitflag = true;
						mHandler.postDelayed(postUpload, 1000);
					}
				} else {
					exitflag = true;
					((Activity) ctx).finish();
				}					
			}

		}		
	}

	private void uploadFile(File myupload){
		String newName = "";

		if (uploadFolder > 0){

	    	// The extension comes from the temp file, for example ".amr". It is appended to mDate
	    	// formatted as yyyyMMddHHmmss, giving a 14-digit name plus ".amr".
	    	int dotPos = myupload.getName().lastIndexOf(".");
	    	String fileExt = "";
	    	if (dotPos > -1){
				fileExt = (myupload.getName().substring(dotPos).trim());
	    	}
	    	newName = dateFormat.format(mDate) + fileExt;

			UploadItem ui = new UploadItem(
					apicfg.userid,myupload.getAbsolutePath(), newName,
					myupload.length(), UploadItem.UP_AUDI, uploadFolder ,"");
			addCreateUploadTask(ctx , ui );
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_upload_waiting,
					Toast.LENGTH_LONG).show();
		}

		((Activity) ctx).finish();
		return;
	}

	public void stopRec() {
		// Status 2 marks the recording as finished. The timer is removed before teardown so the
		// label stops changing.
		processStatus = 2;
		mHandler.removeCallbacks(mUpdateTimeTask);
		mStartTime = 0;
	
		doStop();

	}

	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private Date mDate = new Date(System.currentTimeMillis());
	File myRecAudioFile = null;
	private int postTries = 0;

	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Log.d(TAG, "Error: " + what + ", " + extra);
		}
	};

	private OnInfoListener infoListener = new OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Log.d(TAG, "Warning: " + what + ", " + extra);
		}
	};

	Runnable postUpload = new Runnable() {

		@Override
		public void run() {

			postFile();
			
		}

	};

	/**
	 * If prepare fails, the recorder is released and nulled, the empty file is deleted and the
	 * dialog closes, so no half-built recorder stays shared.
	 */
	protected void doRecord() {

		Log.d(TAG, "do rec mStartTime:" + mStartTime);

		if (mStartTime == 0L){
			mStartTime = SystemClock.uptimeMillis();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}

		processStatus = 1;

		File root = new File(ExternalStorageHandler.getOpenCacheRoot());

		root.mkdirs();

		try {

			Date mDate = new Date(System.currentTimeMillis());

			if (myRecAudioFile == null) {
				myRecAudioFile = File.createTempFile(dateFormat.format(mDate),
						".amr", root);
			}

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		doStop(); // releases any recorder still held by the application

		(((AWSMemo) getApplicationContext())).mMediaRecorder01 = new MediaRecorder();

		(((AWSMemo) getApplicationContext())).mMediaRecorder01
				.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

		(((AWSMemo) getApplicationContext())).mMediaRecorder01
				.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

		(((AWSMemo) getApplicationContext())).mMediaRecorder01
				.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		(((AWSMemo) getApplicationContext())).mMediaRecorder01
				.setOutputFile(myRecAudioFile.getAbsolutePath());

		(((AWSMemo) getApplicationContext())).mMediaRecorder01
				.setOnErrorListener(errorListener);

		(((AWSMemo) getApplicationContext())).mMediaRecorder01
				.setOnInfoListener(infoListener);

		boolean prepared = false;
		try {
			(((AWSMemo) getApplicationContext())).mMediaRecorder01.prepare();
			prepared = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!prepared) {
			(((AWSMemo) getApplicationContext())).mMediaRecorder01.release();
			(((AWSMemo) getApplicationContext())).mMediaRecorder01 = null;
			myRecAudioFile.delete();
			Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		(((AWSMemo) getApplicationContext())).mMediaRecorder01.start();
		
		mHandler.postDelayed(mUpdateTimeTask, 1000);		
		
	}

	/**
	 * Waits one second on the calling thread, then stops, resets, releases and nulls the shared
	 * recorder and clears mStartTime. A failing stop is ignored so that release still runs.
	 */
	protected void doStop() {

		if ((((AWSMemo) getApplicationContext()).mMediaRecorder01) != null) {
			try {
				Thread.sleep(1000);

				try {
					(((AWSMemo) getApplicationContext()).mMediaRecorder01).stop();
				} catch (RuntimeException e) {
				}
				(((AWSMemo) getApplicationContext()).mMediaRecorder01).reset();
				(((AWSMemo) getApplicationContext()).mMediaRecorder01)
						.release();

				(((AWSMemo) getApplicationContext()).mMediaRecorder01) = null;

				mStartTime = 0L;



			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private enum R_STAT {
		READY, RECORDED, PLAYING, RECORDING,
	};

	private long mStartTime = 0;

	/**
	 * Shows the elapsed time as m:ss. For example, 75,300 ms gives 75 seconds, shown as "1:15",
	 * and the next run is set at start + 76,000 ms. 65,000 ms shows "1:05" through the padding
	 * branch.
	 */
	Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
		    final long start = mStartTime;
		    long millis = SystemClock.uptimeMillis() - start;
		    int seconds = (int) (millis / 1000);
		    int minutes = seconds / 60;
		    seconds = seconds % 60;
		
		    if (seconds < 10) {
		        mTimeLabel.setText("" + minutes + ":0" + seconds );
		    } else {
		        mTimeLabel.setText("" + minutes + ":" + seconds );            
		    }
		
		    mHandler.postAtTime(this,
		            start + (( minutes * 60 + seconds + 1) * 1000));
			}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mUpdateTimeTask);
		doStop();
	}

	/**
	 * Back goes to backFunction and returns false; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			break;
		default:
			supReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return supReturn;
	}

	/**
	 * Queues the item, starts the uploader and finishes the activity; uploadFile finishes it again
	 * afterwards.
	 */
	private void addCreateUploadTask(Context ctx, UploadItem ui ) {

		AWSMemo.addUploadItem(ui);
		AWSMemo.startUpload();

		((Activity) ctx).finish();

		return;
	}

}
