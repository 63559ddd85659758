/*
 * Takes files shared into the app through a single or multiple send intent, resolves each stream
 * URI to a local file, and starts uploading it at once to the account's memo folder. onCreate
 * checks the stored API config and account setting and hands off to the splash screen if either is
 * missing. It then calls getInputData to fill the paired filePath and auxFile lists, and okClick
 * to start the upload. uploadMemo builds an UploadItem only when exactly one file was accepted.
 * upload runs it on an UploadTask whose callbacks drive a progress dialog and, on status 1, open
 * the memo list for that folder.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.obmevia.aws.ansytask.UploadTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.navigate.MemoListActivity;

public class QuickUploadToSelectActivity extends Activity {
	private static final String TAG = "QuickUploadActivity";
	private static final long ROOT_ID = 0;

	private ProgressDialog mProgressDialog;
	private ServiceConnection mConnection;
	SharedPreferences mPrefs;
	private Handler mProgressHandler;

	private Button saveBt;
	/**
	 * Filled in step with filePath: each accepted entry adds its URI-style string there and its
	 * resolved File here, so the same index refers to the same file in both lists.
	 */
	private ArrayList<File> auxFile = new ArrayList<File>();
	private ArrayList<String> filePath = new ArrayList<String>();
	private boolean bBind = false;
	private ApiConfig apicfg;

	private Context ctx;
	
	/**
	 * Starts at a negative value; onCreate overwrites it with the account's memo folder and treats
	 * any negative result as an account that is not set up.
	 */
	private long uploadFolderId = -999;
	private String uploadFolderName;
	
	/**
	 * Holds the running upload so that upload can cancel it before starting another.
	 */
	private UploadTask utask = null;
    private String postDisp = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ctx = this;
	
        // A missing config or blank user id means there is no usable account, so the activity goes
        // to splash and returns before the intent is read.
        apicfg = AWSMemo.getApiCfg("0");
        if (apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0) {
        	AWSMemo.goSplash(ctx);
        	return;
        }
        
        // The return value is ignored; the next line reads AWSMemo.accSetting directly.
        AWSMemo.getAccSetting(apicfg.userid);
        uploadFolderId = AWSMemo.accSetting.memoFolder;		
        if (uploadFolderId < 0) {
        	AWSMemo.goSplash(ctx);
        	return;
        }
        
		getInputData(getIntent());
		
		// Called with a null view so the upload starts without user input; if no file was accepted
		// it does nothing and the activity stays open.
		okClick(null);
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy ();
		if (mConnection!=null)
			unbindService(mConnection);
	}
	
	/**
	 * With an empty token this tries a background login: success reveals saveBt, any other status
	 * shows a dialog whose button closes the activity, and an exception is only printed.
	 */
	private void checkToken() {
		if (apicfg.token == null || apicfg.token.equals("")) {
        	try {
        		LoginHandler.AAAStatus as = LoginHandler.doBackgroundLogin(QuickUploadToSelectActivity.this);
				switch (as) {
				case OK:
					saveBt.setVisibility(View.VISIBLE);
					break;
				default:
					new AlertDialog.Builder(QuickUploadToSelectActivity.this)
	        		.setTitle(R.string.dialog_error)
	        		.setMessage(R.string.dialog_login_fail_empty_title)
	        		.setPositiveButton(R.string.app_close, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	finish();
	                    }
	                }).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else {
        	saveBt.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Only ACTION_SEND_MULTIPLE and ACTION_SEND add files; any other action leaves both lists
	 * empty.
	 */
	private void getInputData(Intent intent)
	{
		String action = intent.getAction();
		
		if (intent!=null &&
				Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

			for (int i = 0; i < uriList.size(); i++)
			{
				String _filePath = null;
				Uri uri = uriList.get(i);
				// Content URIs get a projection only for the four external MediaStore prefixes
				// below; any other content URI leaves _filePath null and the entry is skipped.
				if (uri != null && uri.getScheme().equals("content")) {
					String[] projection = null; 
		
					if (uri.toString().startsWith("content://media/external/images/media/")) {
						projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					}else if (uri.toString().startsWith("content://media/external/video/media/")) {
						projection = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
					}else if (uri.toString().startsWith("content://media/external/audio/media/")) {
						projection = new String[] { MediaStore.Audio.Media.DATA, 
								MediaStore.Audio.Media.DISPLAY_NAME };
					}else if (uri.toString().startsWith("content://media/external/file/")) {
						projection = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME };
					}
			
					if (projection != null)
					{
						Cursor c = managedQuery(uri, projection, null, null, null);
						if (c!=null && c.moveToFirst()) 
						{
							// Column order follows the projection: index 0 is the DATA path, index
							// 1 the display name.
							String data = c.getString(0);
							String name = c.getString(1);
							Log.d("Data", data);
							Log.d("Display name", name);
			
							_filePath = "file:/" + data;
						}
					}
				}else if (uri != null && uri.getScheme().equals("file"))
				{
					_filePath = uri.toString();
				}else
				{
					// A URI that is neither content nor file ends the whole method, so later URIs
					// in the list are not read; a null URI also closes the activity.
					if (uri == null)
						finish();
					return;
				}
				
				if (_filePath != null)
				{
					// Up to three candidates are tried until one exists: the raw string, the
					// URL-decoded string with spaces put back to "+", and the decoded string as
					// is. Decoding turns "+" into a space, so "a+b.jpg" needs the second form
					// while "a%20b.jpg" needs the third. The last candidate is kept even if it
					// does not exist.
					File _auxFile = new File(_filePath.replace("file://", "/"));
					if (_auxFile != null && !_auxFile.exists()) {
						_auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/").replace(" ", "+"));
					}
					
					if (_auxFile != null && !_auxFile.exists()) {
						_auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/"));
					}

					_auxFile.getAbsolutePath();
					
					// Files inside the app's own data directory are dropped without being added to
					// either list.
					if (isInPrivateDataDir(_auxFile))
						continue;
					
					filePath.add(_filePath); 
		
					auxFile.add(_auxFile);
				}
			}
		}else if (intent!=null &&
				Intent.ACTION_SEND.equals(action)) {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			String _filePath = null;
			if (uri != null && uri.getScheme().equals("content")) {
				String[] projection = null; 
	
				if (uri.toString().startsWith("content://media/external/images/media/")) {
					projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
				}else if (uri.toString().startsWith("content://media/external/video/media/")) {
					projection = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
				}else if (uri.toString().startsWith("content://media/external/audio/media/")) {
					projection = new String[] { MediaStore.Audio.Media.DATA, 
							MediaStore.Audio.Media.DISPLAY_NAME };
				}else if (uri.toString().startsWith("content://media/external/file/")) {
					projection = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME };
				}
		
				if (projection != null)
				{
					Cursor c = managedQuery(uri, projection, null, null, null);
					if (c!=null && c.moveToFirst()) 
					{
						String data = c.getString(0);
						String name = c.getString(1);
						Log.d("Data", data);
						Log.d("Display name", name);
		
						_filePath = "file:/" + data;
					}
				}
			}else if (uri != null && uri.getScheme().equals("file"))
			{
				_filePath = uri.toString();
			}else if (uri == null)
			{
				finish();
			}
			
			if (_filePath != null)
			{
				File _auxFile = null;
				
				// Any exception here is logged and shown, and leaves the list empty, so nothing is
				// uploaded.
				try{
					_auxFile = new File(_filePath.replace("file://", "/"));
					if (_auxFile != null && !_auxFile.exists()) {
						_auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/").replace(" ", "+"));
					}
					
					if (_auxFile != null && !_auxFile.exists()) {
						_auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/"));
					}
					
					_auxFile.getAbsolutePath();
					
					if (!isInPrivateDataDir(_auxFile)) {
						filePath.add(_filePath); 
		
						auxFile.add(_auxFile);
					}
				}catch(Exception e)
				{
					Log.e(TAG, "Cannot resolve shared file", e);
					Toast.makeText(ctx.getApplicationContext(), R.string.dialog_error,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing, and the separator check keeps a
	 * sibling such as "/data/data/pkg2" from matching "/data/data/pkg". A path that cannot be
	 * resolved counts as inside, so that file is skipped.
	 */
	private boolean isInPrivateDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
	private void initHeader()
	{
		
	}
	
	private class NGListener implements View.OnClickListener {

		public void onClick(View v) {
			finish();
		}
	}

	private class OKListener implements View.OnClickListener {

		public void onClick(View v) {
			okClick(v);
		}
	}
	
	public void selectUploadFolder(View unused)
	{
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK and a result intent goes on; anything else closes the
		// activity.
		if (resultCode != RESULT_OK || requestCode != 0 || data == null)
		{
			finish();
			return;
		}
		Bundle extras;
		String currentTargetFolder="", currentTargetFolderDisplay="";
		switch (requestCode)
		{					
			case 0:		
				extras = data.getExtras();
				if (extras != null){
					currentTargetFolder = extras.getString("currentTargetFolder");
					currentTargetFolderDisplay = extras.getString("currentTargetFolderDisplay");
					
					//暫存最後使用的資料夾
					if (AWSMemo.getAccSetting(apicfg.userid) != null){
						// Long.parseLong throws NumberFormatException if the returned folder id is
						// missing or not numeric.
						AWSMemo.accSetting.recentUploadFolder = Long.parseLong(currentTargetFolder);
						AWSMemo.accSetting.recentUploadFolderName = currentTargetFolderDisplay; 
			        	AccSettingHelper.updateRecentUploadSetting(ctx, AWSMemo.accSetting);
					}
					
					//Toast show
		        	Toast.makeText(ctx.getApplicationContext(), R.string.dialog_upload_waiting,
		        			Toast.LENGTH_LONG).show();
				}
			break;	//end 0
		}
	}
	
	public class NetworkStateReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	         // When the broadcast reports no connected network, an alert is shown whose OK button
	         // dismisses the progress dialog and closes the activity; a failed dismiss is caught
	         // and printed.
	         if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))  {
	            intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	            
	            NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

	            if(netInfo == null || !netInfo.isConnected()){
					new AlertDialog.Builder(QuickUploadToSelectActivity.this)
				  	.setTitle(R.string.dialog_na_server)
				  	.setMessage(R.string.dialog_svr_err).setIcon(1)
					.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{
								mProgressDialog.dismiss();
							}catch(Exception e){
								e.printStackTrace();
							}
							finish();
						}
					}).show();
				  	
	            }
	        }
	    }
	}

	/**
	 * Created by the first progress value below 100 and dismissed at 100 or when the task is
	 * cancelled.
	 */
	ProgressDialog _mdialog;
	
	public void okClick(View v) {
		if (auxFile != null && auxFile.size() > 0) {
			Log.d("QuickUploadToSelectActivity", "selectUploadFolder");
			uploadMemo();
		}
	}
	
	private void uploadMemo() {
		// With two or more accepted files no UploadItem is built and nothing is uploaded.
		if (auxFile.size() == 1) {
			File item = auxFile.get(0);

			UploadItem itm = new UploadItem();
			itm.path = item.getAbsolutePath();
			itm.uploadFileName = item.getName();
			itm.size = item.length();
			itm.uptype = UploadItem.UP_FILE;
			itm.userid = apicfg.userid;
			// The target is the memo folder read at upload time, not uploadFolderId or the recent
			// folder stored in onActivityResult.
			itm.uploadFolder = AWSMemo.accSetting.memoFolder;
			itm.delAfterUpload = 0;

			upload(itm);
		}
	}
	
	private void upload(final UploadItem ui) {
		if (utask != null && !utask.isCancelled())
			utask.cancel(true);

		utask = new UploadTask(QuickUploadToSelectActivity.this, AWSMemo.getApiCfg("0"), ui){
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (_mdialog != null && _mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception e1) {
					}
				}
			}

			// A value of 100 or more dismisses the dialog. Lower values create it once as a
			// cancelable dialog whose cancel stops the task and closes the activity; later values
			// only format the file name into its message.
			protected void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);

				if (progress[0] >= 100) {
					if (_mdialog != null) {
						try {
							_mdialog.dismiss();
						} catch (Exception e1) {
						}
					}
				} else {
					if (_mdialog == null) {
						_mdialog = ProgressDialog.show(QuickUploadToSelectActivity.this, null, getString(R.string.dialog_uploading),
								true, true, new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										utask.cancel(true);
										finish();
									}
								});
					} else {
						_mdialog.setMessage(String.format(getString(R.string.dialog_uploading), ui.uploadFileName));
					}
				}
			}

			@Override
			protected void onPostExecute(final Integer status) {
				super.onPostExecute(status);
				switch (status) {
				case 1:

					AWSMemo.localSetting = AWSMemo.getLocalSetting();

					Intent intent = new Intent(QuickUploadToSelectActivity.this, MemoListActivity.class);
					intent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());
					intent.putExtra("fi.id", String.valueOf(AWSMemo.accSetting.memoFolder));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("fi.isbackup", "0");
					publishProgress(100);
					startActivity(intent);
					break;
				}
			}

		};
		utask.execute((Void) null);	
		
	}
}
