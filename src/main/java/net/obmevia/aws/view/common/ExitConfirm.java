/*
 * Creating an ExitConfirm shows an "Exit?" dialog on the given context right away, because the
 * constructor calls showExitDialog itself. The cancel button does nothing beyond closing the
 * dialog. OK calls AWSMemo.exitAp with that same context.
 */
package net.obmevia.aws.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

public class ExitConfirm {
	Context ctx;

	public ExitConfirm(Context ctx) {
		this.ctx = ctx;
		showExitDialog();
	}

	private void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

		dialog.setTitle("Exit?");

		dialog.setNegativeButton(this.ctx.getResources().getText(R.string.app_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		dialog.setPositiveButton(this.ctx.getResources().getText(R.string.app_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AWSMemo.exitAp(ctx);
					}
				});

		dialog.create().show();
	}
}
