/*
 * Dismisses the app's notification and closes itself. onCreate stores itself in the static ctx and
 * fills the shared AWSMemo.nm if it is still null. It then cancels AWSMemo.NOTIFY_ID and posts a
 * zero-delay finish, which runs after onCreate returns.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.brireria.memo.AWSMemo;

public class ClearNotificationActivity extends Activity {
	static Context ctx = null;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;
		if (AWSMemo.nm == null) {
			AWSMemo.nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		AWSMemo.nm.cancel(AWSMemo.NOTIFY_ID);
		handler.postDelayed(runnable, 0);
		
	}
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ClearNotificationActivity.this.finish();
		}

	};
}
