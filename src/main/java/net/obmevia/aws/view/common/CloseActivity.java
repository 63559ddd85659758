/*
 * Shows the splash layout and kills the process whose id is in AWSMemo.closePid. It finishes
 * itself 100 ms later through a posted Runnable. pid is read again in onCreate, so the value
 * current at creation is used.
 */
package net.obmevia.aws.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

public class CloseActivity extends Activity {
	static Context ctx = null;
	private Handler handler = new Handler();
	private int pid = AWSMemo.closePid;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);
		
		pid = AWSMemo.closePid;
		android.os.Process.killProcess(pid);
		handler.postDelayed(runnable, 100);

	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			CloseActivity.this.finish();
		}

	};
	
}
