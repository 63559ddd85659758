/*
 * Records a single audio clip into the open cache directory and hands its path back to the caller
 * as the activity result. Recording starts as soon as the screen is created: recClick shows the
 * stop button, doRecord creates the file and a MediaRecorder, and mUpdateTimeTask ticks an
 * elapsed-time label from the shared AWSMemo.mStartTime. stopClick releases the recorder, suggests
 * a name and shows the upload button. uploadClick checks that name with chkName, and postFile then
 * returns the file path and the encoded rename. processStatus (0 ready, 1 recording, 2 recorded)
 * drives the back key and the rebuilding of the buttons after a configuration change.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;

public class AudioActivity extends Activity {
	private static final String TAG = "AudioActivity";
	private Context ctx = null;
	
	private enum R_STAT { READY, RECORDED, PLAYING, RECORDING };
	private Handler mHandler = new Handler();
	private MediaRecorder mMediaRecorder01;
	private TextView mTimeLabel;
	private LinearLayout ibStop, ibRecord, ibUpload;
	private ApiConfig apicfg = null;
	private long uploadFolder = -999;
	/**
	 * Screen state read by backFunction and onConfigurationChanged: 0 before recording, 1 while
	 * recording (set in doRecord), 2 once stopped (set in stopClick).
	 */
	private int processStatus = 0;
	/**
	 * Prefix pattern for the temp file; stopClick relies on its length of 9 characters to cut the
	 * date part back out of the file name.
	 */
	private String dateformatStr = "MMdd_HHmm";
    private DateFormat dateFormat = new SimpleDateFormat(dateformatStr);
    private EditText recName;
    /**
     * Extension of the recorded file, such as ".aac". It is captured in stopClick and appended to
     * the user's name in postFile.
     */
    private String _fileExt = "";
	
    /**
     * Shared by the back key and the cancel button. Case 1 has no break, so a running recording is
     * stopped first and control falls into case 2. A finished clip therefore always brings a
     * prompt: Yes goes through the same name check as the upload button, and No closes without a
     * result.
     */
    public void backFunction(View v) {
        switch (processStatus) {
            case 1:
                stopClick(v);
            case 2:
                // 加入是否要儲存的確認
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setMessage(R.string.capture_audio_recorded_save_or_not)
                        .setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                uploadClick(null);
                            }
                        }).setNegativeButton(R.string.app_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((Activity) ctx).finish();
                            }
                        }).show();
                break;
            // Status 0 means nothing has been recorded yet, so the screen closes without setting a
            // result.
            default:
            	finish();
            	break;
        }
    }
    
    /**
     * Goes on only when the name field is hidden, or when it holds a trimmed, non-empty name that
     * chkName accepts. A visible but empty field does nothing. A bad name shows a dialog whose OK
     * button selects the text for retyping. The field is disabled before the upload so the name
     * can't change while postFile reads it. The zero-delay post runs postFile on a later pass of
     * the main looper rather than inline.
     */
    public void uploadClick(View v) {
        // 判斷檔名狀況
        if (recName != null && recName.getVisibility() == View.VISIBLE) {
            if (recName.getText().toString().trim().length() > 0) {
                if (chkName(recName.getText().toString().trim()) == 0) {
                    recName.setEnabled(false);
                    mHandler.postDelayed(postUpload, 0);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.please_enter_correct_keyword);
                    builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            recName.selectAll();
                        }
                    });
                    builder.show();
                }

            }
        } else {
            mHandler.postDelayed(postUpload, 0);
        }

    }
    
    Runnable postUpload = new Runnable() {
        public void run() {
            postFile();
        }
    };
	
	// 上傳
    private void postFile() {
        // The while loop runs at most once, because exitflag is set at the end of the first pass,
        // and it doesn't run at all while a recorder still exists. Only a file that exists and is
        // readable and writable is returned. Its absolute path goes under "fileuri", and a typed
        // name goes URL-encoded with the extension under "filerename" ("ar 1" plus ".aac" becomes
        // "ar+1.aac"). The screen then finishes with RESULT_OK; otherwise nothing happens and it
        // stays open.
        boolean exitflag = false;
        if (myRecAudioFile != null && myRecAudioFile.exists()) {
            while (mMediaRecorder01 == null && !exitflag) {
                if (myRecAudioFile.canWrite() && myRecAudioFile.canRead()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fileuri", myRecAudioFile.getAbsolutePath());
                    if (recName != null && recName.getVisibility() == View.VISIBLE
                            && recName.getText().toString().trim().length() > 0) {
                        bundle.putString("filerename", URLEncoder.encode(recName.getText().toString().trim() + _fileExt.trim()));
                    }
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    this.setResult(RESULT_OK, intent);
                    ((Activity) ctx).finish();
                }
                exitflag = true;
            }
        }
    }

    /**
     * Checks a trimmed name before it is used as a file name. Any of \ / : * ? > | < " or an empty
     * string gives 1; otherwise a length of 255 or more gives 2. Example: "memo:1" returns 1, a
     * plain 300-character name returns 2, and "ar_memo" returns 0.
     */
    public static int chkName(String name) {
        // 回傳值
        // 0:正常
        // 1:檔名裡面有不合法字元
        // 2:檔名長度過長
        int rtn = 0;

        if (name.indexOf("\\") > -1 || name.indexOf("/") > -1 || name.indexOf(":") > -1
                || name.indexOf("*") > -1 || name.indexOf("?") > -1 || name.indexOf(">") > -1
                || name.indexOf("|") > -1 || name.indexOf("<") > -1 || name.indexOf("\"") > -1
                || name.length() <= 0) {
            rtn = 1;
        } else if (name.length() >= 255) {
            rtn = 2;
        }

        return rtn;
    }
	
    public void stopClick(View v) {
    	processStatus = 2;
    	ibStop.setVisibility(View.GONE);
    	ibRecord.setVisibility(View.GONE);
    	ibUpload.setVisibility(View.VISIBLE);
        
        if (findViewById(R.id.uploadbt) != null)
        	findViewById(R.id.uploadbt).setVisibility(View.VISIBLE);
        // The pending tick is removed before the label is set, so no queued timer run replaces the
        // recorded text.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mTimeLabel.setText(R.string.capture_audio_recorded);
        AWSMemo.mStartTime = 0;
        doStop();
        
        // Only the first stop suggests a name; once the field is visible, whatever the user typed
        // is left alone. A temp file name is the nine-character prefix P, then generated
        // characters, then ".aac". So _fileExt becomes ".aac" and the field shows "ar_" plus P.
        // The 9-character cut works because createTempFile keeps the prefix at the start of the
        // name.
        if (recName != null && recName.getVisibility() != View.VISIBLE) {
            String filename = myRecAudioFile.getName();
            int extPos = filename.lastIndexOf(".");
            if (extPos > -1 && extPos < filename.length()) {
                _fileExt = filename.substring(extPos).trim();
            }
            String mainFileName = filename.substring(0, dateformatStr.length());
            recName.setText("ar_" + mainFileName);
            recName.setVisibility(View.VISIBLE);
        }

        	
        if (findViewById(R.id.uploadbt) != null)
        	findViewById(R.id.uploadbt).setVisibility(View.VISIBLE);
    }
    
    public void playClick(View v) {
    	doPlay();
    }
    
    /**
     * Called once from onCreate. The tick is scheduled here only when no start time is set;
     * doRecord then sets mStartTime, which every tick reads.
     */
    public void recClick(View v) {
    	ibRecord.setVisibility(View.GONE);
    	ibUpload.setVisibility(View.GONE);
    	ibStop.setVisibility(View.VISIBLE);
    	
        if (findViewById(R.id.uploadbt) != null)
        	findViewById(R.id.uploadbt).setVisibility(View.INVISIBLE);
        
        if(AWSMemo.mStartTime == 0) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 0);
        }
        doRecord();
    }
    /**
     * Shows the time elapsed since AWSMemo.mStartTime as m:ss and reschedules itself for the next
     * whole second counted from the start, so ticks do not drift. The start comes from
     * uptimeMillis, the same clock postAtTime uses. Example: 65,432 ms elapsed gives 65 s, shown
     * as "1:05", and the next run is at start + 66,000 ms. mTimeLabel is read on each run, so
     * after a layout rebuild the new label is updated.
     */
    Runnable mUpdateTimeTask = new Runnable() {
        
        public void run() {
            final long start = AWSMemo.mStartTime;
            long millis = SystemClock.uptimeMillis() - start;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            
            if(seconds < 10) {
                mTimeLabel.setText("" + minutes + ":0" + seconds);
            } else {
                mTimeLabel.setText("" + minutes + ":" + seconds);
            }
            
            mHandler.postAtTime(this,
                    start + (((minutes * 60) + seconds + 1) * 1000));
        }
    };
    
    /**
     * Sets the shared start time and the status first, then makes sure the cache directory exists.
     * The file is created only once, so a later call records over the same file. If no file can be
     * made, the start time is cleared, an error toast is shown and the activity closes. Any
     * earlier recorder is released before a new one is built. The MediaRecorder setters must run
     * in this order (source, format, encoder, output) before prepare and start. A failure in
     * prepare or start only releases the recorder through doStop, with no message.
     */
    protected void doRecord() {        
        AWSMemo.mStartTime = SystemClock.uptimeMillis();
        processStatus = 1;
        File root = new File(ExternalStorageHandler.getOpenCacheRoot());
        root.mkdirs();
        // 若沒有創造過 要創造一個假檔名
        try {
            if (myRecAudioFile == null) {
                Date mDate = new Date(
                        System.currentTimeMillis());
                myRecAudioFile = File.createTempFile(dateFormat.format(mDate), ".aac", root);
            }
        } catch (IOException e) { e.printStackTrace(); }
        if (myRecAudioFile == null) {
            AWSMemo.mStartTime = 0;
            Toast.makeText(getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        doStop();
        mMediaRecorder01 = new MediaRecorder();
        mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder01.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
        try {
            mMediaRecorder01.prepare();
            mMediaRecorder01.start();
            mHandler.postDelayed(mUpdateTimeTask, 0);
        } catch (IllegalStateException e) {
            doStop();
        } catch (IOException e) {
            doStop();
        } 
    }
    
    protected void doPlay() {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        if(Build.VERSION.SDK  != null && Build.VERSION.SDK.length() > 0 && Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            intent.setDataAndType(Uri.fromFile(myRecAudioFile), "audio/mp3");
        } else {
            intent.setDataAndType(Uri.fromFile(myRecAudioFile), "audio/*");
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when no recorder exists. stop() throws IllegalStateException if recording never
     * started; that is swallowed, and the recorder is still released and the field cleared.
     */
    protected void doStop() {
        if (mMediaRecorder01 != null) {
            try {
                mMediaRecorder01.stop();
            } catch (RuntimeException e) {
            }
            mMediaRecorder01.release();
            mMediaRecorder01 = null;
            AWSMemo.mStartTime = 0;
        }
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must come before setContentView, because the platform requires window features to be
    	// requested before content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_audio);
        ctx = this;
		ibStop = (LinearLayout)findViewById(R.id.stop);
		ibRecord = (LinearLayout)findViewById(R.id.record);
		ibUpload = (LinearLayout)findViewById(R.id.upload);
		mTimeLabel = (TextView)findViewById(R.id.recTime);
		
        apicfg = AWSMemo.getApiCfg("0");
        if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0
                || apicfg.token == null || apicfg.token.trim().length() == 0 ||
                AWSMemo.downloadInterface == null) {
            AWSMemo.goSplash(ctx);
        }
        
        if (findViewById(R.id.recName) != null) {
            recName = (EditText) findViewById(R.id.recName);
        }

        // Recording starts right away, so the first screen shows the stop button rather than a
        // ready state.
        recClick(null);
    }
	
	public void cancelFunction(View v) {
        backFunction(v);
    }
	
    @Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory");
		super.onDestroy();
		// Removing the tick and releasing the recorder here keeps the microphone and the handler
		// from outliving the screen.
		mHandler.removeCallbacks(mUpdateTimeTask);
		doStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The single recording file. doRecord creates it on first use and reuses it; stopClick and
	 * postFile read it, and doPlay passes it to the viewer.
	 */
	File myRecAudioFile = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean rtn = false;
	    switch (keyCode) {
	        // Back goes to backFunction, which asks before a clip is discarded. super.onKeyDown is
	        // not called for this key, so Activity's own back handling in onKeyDown is skipped.
	        case KeyEvent.KEYCODE_BACK:
	            backFunction(null);
	            rtn = false;
	            break;
	        default:
	            rtn = super.onKeyDown(keyCode, event);
	            break;
	    }
	        
		return rtn;
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called when the activity handles the change itself, so the recorder, the file and the
        // status survive and only the layout is inflated again. The typed name is saved first
        // because setContentView replaces the EditText. Every view field is then looked up again,
        // since the old references point to discarded views.
        String recStr = "";
        if (recName != null && recName.getText().toString().trim().length() > 0) {
            recStr = recName.getText().toString();
        }
        super.onConfigurationChanged(newConfig);
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setContentView(R.layout.upload_audio);
			ibStop = (LinearLayout)findViewById(R.id.stop);
			ibRecord = (LinearLayout)findViewById(R.id.record);
			ibUpload = (LinearLayout)findViewById(R.id.upload);
			mTimeLabel = (TextView)findViewById(R.id.recTime);

            if (findViewById(R.id.recName) != null) {
                recName = (EditText) findViewById(R.id.recName);
            }
            if (recName != null && recStr.trim().length() > 0) {
                recName.setText(recStr);
                recName.setVisibility(View.VISIBLE);
            }
			// Restores the button visibility from processStatus, matching what recClick (1) and
			// stopClick (2) set.
			switch (processStatus) {
   			case 0:
   				ibStop.setVisibility(View.GONE);
   				ibRecord.setVisibility(View.VISIBLE);
   				ibUpload.setVisibility(View.GONE);
   		        
   		        if (findViewById(R.id.uploadbt) != null)
   		        	findViewById(R.id.uploadbt).setVisibility(View.INVISIBLE);
   				break;
   			case 1:
   	    		ibRecord.setVisibility(View.GONE);
   	    		ibUpload.setVisibility(View.GONE);
   	    		ibStop.setVisibility(View.VISIBLE);
   		        
   		        if (findViewById(R.id.uploadbt) != null)
   		        	findViewById(R.id.uploadbt).setVisibility(View.INVISIBLE);
   				break;
   			case 2:
   				ibStop.setVisibility(View.GONE);
   				ibRecord.setVisibility(View.GONE);
   				ibUpload.setVisibility(View.VISIBLE);
   		        
   		        if (findViewById(R.id.uploadbt) != null)
   		        	findViewById(R.id.uploadbt).setVisibility(View.VISIBLE);
   		        mTimeLabel.setText(R.string.capture_audio_recorded);
   		        AWSMemo.mStartTime = 0;
   				break;
   			}
        }

    }

}
