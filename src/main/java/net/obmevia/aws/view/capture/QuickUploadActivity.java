/*
 * Takes files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and queues them
 * for upload into the account's memo folder. onCreate runs the steps in a fixed order. It first
 * records every installed content-provider authority, which getInputData needs for the gallery
 * rewrite. It then loads the account config and memo folder id, lets getInputData resolve each
 * shared URI into the parallel filePath/auxFile lists, and finally calls okClick to turn each
 * readable file into an UploadItem. A URI is resolved by reading the MediaStore DATA column, by
 * taking a file: URI as is, or by copying the content stream to a local file.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

/**
 * Receives files shared from other apps and queues them for upload to the memo folder.
 */
public class QuickUploadActivity extends Activity {

    private static final String TAG = QuickUploadActivity.class.getSimpleName();
    private static final long ROOT_ID = 0L;
    private ServiceConnection mConnection;
    private boolean bBind = false;
    private ProgressDialog mProgressDialog;
    private Handler mProgressHandler;
    private Context ctx;
    private String fileSearchPathResult;
    private Button saveBt;
    private ApiConfig apicfg;
    /**
     * Set to -999 when no memo folder is known; it is replaced only by a memoFolder value above
     * zero, and onCreate proceeds to upload only when it is above zero.
     */
    private long uploadFolderId = -999;
    /**
     * Authorities of every content provider declared by an installed package, filled in onCreate
     * before getInputData checks it for the Google gallery authority.
     */
    private ArrayList<String> providers = new ArrayList<String>();
    /**
     * filePath and auxFile are parallel lists: entries are only ever appended together, so index i
     * in both describes the same shared item.
     */
    private ArrayList<String> filePath = new ArrayList<String>();
    private ArrayList<File> auxFile = new ArrayList<File>();
    private String postDisp = "";
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        // Walks all installed packages requested with GET_PROVIDERS; packages whose providers
        // array is null contribute nothing.
        List<ProviderInfo> checkProviders = null;
        PackageManager pm = getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo pack : packs) {
            checkProviders = (pack.providers != null) ? Arrays.asList(pack.providers) : null;
            if (checkProviders != null) {
                for (ProviderInfo p: checkProviders) {
                    Log.d(QuickUploadActivity.class.getName(), "provider: " + p.authority);
                    providers.add(p.authority);
                }
            }
        }

        // Without a non-blank user id for config "0" the activity sends the user to the splash
        // screen and queues nothing.
        apicfg = AWSMemo.getApiCfg("0");
        if (apicfg != null && apicfg.userid != null && apicfg.userid.trim().length() != 0) {
        	AWSMemo.getAccSetting(apicfg.userid);
        	// A memoFolder of zero or less leaves uploadFolderId at -999, which leads to the
        	// confirm dialog below.
        	if (AWSMemo.accSetting.memoFolder > 0) {
        		uploadFolderId = AWSMemo.accSetting.memoFolder;
        	}
	        if (uploadFolderId > 0) {
	            // Uploading starts straight away, with no button press; okClick ignores its View
	            // argument, so passing null is fine.
	            getInputData(getIntent());
	            okClick(null);
	        } else {
	        	// The dialog cannot be cancelled with back, so its confirm button, which finishes
	        	// the activity, is the only way out.
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx).setCancelable(false).setPositiveButton(R.string.Btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) ctx).finish();
                    }
                });
	            alertDialog.show();
	        }
        } else {
        	AWSMemo.goSplash(ctx);
        }
        return;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection object has been set.
        if (mConnection != null)
            unbindService(mConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When the stored token is null or empty, a background login runs. OK shows saveBt, and any
     * other status shows an error dialog whose button closes the activity. A non-empty token shows
     * saveBt at once. Exceptions are only logged, leaving the button state unchanged. saveBt must
     * be assigned before this is called.
     */
    private void checkToken() {
        if (apicfg.token == null || apicfg.token.equals("")) {
            //get token
            try {
                LoginHandler.AAAStatus status = LoginHandler.doBackgroundLogin(this);
                switch (status) {
                case OK:
                    saveBt.setVisibility(View.VISIBLE);
                    break;
                default:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_error).setMessage(R.string.dialog_login_fail_empty_title)
                            .setPositiveButton(R.string.app_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            saveBt.setVisibility(View.VISIBLE);
    }

    private void getInputData(Intent intent) {
        String action = intent.getAction();
        // Multi-item branch: each URI in EXTRA_STREAM is resolved on its own and appended to
        // filePath/auxFile when it passes the private-file check.
        if (intent != null && Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for (int i = 0; i < uriList.size(); i++) {
                Uri uri = uriList.get(i);
                String _filePath = null;
                boolean copied = false;
                if (uri != null) {
                    if (uri.getScheme().equals("content")) {
                        String[] projection = null;
                        // Known MediaStore URI prefixes only choose a projection here; the actual
                        // lookup happens in the shared query step after this chain.
                        if (uri.toString().startsWith("content://media/external/images/media/")) {
                            projection = new String[] {
                                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME
                            };
                        } else if (uri.toString().startsWith("content://media/external/video/media/")) {
                            projection = new String[] {
                                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME
                            };
                        } else if (uri.toString().startsWith("content://media/external/audio/media/")) {
                            projection = new String[] {
                                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME
                            };
                        } else if (uri.toString().startsWith("content://media/external/file/")) {
                            projection = new String[] {
                                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME
                            };
                        } else if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
                            Uri selectedImage = uri;
                            if (selectedImage == null)
                                selectedImage = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            String[] filePathColumn = {
                                Media.DATA, Media.DISPLAY_NAME
                            };
                            // The cursor is closed without being read; only the copy further down
                            // produces a path for gallery items.
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            if (cursor != null)
                                cursor.close();
                            if (providers.contains("com.google.android.gallery3d.provider")
                                            && selectedImage.toString().startsWith("content://com.android.gallery3d.provider"))
                                selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d",
                                                "com.google.android.gallery3d"));
                            // The copy name carries the list index, so each gallery item
                            // gets its own copy in that directory.
                            File the_image = copyToFile("image_file_name_" + i + ".jpg", selectedImage);
                            if (the_image != null)
                                _filePath = the_image.getAbsolutePath();
                            // copied is set even if copyToFile returned null; in that case
                            // _filePath stays null and the item is simply not added.
                            copied = true;
                        }
                        if (projection != null) {
                            Cursor c = managedQuery(uri, projection, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                String column0Value = c.getString(0);
                                String column1Value = c.getString(1);
                                Log.d("Data", column0Value);
                                Log.d("Display name", column1Value);
                                _filePath = "file:/" + column0Value;
                            }
                        }
                    } else {
                        if (uri.getScheme().equals("file")) {
                            _filePath = uri.toString();
                        } else {
                            // A URI that is neither content nor file ends the whole method, so
                            // later URIs in the list are dropped while earlier ones stay queued.
                            return;
                        }
                    }
                } else {
                    // finish only schedules closing; onCreate still goes on to call okClick with
                    // whatever was collected so far.
                    finish();
                    return;
                }
                if (_filePath != null) {
                    File _auxFile = new File(_filePath.replace("file://", "/"));
                    if (_auxFile != null && !_auxFile.exists())
                        _auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/").replace(" ", "+"));
                    if (_auxFile != null && !_auxFile.exists())
                        _auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/"));
                    _auxFile.getAbsolutePath();

                    // Copied files skip the private check because copyToFile may have written them
                    // into getCacheDir(), which lies inside the data directory and would otherwise
                    // be rejected. Every other path must point outside this app's data directory.
                    if (copied || !isPrivateFile(_auxFile)) {
                        filePath.add(_filePath);
                        auxFile.add(_auxFile);
                    }
                }
            }
        } else if (intent != null && Intent.ACTION_SEND.equals(action)) {
            // Single-item branch: the same resolution as above, plus a fallback that copies any
            // other content stream.
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String _filePath = null;
            boolean copied = false;
            if (uri != null) {
                if (uri.getScheme().equals("content")) {
                    String[] projection = null;
                    if (uri.toString().startsWith("content://media/external/images/media/")) {
                        projection = new String[] {
                                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME
                        };
                    } else if (uri.toString().startsWith("content://media/external/video/media/")) {
                        projection = new String[] {
                                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME
                        };
                    } else if (uri.toString().startsWith("content://media/external/audio/media/")) {
                        projection = new String[] {
                                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME
                        };
                    } else if (uri.toString().startsWith("content://media/external/file/")) {
                        projection = new String[] {
                                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME
                        };
                    } else if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
                        // Here the gallery URI comes from getData first, and EXTRA_STREAM is used
                        // only if that is null. The fixed copy name means each new share
                        // overwrites the previous copy.
                        Uri selectedImage = intent.getData();
                        if (selectedImage == null)
                            selectedImage = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        String[] filePathColumn = {
                                Media.DATA, Media.DISPLAY_NAME
                        };
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        if (cursor != null)
                            cursor.close();
                        if (providers.contains("com.google.android.gallery3d.provider")
                                        && selectedImage.toString().startsWith("content://com.android.gallery3d.provider"))
                            selectedImage = Uri.parse(selectedImage.toString().replace("com.android.gallery3d",
                                            "com.google.android.gallery3d"));
                        File the_image = copyToFile("image_file_name.jpg", selectedImage);
                        if (the_image != null)
                            _filePath = the_image.getAbsolutePath();
                        copied = true;
                    } else if (uri.toString().startsWith("content://") && uri.toString().trim().length() > 10) {
                        try {
                            Uri selectedImage = intent.getData();
                            if (selectedImage == null)
                                selectedImage = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                            File the_image = copyToFile("attached_" + intent.getType().replace("/", "."), selectedImage);
                            _filePath = the_image.getAbsolutePath();
                            copied = true;
                        } catch (Exception e) {
                        }
                    }
                    if (projection != null) {
                        Cursor c = managedQuery(uri, projection, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            String column0Value = c.getString(0);
                            String column1Value = c.getString(1);
                            Log.d("Data", column0Value);
                            Log.d("Display name", column1Value);
                            _filePath = "file:/" + column0Value;
                        }
                    }
                } else if (uri.getScheme().equals("file")) {
                    _filePath = uri.toString();
                }
            } else {
                finish();
            }
            if (_filePath != null) {
                // Any exception while building the File skips this item silently.
                try {
                    File _auxFile = new File(_filePath.replace("file://", "/"));
                    if (_auxFile != null && !_auxFile.exists())
                        _auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/").replace(" ", "+"));
                    if (_auxFile != null && !_auxFile.exists())
                        _auxFile = new File(URLDecoder.decode(_filePath).replace("file://", "/"));
                    _auxFile.getAbsolutePath();

                    if (copied || !isPrivateFile(_auxFile)) {
                        filePath.add(_filePath);
                        auxFile.add(_auxFile);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve symbolic links and .. segments before comparing. With dataDir
     * /data/data/pkg, /data/data/pkg/files/a is private, while /data/data/pkg2/a is not, because
     * the separator is appended to the prefix. If canonicalisation fails, the file is treated as
     * private and rejected.
     */
    private boolean isPrivateFile(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private File copyToFile(String fileName, Uri uri) {
        File _filesDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            _filesDir = new File(Environment.getExternalStorageDirectory(), File.separator + ctx.getString(R.string.launcher_name) + File.separator);
        } else
            _filesDir = getCacheDir();
        if (!_filesDir.exists())
            _filesDir.mkdirs();
        File f = new File(_filesDir, fileName);

        InputStream is = null;
        OutputStream os = null;
        try {
            if (uri.toString().startsWith("content://"))
                is = getContentResolver().openInputStream(uri);
            else {
                String _url = uri.toString();
                is = new URL(_url).openStream();
            }
            byte[] buffer = new byte[1024];
            int len = 0;
            os = new FileOutputStream(f);
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // Closing inside the try lets a failed final write null the result. Closing again in
            // finally has no further effect on an already closed FileOutputStream.
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            f = null;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
        }
        return f;
    }

    private void initHeader() {
    }

    /**
     * Only entries that exist and are readable are queued. Each one gets the memo folder id and
     * user id, and delAfterUpload is 0, so the local file is not deleted after upload. Each
     * inserted item triggers startUpload and a finish request, but the loop keeps queuing the rest
     * because finish only schedules closing. The waiting toast appears once whenever the list is
     * non-empty, even if no entry passed the check.
     */
    public void okClick(View v) {
        if (auxFile != null && auxFile.size() > 0) {
            for (int i = 0; i < auxFile.size(); i++) {
                UploadItem itm = new UploadItem();
                File item = auxFile.get(i);
                if (item.exists() && item.canRead()) {
                    itm.path = item.getAbsolutePath();
                    itm.uploadFileName = item.getName();
                    itm.size = item.length();
                    itm.uptype = UploadItem.UP_FILE;
                    itm.uploadFolder = uploadFolderId;
                    itm.userid = apicfg.userid;
                    itm.delAfterUpload = 0;
                    itm.attr = itm.getNowAttribute();
                    UploadQueueHelper.insertUploadItem(getApplicationContext(), itm);
                    AWSMemo.startUpload();
                    finish();
                }
            }
            Toast.makeText(ctx.getApplicationContext(), R.string.dialog_upload_waiting, Toast.LENGTH_LONG).show();
        }
    }



    /**
     * On a connectivity change that reports no network info or a disconnected network, shows a
     * server-unavailable dialog. Its OK button dismisses mProgressDialog, catching the exception
     * if that dialog is missing, and then closes the activity.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni == null || !ni.isConnected()) {
                	AlertDialog.Builder builder = new AlertDialog.Builder(QuickUploadActivity.this);
                    builder.setTitle(R.string.dialog_na_server)
                            .setMessage(R.string.dialog_svr_err)
                            .setIcon(1)
                            .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception e) {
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
     * Routes a button click to okClick, which queues the collected files.
     */
    private class OKListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            okClick(v);
        }
    }

    /**
     * Closes the activity without queuing anything.
     */
    private class NGListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
