/*
 * Lets the user type a note, saves it as a UTF-8 .txt file in the open cache root and queues that
 * file for upload to the quick-upload folder. onCreate shows the editor only when the folder
 * setting is positive. saveFunction is reached from a button or the keyboard's Go action; it
 * writes the file through createNote and passes an UploadItem to addCreateUploadTask. A failed
 * save shows an alert whose OK button closes the dialog.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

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
import net.obmevia.aws.sqlite.entity.UploadItem;

public class DialogNoteActivity extends Activity implements TextView.OnEditorActionListener {

	private static final String TAG = "DialogNoteActivity";

	private ApiConfig apicfg;

	private ServiceConnection mConnection;

	private String NOTE_ROOT = ExternalStorageHandler.getOpenCacheRoot();
	/**
	 * Set to the current instance in onCreate; the alert OK handlers finish the activity through
	 * it.
	 */
	static Context ctx = null;

	private long uploadFolder = -999;
	private EditText mynote;
	private String noteText = "";
	
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Fixed when the activity is constructed, so one instance always produces the same file name.
	 */
	private Date mDate = new Date(System.currentTimeMillis());
	
	private boolean bBind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Date mDate = new Date(System.currentTimeMillis());

		uploadFolder = AWSMemo.accSetting.quickUploadFolder;

		ctx = this;

		apicfg = AWSMemo.getApiCfg("0");

		if (uploadFolder > 0) {

			setContentView(R.layout.dialog_upload_note);

			mynote = (EditText) findViewById(R.id.upload_note);

		} else {
			AWSMemo.goSplash(ctx);
		}

	}

	/**
	 * Only IME_ACTION_GO saves. Returning true for every action stops the editor's default
	 * handling.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:

			saveFunction(v);

			break;
		}

		return true;

	}

	public void saveFunction(View v) {

		String fp = "";
		String fn = "";

		// Requires external storage to be mounted; a read-only mount fails this check. A blank or
		// whitespace-only note closes the dialog without writing anything.
		if (isSDCardReady() && uploadFolder >= 0) {

			fp = NOTE_ROOT;

			File MyPath = new File(fp);

			MyPath.mkdirs();

			fn = dateFormat.format(mDate) + ".txt";

			String note = mynote.getText().toString();

			if (note.trim().length() > 0) {

				// The path is NOTE_ROOT + "/" + 14 timestamp digits + ".txt". The file's length at
				// this point is what the UploadItem records.
				if (createNote(this, fp + "/" + fn, note)) {

					File noteFile = new File(fp + "/" + fn);

					Bundle bundle = new Bundle();

					bundle.putString("fileuri", noteFile.getAbsolutePath());

					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);

					String newName = fn ;

					UploadItem ui = new UploadItem(
							apicfg.userid,noteFile.getAbsolutePath(), newName,
							noteFile.length(), UploadItem.UP_AUDI, uploadFolder,"");
					addCreateUploadTask(ctx, ui);
					Toast.makeText(ctx.getApplicationContext(),
							R.string.dialog_upload_waiting, Toast.LENGTH_LONG)
							.show();
					((Activity) ctx).finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.fail_msg).setCancelable(false)
							.setPositiveButton(R.string.app_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											((Activity) ctx).finish();
										}
									});
					builder.create().show();

				}

			} else {
				finish();
			}

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.fail_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.app_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									((Activity) ctx).finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		}

	}

	/**
	 * Queues the item and starts the uploader, then finishes the activity; saveFunction finishes
	 * it again afterwards.
	 */
	private void addCreateUploadTask(Context ctx, UploadItem ui) {

		AWSMemo.addUploadItem(ui);
		AWSMemo.startUpload();

		((Activity) ctx).finish();

		return;
	}

	private boolean isSDCardReady() {
		String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Returns true only when both the write and the close succeed. Any failure is logged, the
	 * stream is closed in finally, and false sends saveFunction to the alert.
	 */
	private boolean createNote(Context cnt, String fpath, String note) {
		boolean rtn = false;
		Writer output = null;

		try {
			output = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(fpath), "UTF8"));
			output.write(note);

			output.close();

			rtn = true;

		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
		}

		Log.d(TAG, "Your file has been written:" + fpath);

		return rtn;
	}

	public void cancelFunction(View v) {
		finish();
	}

}
