/*
 * Lets the user capture a photo, video, audio clip or note, then queues the resulting file for
 * upload to the account's quick upload folder. onCreate reads the "quickCapture" extra and the
 * folder id from the account settings. okClick launches the matching capture screen and uses that
 * extra as the request code. onActivityResult reloads the settings and builds an UploadItem named
 * with the timestamp and the file's own extension. It waits briefly for the file to become
 * writable, then hands the item to addCreateUploadTask, which queues it, starts uploading and
 * finishes the activity. Request code 100 instead saves a newly chosen quick upload folder.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class QuickCaptureActivity extends Activity{

	private static final String TAG = "QuickCaptureActivity";

	private Context ctx = null;

	private String PhotoPath;

	private InputFileNameDialog inputFileNameDialog;

	private ApiConfig apicfg;
	/**
	 * Stays -999 until the account settings supply a folder, and only a positive value lets
	 * onCreate begin the capture process.
	 */
	private long uploadFolderId = -999;

	private boolean bBind = false;

	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<File> auxFile = new ArrayList<File>();

	/**
	 * Capture mode taken from the launching intent: 0 photo, 1 video, 2 audio, 3 note. Any other
	 * value, including the -1 default, makes okClick finish the activity.
	 */
	private int quickCapture = -1;
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * mDate is fixed when the activity object is created, so every file name built from it here
	 * shares that moment, formatted as 14 digits such as yyyyMMddHHmmss followed by ".jpg".
	 */
	private Date mDate = new Date(System.currentTimeMillis());

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ctx = this;

		Log.d(TAG, TAG + " initial");

		quickCapture = getIntent().getIntExtra("quickCapture", -1);

		apicfg = AWSMemo.getApiCfg("0");
		// Without a signed-in user id the app returns to the splash screen, and uploadFolderId
		// stays -999 so no capture process starts.
		if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0){
			AWSMemo.goSplash(ctx);
		}
		else{
			AWSMemo.getAccSetting(apicfg.userid);
			uploadFolderId = AWSMemo.accSetting.quickUploadFolder;
		}

		if(uploadFolderId > 0){
			startCaptureProcess();
		}

	}

	/**
	 * Only creates the dialog object whose addUploadTask hook forwards to addCreateUploadTask;
	 * nothing here shows it.
	 */
	private void startCaptureProcess(){
		inputFileNameDialog = new InputFileNameDialog(){

			@Override
			protected void addUploadTask(Context ctx, UploadItem ui) {
				addCreateUploadTask(ctx, ui);
			}

		};
	}

	/**
	 * The request code passed to each startActivityForResult equals quickCapture, so
	 * onActivityResult can dispatch on the same number.
	 */
	public void okClick(View v) {

		// Cleared so that a path left from an earlier capture cannot be mistaken for this one in
		// onActivityResult.
		PhotoPath = null;
		switch (quickCapture) {
		case 0: {
			Log.d(TAG, "Camera is pressed");
			String CAMERA_ROOT = ExternalStorageHandler.getCamRoot();
			if (CAMERA_ROOT == null) {
				Toast.makeText(ctx.getApplicationContext(),
						R.string.dialog_sdcard_error, Toast.LENGTH_LONG)
						.show();
				break;
			}
			File cr = new File(CAMERA_ROOT);
			// Creates the camera folder if it is absent so the camera app can write the target
			// file into it.
			cr.mkdirs();
			String fn = dateFormat.format(mDate) + ".jpg";
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File newFile = new File(cr.getPath(), fn);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// PhotoPath remembers this target, so onActivityResult can still find the file when
			// the result carries no data URI.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(newFile));

			PhotoPath = newFile.getPath();
			startActivityForResult(intent, 0);
			break;
		}

		case 1: {
			Log.d(TAG, "Camcord is pressed");

			// No EXTRA_OUTPUT is given, so the recorder chooses the location and onActivityResult
			// reads it back from the returned URI.
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, 1);

			break;
		}

		case 2: {
			Log.d(TAG, "Audio is pressed");

			if (ExternalStorageHandler.getAdoRoot() == null) {
				Toast.makeText(ctx.getApplicationContext(),
						R.string.dialog_sdcard_error, Toast.LENGTH_LONG)
						.show();
				break;
			}

			// The audio and note screens return the saved file path in the extra "fileuri", which
			// cases 2 and 3 of onActivityResult read.
			Intent intent = new Intent();
			intent.setClass(ctx, DialogAudioActivity.class);
			startActivityForResult(intent, 2);

			break;
		}

		case 3: {
			Log.d(TAG, "Note is pressed");

			if (ExternalStorageHandler.getNotRoot() == null) {
				Toast.makeText(ctx.getApplicationContext(),
						R.string.dialog_sdcard_error, Toast.LENGTH_LONG)
						.show();
				break;
			}

			Intent intent = new Intent();
			intent.setClass(ctx, DialogNoteActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, 3);

			break;
		}

		default:
			finish();
			break;

		}

	}

	/**
	 * Non-cancelable dialog whose only button, confirm, has an empty handler, so it just closes
	 * the dialog.
	 */
	private void showToSetUploadFolder(){
		new AlertDialog.Builder(ctx)
		.setCancelable(false)
		.setPositiveButton(R.string.Btn_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reloaded here as in onCreate, because the activity may have been recreated while the
		// capture app was in front, leaving the fields at their defaults.
		apicfg = AWSMemo.getApiCfg("0");
		ctx = this;
		if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0){
			AWSMemo.goSplash(ctx);
			return;
		}
		else{
			AWSMemo.getAccSetting(apicfg.userid);
			uploadFolderId = AWSMemo.accSetting.quickUploadFolder;
		}

		String currentTargetFolder = null;
		String currentTargetFolderDisplay = null;

		Log.d(TAG, "requestCode:" + requestCode);
		// Request 100 does not come from okClick. Its folder extra is parsed with Long.parseLong,
		// so a non-numeric or missing value throws.
		if (resultCode == RESULT_OK && requestCode == 100 && data != null) {	//Setting Quick Upload folder
			Bundle extras = data.getExtras();
			if (extras != null) {
				currentTargetFolder = extras.getString("currentTargetFolder");
				currentTargetFolderDisplay = extras.getString("currentTargetFolderDisplay");
				Log.d(TAG, "currentTargetFolder:" + currentTargetFolder + "/" + currentTargetFolderDisplay);

				if(AWSMemo.getAccSetting(apicfg.userid) != null){
					Log.d(TAG, "ASUSWebstorage.accSetting:" + AWSMemo.accSetting.userid);
					AWSMemo.accSetting.quickUploadFolder = Long.parseLong(currentTargetFolder);
					AWSMemo.accSetting.quickUploadFolderName = currentTargetFolderDisplay;
					AccSettingHelper.updateQuickUploadSetting(ctx, AWSMemo.accSetting);
					uploadFolderId = AWSMemo.accSetting.quickUploadFolder;
					startCaptureProcess();
				}
				else{
					showToSetUploadFolder();
				}
			}
			else{
				showToSetUploadFolder();
			}
		}
		else if (resultCode == RESULT_OK && (data != null || requestCode == 0) || requestCode == 0 && PhotoPath != null && new File(PhotoPath).exists()) {
			switch (requestCode) {
			// Photo
			case 0: {
				String fn = null;
				// Prefers the URI returned by the camera and otherwise falls back to the
				// EXTRA_OUTPUT path stored in okClick.
				if (data != null && data.getData() != null) {
					Uri currImageURI = data.getData();
					fn = getRealPathFromURI(currImageURI, MediaStore.MediaColumns.DATA);
				}
				else {
					fn = PhotoPath;
				}
				if (fn != null && fn.trim().length() > 0) {
					File file = new File(fn);
					int i = 0;
					// Give the camera app a moment to finish writing the file
					try {
						// Up to 4 sleeps of 500 ms, so it gives up after about 2 seconds.
						while (!file.exists() && i < 4) {
							i++;
							Thread.sleep(500);
						}
					} catch (Exception e){}
					if (file.exists()) {
						// Keeps the extension from the last dot, e.g. "clip.mp4" gives ".mp4". A
						// name without a dot gets the timestamp alone.
						int dotPos = file.getName().lastIndexOf(".");
						String fileExt = "";
						if (dotPos > -1)
							fileExt = file.getName().substring(dotPos).trim();
						String newName = dateFormat.format(mDate) + fileExt;
						UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), newName, file.length(),
								UploadItem.UP_CAME, uploadFolderId, "");
						// checkFileLock waits up to about 2 seconds for write access before the
						// item is queued.
						checkFileLock(file);
						addCreateUploadTask(ctx, ui);
					}
					else {
						Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
						((Activity) ctx).finish();
					}
				}
				else {
					// No usable path was found, so a dialog is shown and its OK button finishes
					// the activity.
					ctx = this;
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.setting_changed_msg);
					builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							((Activity) ctx).finish();
						}
					});
					builder.show();
				}

				break;
			}
			case 1: {
				// data cannot be null here: for request codes other than 0 the branch is entered
				// only with RESULT_OK and non-null data. The same holds for cases 2 and 3.
				Uri currImageURI = data.getData();
				if (currImageURI == null) {
					Toast.makeText(ctx.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
					((Activity) ctx).finish();
					break;
				}
				String fn = getRealPathFromURI(currImageURI, MediaStore.MediaColumns.DATA);

				File file = new File(fn);
				int dotPos = file.getName().lastIndexOf(".");
				String fileExt = "";
				if (dotPos > -1)
					fileExt = file.getName().substring(dotPos).trim();
				String newName = dateFormat.format(mDate) + fileExt;
				UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), newName, file.length(),
						UploadItem.UP_CAME, uploadFolderId, "");
				checkFileLock(file);
				addCreateUploadTask(ctx, ui);

				break;
			}
			case 2: {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String fn = extras.getString("fileuri");
					File file = new File(fn);
					int dotPos = file.getName().lastIndexOf(".");
					String fileExt = "";
					if (dotPos > -1)
						fileExt = file.getName().substring(dotPos).trim();
					String newName = dateFormat.format(mDate) + fileExt;
					UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), newName, file.length(),
							UploadItem.UP_AUDI, uploadFolderId, "");
					checkFileLock(file);
					addCreateUploadTask(ctx, ui);
				}
				else {
					((Activity) ctx).finish();
				}
				break;
			}
			case 3: {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String fn = extras.getString("fileuri");
					File file = new File(fn);
					int dotPos = file.getName().lastIndexOf(".");
					String fileExt = "";
					if (dotPos > -1)
						fileExt = file.getName().substring(dotPos).trim();
					String newName = dateFormat.format(mDate) + fileExt;
					UploadItem ui = new UploadItem(apicfg.userid, file.getAbsolutePath(), newName, file.length(),
							UploadItem.UP_NOTE, uploadFolderId, "");
					checkFileLock(file);
					addCreateUploadTask(ctx, ui);
				}
				else{
					((Activity) ctx).finish();
				}
				break;
			}
			default:
				break;
			}
		}
		else if(resultCode == RESULT_CANCELED){
			((Activity) ctx).finish();
		}
	}

	// Waits until the file becomes writable
	private void checkFileLock(File file) {
		// Blocks the calling thread until canWrite() is true, checking every 500 ms, for at most
		// 4 checks.
		int i = 0;
		while (!file.canWrite() && i++ < 4) try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getRealPathFromURI(Uri contentUri, String type) { //MediaStore.MediaColumns.DATA

		String result;
		String[] proj = {type};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index =
					cursor.getColumnIndexOrThrow(type);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		}
		else {
			result = contentUri.toString().replace("file:///", "/");
		}
		return result;

	}


	/**
	 * The last step of each successful capture: it inserts the queue row, starts the upload
	 * service, shows a waiting toast and finishes. ctx is cast to Activity, so callers must pass
	 * one.
	 */
	private void addCreateUploadTask(Context ctx, UploadItem ui) {
		UploadQueueHelper.insertUploadItem(ctx.getApplicationContext(), ui);
		AWSMemo.startUpload();
		Toast.makeText(ctx.getApplicationContext(),R.string.dialog_upload_waiting, Toast.LENGTH_LONG).show();
		((Activity) ctx).finish();
	}

}
