// Start command (host part, under Robolectric): makes sure the cloud stand-in runs, adds the
// companion app's account for CloudServer.USER through SignInStandIn, launches the app's launcher
// activity and follows the activities it starts (the system creates the services they bind) until
// nothing new starts, then prints the activity reached and the text it shows.
package host.standin;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.standin.CloudServer;

import com.brireria.memo.AWSMemo;

public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(HostRunner.class)
	public static class Run {

		@Test
		public void start() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			System.setProperty("robolectric.bindRealServices", "true");
			SignInStandIn.addAccount(app, CloudServer.USER, CloudServer.PASSWORD);

			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = null;
			while (intent != null) {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("started " + activity.getClass().getName());
				intent = shadowOf(app).getNextStartedActivity();
			}
			// Home looks up the memo folder in the background
			for (long end = System.currentTimeMillis() + 30000; AWSMemo.accSetting != null && AWSMemo.accSetting.memoFolder <= 0
					&& System.currentTimeMillis() < end; Thread.sleep(50))
				;
			System.out.println("reached " + activity.getClass().getName());
			System.out.println("shows " + texts(activity.getWindow().getDecorView()));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
				System.out.println("dialog " + shadowOf(dialog).getMessage());
			if (AWSMemo.accSetting != null)
				System.out.println("memo folder id " + AWSMemo.accSetting.memoFolder);
		}

		private static String texts(View v) {
			String s = "";
			if (v.getVisibility() != View.VISIBLE)
				return s;
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				s = "[" + ((TextView) v).getText() + "]";
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					s += texts(((ViewGroup) v).getChildAt(i));
			return s;
		}
	}
}
