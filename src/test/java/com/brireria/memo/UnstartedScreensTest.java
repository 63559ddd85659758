package com.brireria.memo;

import static com.brireria.memo.TestCloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import host.standin.HostRunner;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.PresentHandler;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.capture.AudioQuickCaptureActivity;
import net.obmevia.aws.view.capture.DialogAudioActivity;
import net.obmevia.aws.view.capture.DialogNoteActivity;
import net.obmevia.aws.view.capture.NoteActivity;
import net.obmevia.aws.view.capture.QuickCaptureActivity;
import net.obmevia.aws.view.common.ClearNotificationActivity;
import net.obmevia.aws.view.common.CloseActivity;
import net.obmevia.aws.view.present.PinchPhotoActivity;
import net.obmevia.aws.view.present.TextActivity;

/** The screens no other screen starts, opened as Android would open them from their manifest entries. */
@RunWith(HostRunner.class)
public class UnstartedScreensTest {

	private Context ctx;
	private ApiConfig cfg;
	private long memoFolder;

	@Before
	public void signedIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		cfg = TestCloud.signIn("screens." + Long.toString(System.nanoTime(), 36));
		memoFolder = TestCloud.findMemoFolder();
		TestCloud.bindDownloadService();
	}

	@Test
	public void textReaderPagesALongTextFromTheCloud() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 4500; i++)
			text.append("line ").append(i).append('\n');
		String url = new PresentHandler().getDirectDownloadUrl(
				String.valueOf(TestCloud.upload(ctx, cfg, memoFolder, "long memo.txt", text.toString().getBytes("UTF-8"), "")), cfg);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class, new Intent().putExtra("url", url)).setup();
		Activity reader = controller.get();
		idle();
		assertEquals(text.substring(0, 2000), MemoListTest.text(reader, R.id.TextView01));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		reader.findViewById(R.id.next).performClick();
		idle();
		reader.findViewById(R.id.next).performClick();
		idle();
		assertEquals(text.substring(4000), MemoListTest.text(reader, R.id.TextView01));
		assertEquals("3/3", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.pre).performClick();
		idle();
		assertEquals(text.substring(2000, 4000), MemoListTest.text(reader, R.id.TextView01));
		// turned, the reader still pages from where it was
		reader = controller.recreate().get();
		reader.findViewById(R.id.pre).performClick();
		idle();
		assertEquals(text.substring(0, 2000), MemoListTest.text(reader, R.id.TextView01));
	}

	@Test
	public void eachUnstartedScreenOpens() throws Exception {
		String photo = String.valueOf(TestCloud.upload(ctx, cfg, memoFolder, "photo memo.jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 }, ""));
		// No path of the app sets the quick-upload folder; set it as QuickCaptureActivity's folder result would.
		AWSMemo.getAccSetting(cfg.userid).quickUploadFolder = memoFolder;
		AccSettingHelper.updateQuickUploadSetting(ctx, AWSMemo.accSetting);
		Object[][] screens = { // screen, extra "fid", a view of its layout (0: none), what it does
				{ PinchPhotoActivity.class, photo, R.id.imgPreview, "open" },
				{ ClearNotificationActivity.class, null, 0, "finished" },
				{ CloseActivity.class, null, 0, "finished" },
				{ QuickCaptureActivity.class, null, 0, "open" },
				{ DialogNoteActivity.class, null, R.id.upload_note, "open" },
				{ DialogAudioActivity.class, null, R.id.recTime, "open" },
				{ AudioQuickCaptureActivity.class, null, 0, "finished -> DialogAudioActivity" },
				{ NoteActivity.class, null, R.id.upload_note, "open" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) s[0], new Intent().putExtra("fid", (String) s[1])).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(a).getNextStartedActivity();
			String did = (a.isFinishing() ? "finished" : "open") + (next == null ? "" : " -> " + next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			assertEquals(s[0] + " " + did, s[0] + " " + s[3]);
			assertTrue(s[0] + " layout", (Integer) s[2] == 0 || a.findViewById((Integer) s[2]) != null);
		}
		assertTrue(ShadowProcess.wasKilled(AWSMemo.closePid));

		// the capture type comes with the intent; 3 is a note
		QuickCaptureActivity capture = Robolectric.buildActivity(QuickCaptureActivity.class, new Intent().putExtra("quickCapture", 3)).setup().get();
		capture.okClick(null);
		assertEquals(DialogNoteActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
	}
}
