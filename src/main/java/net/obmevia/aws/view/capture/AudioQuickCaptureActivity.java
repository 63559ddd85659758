/*
 * Quick-capture entry point that sends audio to the account's quick-upload folder. onCreate loads
 * the API config and reads the folder id from the account settings. With a positive folder it
 * launches DialogAudioActivity with that folder and finishes at once; with no folder set, a
 * signed-in user's screen just closes. onActivityResult takes a recorded file returned under
 * request code 2, wraps it in an UploadItem, queues it on AWSMemo, starts the upload and finishes.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brireria.memo.AWSMemo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;

public class AudioQuickCaptureActivity extends Activity  {
    private static final String TAG = "AudioQuickCaptureActivity";
    private ServiceConnection mConnection;
    private Context ctx = null;
    private ApiConfig apicfg = null;
    /**
     * Stays -999 unless the account setting is read; only a value above zero leads to a capture.
     */
    private long uploadFolderId = -999;
    private boolean bBind = false;
    private ArrayList<String> filePath = new ArrayList<String>();
    private ArrayList<File> auxFile = new ArrayList<File>();
    private InputFileNameDialog inputFileNameDialog;
    private int quickCapture = -1;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Fixed when the activity is constructed, so an upload name uses that moment, not the time the
     * result arrives.
     */
    private Date mDate = new Date(System.currentTimeMillis());

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ctx = this;

        this.getIntent();
        apicfg = AWSMemo.getApiCfg("0");
        if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0) {
            AWSMemo.goSplash(ctx);
        } else {
            AWSMemo.getAccSetting(apicfg.userid);
            uploadFolderId = AWSMemo.accSetting.quickUploadFolder;
        }

        if (uploadFolderId > 0) {
            // The dialog's upload hook is sent to addCreateUploadTask, so it queues, starts and
            // closes the same way a returned recording does.
            inputFileNameDialog = new InputFileNameDialog() {
                protected void addUploadTask(Context ctx, UploadItem ui) {
                    addCreateUploadTask(ctx, ui);
                }
            };
            
            okClick(null);
        } else {
            if (apicfg != null && apicfg.userid != null && apicfg.userid.trim().length() > 0)
                ((Activity) ctx).finish();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mConnection != null) {
			unbindService(mConnection);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void okClick(View v) {
        Log.d(TAG, "Audio is pressed");
        // When getAdoRoot is null nothing happens and the screen stays open. Otherwise
        // DialogAudioActivity is started with startActivity, not for a result, and this screen
        // finishes straight away.
        if (ExternalStorageHandler.getAdoRoot() != null) {
            Intent intent = new Intent();
            intent.setClass(ctx, DialogAudioActivity.class);
            intent.putExtra("uploadFolder", uploadFolderId);
            startActivity(intent);
            finish();
        }
	}
   
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		String name = "";
		
		// The config and the folder id are loaded again here, as in onCreate, before the result is
		// used.
		apicfg = AWSMemo.getApiCfg("0");
		ctx = this;
        if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0) {
            AWSMemo.goSplash(ctx);
        } else {
            AWSMemo.getAccSetting(apicfg.userid);
            uploadFolderId = AWSMemo.accSetting.quickUploadFolder;
        }
    	// Only RESULT_OK with data, or request code 0, is handled; any other result closes the
    	// screen. Within that branch only request code 2 does anything, and other codes leave the
    	// screen open.
    	if (resultCode == RESULT_OK && (data != null || requestCode == 0)) {
	 		switch (requestCode) {
	 		case 2: 
	 			Bundle bundle = data.getExtras();
	 			String tempFileUri = "";
				if (bundle != null) {
    				File file;
	 				tempFileUri = bundle.getString("fileuri");
    				file = new File(tempFileUri);
    				String fileExt = "";
    				int extPos = file.getName().lastIndexOf(".");
    				if (extPos > -1) {
    				    fileExt = (file.getName().substring(extPos)).trim();
    				}
    				// The name is the 14-digit yyyyMMddHHmmss form of mDate plus the returned
    				// file's extension, such as ".aac"; a file name with no dot gets no extension.
    				// Only "fileuri" is read from the extras.
    				name = dateFormat.format(mDate) + fileExt;
    				UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), name, file.length(), UploadItem.UP_AUDI, uploadFolderId, "");
    				addCreateUploadTask(ctx, ui);
	 			} else {
	 				((Activity)ctx).finish();
	 			}
	 			break;
	 		}
    	} else {
			((Activity)ctx).finish();
    	}
	}
	
    public String getRealPathFromURI(Uri contentUri, String type) {
        String data = "";
        String[] proj = { type };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(type);
            cursor.moveToFirst();
            data = cursor.getString(column_index);
        } else {
            data = contentUri.toString().replace("file:///", "/");
        }

        return data;
    }  
	
    /**
     * Adds the item to AWSMemo's queue before the upload starts, then finishes the given context,
     * which must be an Activity.
     */
    private void addCreateUploadTask(Context ctx, UploadItem ui) {
        AWSMemo.addUploadItem(ui);
        AWSMemo.startUpload();
        ((Activity) ctx).finish();
    }
}
