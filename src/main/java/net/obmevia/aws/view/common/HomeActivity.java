/*
 * Main screen after sign-in, from which the user captures a photo, video, audio clip or note and
 * queues it for upload. onCreate and onResume check the stored API config and the device account,
 * and send the user to login or splash when these are missing or disagree. onCreate also starts a
 * thread that resolves the memo folder used as the upload target. captureMemo starts a capture
 * activity whose request code equals the capture type, onActivityResult turns the returned file
 * into an UploadItem, and upload queues it, starts uploading and brings the memo list forward.
 * Back, long back and home exit the app.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.obmevia.aws.ansytask.UploadTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.preferences.Pref;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.AudioActivity;
import net.obmevia.aws.view.capture.PhotoActivity;
import net.obmevia.aws.view.capture.SkitchNoteActivity;
import net.obmevia.aws.view.navigate.MemoListActivity;

public class HomeActivity extends SherlockActivity {
	private static final String TAG = "HomeActivity";
	/**
	 * Target file given to the camera. It is cleared on every captureMemo call and set only for
	 * the camera case, so onActivityResult can still find the shot when the camera returns no
	 * data.
	 */
	private String PhotoPath = null;
	/**
	 * Camera file names come from the capture time, so a shot at 13:05:09 ends in "_13_05_09.jpg".
	 * Two shots in the same second get the same name.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	ProgressDialog _mdialog;
	private ApiConfig apicfg;
	/**
	 * Upload target folder. -999 stays until the lookup thread in onCreate finds a positive memo
	 * folder id. The value is copied into each UploadItem and into the audio capture intent.
	 */
	long uploadFolderId = -999;

	@Override
	protected void onCreate(Bundle icicle) {
		// Window features must be requested before any content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(icicle);
		// A sign-out from another screen comes back here with "logout" set: go on to sign-in.
		if (getIntent().getBooleanExtra("logout", false)) {
			AWSMemo.goLogin(this);
			finish();
			return;
		}
		AWSMemo.isFirstTimeToAp = false;
		setContentView(R.layout.main);
		setSupportProgressBarIndeterminateVisibility(false);
		
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.app_icon);
		setSupportProgressBarIndeterminateVisibility(false);
		
		apicfg = AWSMemo.getApiCfg("0");
		if (apicfg != null && apicfg.userid != null && apicfg.userid.trim().length() != 0) {
			// Shows only the part before "@", so a user id of the form name@domain appears as
			// name.
			if (findViewById(R.id.subtitle) != null) {
				((TextView) findViewById(R.id.subtitle)).setText(apicfg.userid.split("@")[0]);
			}		
			// Loads AWSMemo.accSetting for this user before the thread below reads memoFolder from
			// it.
			AWSMemo.getAccSetting(apicfg.userid);
			// A negative memoFolder means it is not known yet, so it is fetched, off the UI thread
			// as it goes to the server. Only a positive id replaces the -999 upload target.
			new Thread() {
				public void run() {
					if (AWSMemo.accSetting.memoFolder<0){
						AWSMemo.accSetting.memoFolder = AWSMemo.getMemoFolder();
					}
					if (AWSMemo.accSetting.memoFolder>0){
						uploadFolderId = AWSMemo.accSetting.memoFolder; 
					}
				}
			}.start();
		}
		
		// insertToUpload stores the chosen name on the item and sends it down the same upload path
		// as the capture results.
		inputFileNameDialog = new InputFileNameDialog(){
			@Override
			protected void insertToUpload(Context ctx, UploadItem ui, String fileName) {
				ui.uploadFileName = fileName;
				upload(ui);
			}
		};
		
		// A first-page browse is prefetched only when online, when the config has no token, and
		// when no cached first page of the memo folder exists.
		if (AWSMemo.haveInternet()) {
			if (apicfg != null && (apicfg.token == null || apicfg.token.trim().length() == 0)){		
				if (getSaveFileExist()==false){
					((AWSMemo) getApplicationContext()).prebrowse();
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redirects to login when there is no account of this type, when the first such account is
		// not the configured user, or when AWSMemo.logoutflg is set. Finishing keeps back from
		// returning here.
		Account acc_memo[] = AccountManager.get(this).getAccountsByType("com.teltario.account.webstorage");
		if ((acc_memo != null && acc_memo.length >0 && apicfg != null && !acc_memo[0].name.equals(apicfg.userid) ) || AWSMemo.logoutflg || acc_memo==null || acc_memo.length == 0){			
			Intent it = new Intent(HomeActivity.this, LoginActivity.class);	
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(it);
			HomeActivity.this.finish();	
		}
		
		// without a logged-in user id, go back to the splash screen
		if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0){			
			Intent it = new Intent(HomeActivity.this, SplashActivity.class);	
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(it);
			HomeActivity.this.finish();	
		}
		// The rating prompt is skipped in private cloud mode.
		if(!getResources().getBoolean(R.bool.privatecloudmode)){
			toMarketRating();
		}
	}
	
	private void toMarketRating() {
		// A stored -1 turns the prompt off for good. Any other value is the month key in which it
		// was last shown.
		int curRateDay = Pref.readRateDay(this);
		if (curRateDay != -1) {
			int nowRateDay;
			Calendar cal = Calendar.getInstance();
			// Month key is year times 12 plus the zero-based month, so March of year Y gives
			// Y*12+2. The key changes once per calendar month, which limits the prompt to once a
			// month.
			nowRateDay = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
			if (curRateDay != nowRateDay) {
				// Saved before showing, so "later" leaves the prompt due again next month. Only
				// the other two buttons write -1 and stop it.
				Pref.setRateDay(this, nowRateDay);
				new AlertDialog.Builder(this).setCancelable(false)
											 .setNegativeButton(R.string.rate_denise, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														Pref.setRateDay(HomeActivity.this, -1);
													}
											 })
											 .setPositiveButton(R.string.rate_link_to_markrt, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int arg1) {
														Pref.setRateDay(HomeActivity.this, -1);
														Intent intent = new Intent(Intent.ACTION_VIEW,
																Uri.parse("market://details?id=" + HomeActivity.this.getApplicationInfo().packageName));
														// Starting the store link can throw when no app
														// handles market URIs. The error is swallowed and
														// the prompt stays off.
														try {
															HomeActivity.this.startActivity(intent);
														} catch (Exception e) {
														}
													}
											 })
											 .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int arg1) {
													}
											 })
											 .setTitle(R.string.rate_title)
											 .setMessage(R.string.rate_content_sentence)
											 .show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again for either orientation, which creates fresh views, so the
		// icon and subtitle are set again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getSupportActionBar().setIcon(R.drawable.app_icon);
			setContentView(R.layout.main);
			if (findViewById(R.id.subtitle) != null) {
				((TextView) findViewById(R.id.subtitle)).setText(apicfg.userid.split("@")[0]);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory");
		super.onDestroy();

		// Deletes Android/data/<package>/temp under external storage on a background thread after
		// the activity is destroyed.
		new Thread() {
			public void run() {
				super.run();

				File removeDir = new File(Environment.getExternalStorageDirectory().getPath(),
						File.separator + "Android" + File.separator + "data" + File.separator
								+ HomeActivity.this.getApplicationInfo().packageName + File.separator + "temp"
								+ File.separator);
				AWSMemo.deleteFile(removeDir);
			}

		}.start();
		
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// A long back press exits the app like a short one. Returning false leaves the event
			// unconsumed.
			case KeyEvent.KEYCODE_BACK:
				backFunction(null);
				return false;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Finishes this screen, then asks AWSMemo to exit the app. The View parameter lets it serve as
	 * a button click handler.
	 */
	public void backFunction(View v) {
		this.finish();
		AWSMemo.exitAp(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.home_menu, menu);	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A running single browse task is cancelled before the memo list opens, so it does not
		// keep working beside the new list.
		if (item.getItemId() == R.id.go_browse){
			if (((AWSMemo) getApplicationContext()).singleTask != null
					&& !((AWSMemo) getApplicationContext()).singleTask.isCancelled()) {
				((AWSMemo) getApplicationContext()).singleTask.cancel(true);
			}	
			AWSMemo.localSetting= AWSMemo.getLocalSetting();
			setSupportProgressBarIndeterminateVisibility(true);
			Intent intent = new Intent(this, MemoListActivity.class);
			intent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());
			// The memo folder id is sent as a string, whatever its value, including a negative one
			// before the onCreate lookup has finished.
			intent.putExtra("fi.id", String.valueOf(AWSMemo.accSetting.memoFolder));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			intent.putExtra("fi.isbackup", "0");
			setSupportProgressBarIndeterminateVisibility(false);
			startActivity(intent);
		}
		else if (item.getItemId() == R.id.logout_menu){
			// Logout and the move to sign-in are left to AWSMemo. The "no" button has a null
			// listener and only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_really_logout)
					.setPositiveButton(R.string.dialog_really_logout_yes, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						AWSMemo.logoutAndThenLogin(HomeActivity.this);
					}
			})
			.setNegativeButton(R.string.dialog_really_logout_no, null).show();
		}
		
		// Returning true marks every menu selection as handled, including items matched by neither
		// branch.
		return true;
	}

	public void addText(View v) {
		captureMemo(3);
	}

	public void addPhoto(View v) {
		captureMemo(0);
	}

	public void addAudio(View v) {
		captureMemo(2);
	}

	// 0: camera, 1: camcorder, 2: audio, 3: note; also used as request codes
	private void captureMemo(int t) {

		PhotoPath = null;
		long dateTaken = System.currentTimeMillis();
        Date mDate = new Date(dateTaken);
        Intent intent;
        
		switch (t) {
		case 1:
			Log.d(TAG, "Camcord is pressed");

			// The recorder picks its own file. The clip's URI comes back in the result data.
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, 1);
			break;
		case 2:
			Log.d(TAG, "Audio is pressed");
			// Audio and note capture need their storage roots. A null root shows the SD card error
			// toast and starts nothing.
			if (ExternalStorageHandler.getAdoRoot() == null){
				Toast.makeText(getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
				return;
			}	
			intent = new Intent();
			intent.setClass(this, AudioActivity.class);
			// Only audio capture receives the upload folder id.
			intent.putExtra("uploadFolder", uploadFolderId);
			startActivityForResult(intent, 2);
			break;
		case 3:
			Log.d(TAG, "Note is pressed");
			if (ExternalStorageHandler.getNotRoot() == null){
				Toast.makeText(getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
				return;
			}
			intent = new Intent();
			intent.setClass(this, SkitchNoteActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			startActivityForResult(intent, 3);
			break;
		case 0:
			Log.d(TAG, "Camera is pressed");
			
			// The photo goes to DCIM/<launcher name>/, created if missing, under the time-based
			// name. EXTRA_OUTPUT makes the camera write there, and PhotoPath remembers the path
			// for the result.
			String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();  
			String CAMERA_ROOT = new File(DCIM, File.separator+getString(R.string.launcher_name) + File.separator).getAbsolutePath();
			
			if (CAMERA_ROOT == null){
				Toast.makeText(getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
				return;
			}			
			
			File cr = new File(CAMERA_ROOT);
			cr.mkdirs();				
			String fn = dateFormat.format(mDate) + ".jpg";				

			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String dirPath = cr.getPath();

			File file = new File(dirPath, fn);   

			if (file != null) {
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				PhotoPath = file.getPath();
				startActivityForResult(intent2, 0);  
			}

			break;
		}		
	}
	
	private InputFileNameDialog inputFileNameDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The config is read again because it may have changed while the capture activity was in
		// front.
		apicfg = AWSMemo.getApiCfg("0");

		Intent intent2;
		// a camera shot is also accepted when the photo file exists, whatever the result code
		if ((resultCode == RESULT_OK && (data != null || requestCode == 0))
				|| (requestCode == 0 && PhotoPath != null && new File(PhotoPath).exists())) {
			switch (requestCode) {
			case 0:
				String path = "";
				Uri currImageURI;
				// A URI returned by the camera is resolved to a file path through MediaStore.
				// Without one, the path chosen in captureMemo is used.
				if (data != null && data.getData() != null) {
					currImageURI = data.getData();
					path =getRealPathFromURI(currImageURI, MediaStore.Images.Media.DATA);
				} else {
					path = PhotoPath;
				}

				if (apicfg == null || apicfg.userid == null
						|| path == null || path.trim().length() <= 0) {
					Toast.makeText(getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
					return;
				}

				File file = new File(path);
				// The file must exist, be writable and be a regular file. With AWSMemo.hasSkitch
				// set, the photo first goes to PhotoActivity under request 4. Otherwise it is
				// queued directly as a camera upload.
				if (file.exists() && file.canWrite() && file.isFile()) {
					intent2 = new Intent();
					intent2.setClass(this, PhotoActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
					intent2.putExtra("photo", file.getAbsolutePath());
					if (AWSMemo.hasSkitch)
					{					
						startActivityForResult(intent2, 4);
					}
					else
					{
						UploadItem ui = new UploadItem(apicfg.userid, 
								file.getAbsolutePath(), file.getName(), file.length(), UploadItem.UP_CAME, uploadFolderId, "");
						upload(ui);					
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				
				// The recorder's content URI is turned into a file path and queued as a video
				// upload.
				currImageURI = data.getData();
				path = getRealPathFromURI(currImageURI, MediaStore.Images.Media.DATA);
				
				file = new File(path);
				UploadItem ui = new UploadItem(apicfg.userid, 
						file.getAbsolutePath(), file.getName(), file.length(), UploadItem.UP_VIDEO, uploadFolderId, "");
				upload(ui);
				break;
			case 2:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The audio screen returns the path in "fileuri" and an optional URL-encoded
					// name in "filerename", so "a%20b" becomes "a b". A null or blank name falls
					// back to the file's own name.
					String fileuri = extras.getString("fileuri");
					String filerename = extras.getString("filerename") == null ? null : URLDecoder.decode(extras.getString("filerename"));
					
					file = new File(fileuri);
					if (file != null && file.exists() ){		
						if (!(filerename!= null && filerename.trim().length() != 0)){
							filerename = file.getName();
						}
						ui = new UploadItem(apicfg.userid, 
							file.getAbsolutePath(), filerename, file.length(), UploadItem.UP_AUDI, uploadFolderId, "");
						upload(ui);
					}
				}
				break;
			case 3:
				// The note screen (request 3) and PhotoActivity (request 4) both return a
				// URL-encoded path in "fileuri". Both results are queued with type UP_NOTE.
				extras = data.getExtras();
				if (extras != null) {
					String fileuri = URLDecoder.decode(extras.getString("fileuri"));
					file = new File(fileuri);
					ui = new UploadItem(apicfg.userid, 
			                file.getAbsolutePath(), file.getName(), file.length(), UploadItem.UP_NOTE, uploadFolderId, "");
					upload(ui);
				}									
				break;
			case 4:
				extras = data.getExtras();
				if (extras != null) {
					String fileuri = URLDecoder.decode(extras.getString("fileuri"));
					file = new File(fileuri);
					ui = new UploadItem(apicfg.userid, 
			                file.getAbsolutePath(), file.getName(), file.length(), UploadItem.UP_NOTE, uploadFolderId, "");
					upload(ui);
				}									
				break;
			}

		}
	}
	
	private UploadTask utask = null; 
	private void upload(UploadItem ui){			
		
		// Any upload task held here is cancelled first. The item then gets the current attribute
		// and is written to the upload queue database, and AWSMemo.startUpload works through that
		// queue.
		if (utask != null && !utask.isCancelled() ){
			utask.cancel(true);
		}
		ui.attr = ui.getNowAttribute();
		UploadQueueHelper.insertUploadItem(getApplicationContext(),ui);
		setSupportProgressBarIndeterminateVisibility(true);
		// This flag and MemoListActivity.needToUpdate are both set before the list activity is
		// started.
		AWSMemo.addInitData = false;
		Intent intent2 = new Intent(this, MemoListActivity.class);
		intent2.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());
		intent2.putExtra("fi.id", String.valueOf(AWSMemo.accSetting.memoFolder));
		// REORDER_TO_FRONT brings an existing memo list forward instead of stacking a new one.
		intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
		intent2.putExtra("fi.isbackup", "0");

		setSupportProgressBarIndeterminateVisibility(false);
		AWSMemo.startUpload();
		MemoListActivity.needToUpdate = true;
		startActivity(intent2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Home as well as back exits the app from this screen.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getRealPathFromURI(Uri contentUri, String type) {
		String[] proj = { type };
		// managedQuery ties the cursor to this activity's lifecycle. Only the first row's column
		// is read.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(type);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}else
			return contentUri.toString().replace("file:///","/");
	}
	
	/**
	 * Rebuilds the browse request for the first page of the memo folder with the user's sort. It
	 * then checks for a cached XML file named after that request's toString in the browse cache
	 * root, so a different sort looks for a different file. A failing sort lookup is ignored and
	 * leaves the sort as it was.
	 */
	private boolean getSaveFileExist() {
		boolean result=false;
		long FolderId = AWSMemo.accSetting.memoFolder;
		FsInfo fi = new FsInfo();
		
		fi.id = String.valueOf(FolderId);
		fi.isbackup = "0";
		fi.isReadOnly = false;
		BrowseToObject bto = new BrowseToObject(AWSMemo.getApiCfg("0"), fi);
		bto.setBrowsePaging(AWSMemo.fbPageEnable, 1, AWSMemo.fbPageSize);
		try {
			bto.setSort(
					BrowseToObject.SortBy.getType(AWSMemo.accSetting.browseSort),
					BrowseToObject.SortDirection.getType(AWSMemo.accSetting.browseSortByDesc)
					);
		} catch (Exception e) {			
		}
		
		File f2 = null;
		f2 = new File(ExternalStorageHandler.getBrowseCacheRoot(), bto.toString() + ".xml");
		if (f2.exists()) result = true;
		
		return result;
	}
}
