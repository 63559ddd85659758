/*
 * Shows text-entry dialogs for naming a new cloud folder or renaming a file before it is queued
 * for upload. Each dialog holds a single EditText, and the OK handler checks the trimmed name with
 * AWSMemo.chkName. An accepted name starts an async task and then calls one of the protected
 * hooks. The hooks are empty here, so a subclass overrides them to refresh its list or close its
 * own flow. A rejected upload name shows a message whose OK reopens the rename dialog with the
 * name that was typed.
 */
package net.obmevia.aws.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.ansytask.AddCreateUploadTask;
import net.obmevia.aws.ansytask.CreateFolderTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;

public class InputFileNameDialog {
	
	private static final String TAG = "InputFileNameDialog";
	/**
	 * Only the first createdName element is used, to prefill the field; parent goes to the create
	 * task unchanged.
	 */
	public void showCreateCloudFolderDialog(final Context ctx, final ApiConfig apicfg,
			final FsInfoArrayAdapter ba, final String parent, final String attr, final String... createdName) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.dialog_create_new_title);

		final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (createdName != null && createdName.length > 0) {
			editName.setText(createdName[0]);
		}

		dialog.setNegativeButton(ctx.getResources().getText(R.string.app_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel action
					}
				});

		dialog.setPositiveButton(ctx.getResources().getText(R.string.dialog_create_new_create_butt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = editName.getEditableText().toString().trim();
						int chkNameRtn = AWSMemo.chkName(newName);
						// Any non-zero chkName result does nothing, and the dialog simply closes;
						// only 0 creates the folder.
						if (chkNameRtn == 0) {
							// The anonymous subclass runs the task's own createSuccess first, then
							// refreshAdapterData, then folderRenameFinish, so the overridden hooks
							// see a finished creation.
							CreateFolderTask cft = new CreateFolderTask(ctx, apicfg, ba, parent, null, newName) {

								@Override
								protected void createSuccess() {
									super.createSuccess();
									InputFileNameDialog.this.refreshAdapterData();
									InputFileNameDialog.this.folderRenameFinish();
								}
							};

							// The (Void) cast makes execute receive a one-element array holding
							// null, rather than a null array.
							cft.execute((Void) null);
						}
					}
				});

		dialog.setView(editName);
		dialog.create().show();
	}

	public void showCloudFolderRenameDialog(final Context ctx, final ApiConfig apicfg,
			final FsInfoArrayAdapter ba, final int position, final String... createdName) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
	}

	public void showSavedSharedRenameDialog(final Context ctx, final ApiConfig apicfg, final FsInfoArrayAdapter ba,
			final int position, final String... createdName) {
	}

	/**
	 * The user edits only the base name; the extension taken from the upload item's own file name
	 * is added back on OK, so it can't be changed here.
	 */
	public void showRenameToUploadDialog(final Context ctx, final UploadItem ui, final String... createdName) {
		final String fileExt;
		// Example: "report.final.pdf" gives extPos 12, so fileExt is ".pdf" and the base name is
		// "report.final"; a name with no dot gets an empty extension.
		int extPos = ui.uploadFileName.lastIndexOf(".");
		if (extPos > -1 && extPos < ui.uploadFileName.length()) {
			// exclude filename ".xxxx"
			fileExt = ui.uploadFileName.substring(extPos).trim();
		} else {
			fileExt = "";
		}

		if (createdName != null && createdName.length > 0) {
			// A reopened dialog passes a name that already ends in fileExt, so the base name ends
			// at its length minus the extension length; "memo.pdf" with ".pdf" gives 4.
			extPos = createdName[0].length() - fileExt.length();
		}
		final String oldName;

		if (createdName != null && createdName.length > 0) {
			// With an empty extension extPos equals the name's length, so this test fails and the
			// whole name is kept.
			if (extPos > -1 && extPos < createdName[0].length()) {
				oldName = createdName[0].substring(0, extPos);
			} else {
				oldName = createdName[0];
			}
		} else {
			if (extPos > -1 && extPos < ui.uploadFileName.length()) {
				oldName = ui.uploadFileName.substring(0, extPos);
			} else {
				oldName = ui.uploadFileName;
			}
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.long_click_rename);

		final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		editName.setText(oldName);
		// Selecting all the text lets typing replace the old base name at once.
		editName.selectAll();

		dialog.setNegativeButton(ctx.getResources().getText(R.string.app_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel action
					}
				});

		dialog.setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The extension is appended after trimming, while chkName checks only the base
				// name the user typed.
				final String createdNewName = editName.getEditableText().toString().trim() + fileExt;
				int chkNameRtn = AWSMemo.chkName(editName.getEditableText().toString().trim());

				// For a rejected name, chkName result 1 shows the keyword message and any other
				// non-zero result shows the status 213 message.
				if (chkNameRtn != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.long_click_rename);
					builder.setNeutralButton(ctx.getResources().getText(R.string.app_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// reopen the rename dialog with the entered name
									showRenameToUploadDialog(ctx, ui, createdNewName);
								}
							});

					if (chkNameRtn == 1) {
						builder.setMessage(R.string.please_enter_correct_keyword);
					} else {
						builder.setMessage(R.string.cloud_status_213);
					}

					builder.create().show();
				} else {
					// processFinish runs as soon as insertToUpload returns.
					insertToUpload(ctx, ui, createdNewName);
					processFinish();
				}

			}
		});

		dialog.setView(editName);
		dialog.create().show();

	}

	public void showCloudFileRenameDialog(final Context ctx, final ApiConfig apicfg, final FsInfoArrayAdapter ba,
			final int position, final String... createdName) {
		final String fileExt;
		// cloud file
		int extPos = ba.list.get(position).display.lastIndexOf(".");
		if (extPos > -1 && extPos < ba.list.get(position).display.length()) {
			// exclude filename ".xxxx"
			fileExt = ba.list.get(position).display.substring(extPos).trim();
		} else {
			fileExt = "";
		}

		if (createdName != null && createdName.length > 0) {
			extPos = createdName[0].lastIndexOf(".");
		}

		int dotPos = extPos;
		if (createdName != null && createdName.length > 0) {
			if (dotPos > -1 && dotPos < createdName[0].length()) {
				// exclude filename ".xxxx"
				String oldname = createdName[0].substring(0, dotPos);
			} else {
				String oldname = createdName[0];
			}
		} else {
			if (dotPos > -1 && dotPos < ba.list.get(position).display.length()) {
				// exclude filename ".xxxx"
				String oldname = ba.list.get(position).display.substring(0, dotPos);
			} else {
				String oldname = ba.list.get(position).display;
			}
		}
	}

	public void showPhotoRenameDialog(final Context ctx, final ApiConfig apicfg, final FsInfoArrayAdapter ba,
			final int position, final String... createdName) {

		int dotPos = ba.list.get(position).display.lastIndexOf(".");
		if (createdName != null && createdName.length > 0) {
			if (dotPos > -1) {
				String fileExt = createdName[0].substring(dotPos).trim();
				String oldname = createdName[0].substring(0, dotPos);
			} else {
				String oldname = createdName[0];
			}
		} else {
			if (dotPos > -1) {
				String fileExt = ba.list.get(position).display.substring(dotPos).trim();
				String oldname = ba.list.get(position).display.substring(0, dotPos);
			} else {
				String oldname = ba.list.get(position).display;
			}
		}
	}

	public void showUploadItemRenameDialog(final Context ctx, final UploadItem ui, final String... createdName) {
		int dotPos = ui.uploadFileName.lastIndexOf(".");
		if (dotPos > -1) {
			// exclude filename ".xxxx"
			String fileExt = ui.uploadFileName.substring(dotPos).trim();
			String oldname = ui.uploadFileName.substring(0, dotPos);
		} else {
			String oldname = ui.uploadFileName;
		}
	}

	// for override
	protected void refreshAdapterData() {
	}

	protected void addUploadTask(Context ctx, UploadItem ui) {
	}

	/**
	 * Called after a valid upload name has been queued.
	 */
	protected void processFinish() {
	}

	protected void processCancel() {
	}

	/**
	 * Called after a folder is created, following refreshAdapterData.
	 */
	protected void folderRenameFinish() {
	}

	/**
	 * Overridable; by default it starts AddCreateUploadTask with the new name and shows a long
	 * toast through the application context.
	 */
	protected void insertToUpload(Context ctx, UploadItem ui, String fileName) {
		AddCreateUploadTask ack = new AddCreateUploadTask(ctx, ui, fileName);
		ack.execute((Void) null);
		Toast.makeText(ctx.getApplicationContext(), R.string.dialog_upload_waiting, Toast.LENGTH_LONG).show();
	}
}
