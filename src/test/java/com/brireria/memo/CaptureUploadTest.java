package com.brireria.memo;

import static com.brireria.memo.TestCloud.idle;
import static com.brireria.memo.TestCloud.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cloud.standin.CloudServer;

import com.teltario.service.accountmanager.ConstantValue;

import host.standin.HostRunner;
import host.standin.SignInStandIn;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.helper.FolderBrowseHelper;
import net.obmevia.aws.api.helper.FolderRemoveHelper;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.PresentHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.AudioActivity;
import net.obmevia.aws.view.capture.PhotoActivity;
import net.obmevia.aws.view.capture.QuickUploadActivity;
import net.obmevia.aws.view.capture.QuickUploadToSelectActivity;
import net.obmevia.aws.view.capture.SkitchNoteActivity;
import net.obmevia.aws.view.common.HomeActivity;
import net.obmevia.aws.view.navigate.MemoListActivity;

/**
 * Each capture, from the screen the user taps through the upload queue and the sync adapter, ends
 * as a file in the memo folder on the cloud stand-in. Every test signs in a new user, so its memo
 * folder starts empty.
 */
@RunWith(HostRunner.class)
public class CaptureUploadTest {

	private ApiConfig cfg;
	private Account account;

	@Before
	public void signIn() throws Exception {
		String userid = "capture." + Long.toString(System.nanoTime(), 36);
		cfg = TestCloud.signIn(userid);
		account = SignInStandIn.addAccount(RuntimeEnvironment.getApplication(), userid, userid);
		// what the splash screen leaves behind: the download service bound, the memo folder known
		TestCloud.bindDownloadService();
		AWSMemo.getMemoFolder();
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void typedAndDrawnNotesEndInTheMemoFolder() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		File typed = note(home, false);
		File drawn = note(home, true);

		assertTrue(typed.getName().endsWith(".txt"));
		assertEquals("milk + 100% bread", new String(Files.readAllBytes(typed.toPath()), "UTF-8"));
		assertTrue(drawn.getName().endsWith(".jpg"));
		assertTrue(TestCloud.runRequestedSync(account));
		assertInMemoFolder(typed.getName(), typed);
		assertInMemoFolder(drawn.getName(), drawn);
	}

	@Test
	public void recordedAudioEndsInTheMemoFolderUnderTheNameTyped() throws Exception {
		MemoListActivity list = memoList();
		shadowOf(list).clickMenuItem(R.id.add_audio_menu);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, started).setup().get();
		// recording started with the screen; the recorder writes its file
		File[] recording = new File(ExternalStorageHandler.getOpenCacheRoot()).listFiles();
		assertEquals(1, recording.length);
		Files.write(recording[0].toPath(), "not really AAC".getBytes("UTF-8"));

		click(audio, R.string.btn_stop);
		((EditText) audio.findViewById(R.id.recName)).setText("shopping list + 100%");
		click(audio, R.string.btn_upload);

		shadowOf(list).receiveResult(started, shadowOf(audio).getResultCode(), shadowOf(audio).getResultIntent());
		assertTrue(TestCloud.runRequestedSync(account));
		assertInMemoFolder("shopping list + 100%.aac", recording[0]);
	}

	@Test
	public void cameraPhotoEditedAndSavedEndsInTheMemoFolder() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.string.photo_memo_title);
		// the camera: writes its JPEG where it was asked to and returns no data
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Cursor output = home.getContentResolver().query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
		output.moveToFirst();
		Files.write(new File(output.getString(0)).toPath(), MemoListTest.jpeg(400, 300));
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, edit).setup().get();
		idle();
		photo.findViewById(R.id.modeBtn).performClick();
		stroke(photo.findViewById(R.id.upload_photo), 100, 150, 220, 260);
		assertTrue(photo.findViewById(R.id.undoBtn).isEnabled());
		photo.findViewById(R.id.undoBtn).performClick();
		assertFalse(photo.findViewById(R.id.undoBtn).isEnabled());
		photo.findViewById(R.id.redoBtn).performClick();
		assertTrue(photo.findViewById(R.id.undoBtn).isEnabled());
		File saved = save(photo);

		shadowOf(home).receiveResult(edit, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		assertTrue(TestCloud.runRequestedSync(account));
		assertInMemoFolder(saved.getName(), saved);
	}

	@Test
	public void photoPickedFromTheGalleryEndsInTheMemoFolder() throws Exception {
		MemoListActivity list = memoList();
		shadowOf(list).clickMenuItem(R.id.pick_photos);
		ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// the gallery: hands back a media Uri whose row names the picture's file
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), MemoListTest.jpeg(400, 300));
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(MediaStore.scanFile(list.getContentResolver(), picture)));

		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(picture.getPath(), edit.getStringExtra("photo"));
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, edit).setup().get();
		idle();
		File saved = save(photo);

		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		assertTrue(TestCloud.runRequestedSync(account));
		assertInMemoFolder(saved.getName(), saved);
	}

	@Test
	public void filesSharedFromAnotherAppAreQueuedAndSynced() throws Exception {
		// one stream from another app's provider, then two files in one SEND_MULTIPLE
		Uri stream = Uri.parse("content://other.app.files/doc/17");
		byte[] shared = "shared from another app".getBytes("UTF-8");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(stream, new ByteArrayInputStream(shared));
		Robolectric.buildActivity(QuickUploadActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream)).setup();
		File one = sharedFile("first list.txt", "first");
		File two = sharedFile("second list.txt", "second");
		Robolectric.buildActivity(QuickUploadActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two)))))
				.setup();

		// two pictures from the gallery in one SEND_MULTIPLE are copied one by one
		Uri[] pictures = { Uri.parse("content://com.android.gallery3d.provider/picasa/item/1"),
				Uri.parse("content://com.android.gallery3d.provider/picasa/item/2") };
		for (Uri picture : pictures)
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture,
					new ByteArrayInputStream(picture.getLastPathSegment().getBytes("UTF-8")));
		Robolectric.buildActivity(QuickUploadActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(pictures)))).setup();

		assertTrue(TestCloud.runRequestedSync(account));
		assertArrayEquals(shared, memoFile("attached_text.plain"));
		assertInMemoFolder("first list.txt", one);
		assertInMemoFolder("second list.txt", two);
		assertArrayEquals("1".getBytes("UTF-8"), memoFile("image_file_name_0.jpg"));
		assertArrayEquals("2".getBytes("UTF-8"), memoFile("image_file_name_1.jpg"));
	}

	@Test
	public void fileSharedToSelectIsUploadedDirectly() throws Exception {
		File file = sharedFile("direct one.txt", "sent at once");
		// offline nothing is sent, so the memo list does not open as if it were
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final QuickUploadToSelectActivity offline = Robolectric.buildActivity(QuickUploadToSelectActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().get();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(offline).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(online);

		QuickUploadToSelectActivity select = Robolectric.buildActivity(QuickUploadToSelectActivity.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().get();

		assertEquals(MemoListActivity.class.getName(), MemoListTest.started(select).getComponent().getClassName());
		assertInMemoFolder("direct one.txt", file);
	}

	@Test
	public void syncSendsTheQueueToTheMemoFolderFoundAgainAfterItWasRemoved() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		long removed = AWSMemo.accSetting.memoFolder;
		new FolderRemoveHelper(String.valueOf(removed), false).process(cfg);
		File first = sharedFile("after removal.txt", "first");
		share(first);

		assertTrue(TestCloud.runRequestedSync(account));
		assertTrue(AWSMemo.accSetting.memoFolder != removed);
		assertInMemoFolder(first.getName(), first);
		assertTrue(UploadQueueHelper.getAllUploadQueueItem(app, cfg.userid).isEmpty());
		assertEquals(app.getString(R.string.cloud_status_0) + ":1 " + app.getString(R.string.queue_stop) + ":0",
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
						.getNotification(AWSMemo.NOTIFY_ID).tickerText.toString());

		// the next sync browses the memo folder and tells the list
		File second = sharedFile("second.txt", "second");
		share(second);
		assertTrue(TestCloud.runRequestedSync(account));
		List<String> listed = new ArrayList<String>();
		for (FsInfo fi : ((AWSMemo) app).playList)
			listed.add(fi.display);
		assertTrue(listed.toString(), listed.containsAll(Arrays.asList(first.getName(), second.getName())));
		List<ShadowContentResolver.NotifiedUri> told = shadowOf(app.getContentResolver()).getNotifiedUris();
		assertEquals(Uri.parse("content://com.brireria.memo/memos"), told.get(told.size() - 1).uri);
	}

	@Test
	public void uploadThatCouldNotBeSentStaysQueuedAndTheReconnectSendsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		File file = sharedFile("written offline.txt", "offline");
		share(file);
		assertTrue(TestCloud.runRequestedSync(account));
		assertNotNull(UploadQueueHelper.getTopUploadQueueItem(app, cfg.userid));

		// back online, but the companion app hands out no token: the upload fails without a status
		AccountManager accounts = AccountManager.get(app);
		String token = accounts.peekAuthToken(account, ConstantValue.TOKEN_TYPE_AWS);
		accounts.setAuthToken(account, ConstantValue.TOKEN_TYPE_AWS, token.substring(token.indexOf("@@")));
		shadowOf(cm).setActiveNetworkInfo(online);
		reconnect();
		assertTrue(TestCloud.runRequestedSync(account));
		assertNotNull(UploadQueueHelper.getTopUploadQueueItem(app, cfg.userid));

		accounts.setAuthToken(account, ConstantValue.TOKEN_TYPE_AWS, token);
		reconnect();
		assertTrue(TestCloud.runRequestedSync(account));
		assertInMemoFolder(file.getName(), file);
	}

	@Test
	public void fullQuotaEndsTheSyncAndTheMemoListReuploadsOnceThereIsSpace() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		CloudServer.capacity(cfg.userid, 10);
		File big = sharedFile("bigger than ten.txt", "more than ten bytes");
		share(big);
		assertTrue(TestCloud.runRequestedSync(account));
		assertEquals(224, UploadQueueHelper.getAllUploadQueueItem(app, cfg.userid).get(0).status);
		assertEquals("Uploading", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(AWSMemo.NOTIFY_ID).tickerText.toString());

		CloudServer.capacity(cfg.userid, 1L << 30);
		memoList();
		assertTrue(TestCloud.runRequestedSync(account));
		assertInMemoFolder(big.getName(), big);
	}

	// ---- the user's steps

	/** Home -> note screen: types a line (and draws a stroke, undoes, redoes, zooms), saves, hands the result back. */
	private File note(HomeActivity home, boolean draw) throws Exception {
		click(home, R.string.text_memo_title);
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		SkitchNoteActivity note = Robolectric.buildActivity(SkitchNoteActivity.class, started).setup().get();
		idle();
		note.mytextnote.setText("milk + 100% bread");
		if (draw) {
			note.findViewById(R.id.penmodeBtn).performClick();
			stroke(note.findViewById(R.id.upload_photo), 40, 60, 200, 220);
			note.findViewById(R.id.undoBtn).performClick();
			assertFalse(note.findViewById(R.id.undoBtn).isEnabled());
			note.findViewById(R.id.redoBtn).performClick();
			assertTrue(note.findViewById(R.id.undoBtn).isEnabled());
			click(note, R.string.btn_zoom_in);
		}
		File saved = save(note);
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(note).getResultIntent());
		return saved;
	}

	/** Taps save and waits for the screen to hand back its file. */
	private File save(final Activity screen) throws Exception {
		click(screen, R.string.btn_save);
		until(() -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return new File(URLDecoder.decode(shadowOf(screen).getResultIntent().getStringExtra("fileuri"), "UTF-8"));
	}

	/** Shares a file from another app to the quick upload. */
	private static void share(File file) {
		Robolectric.buildActivity(QuickUploadActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup();
	}

	private static void reconnect() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	private MemoListActivity memoList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoListActivity.class);
		intent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt());
		intent.putExtra("fi.id", String.valueOf(AWSMemo.accSetting.memoFolder));
		intent.putExtra("fi.isbackup", "0");
		return Robolectric.buildActivity(MemoListActivity.class, intent).setup().get();
	}

	// ---- the cloud side

	private void assertInMemoFolder(String name, File local) throws Exception {
		assertArrayEquals(name, Files.readAllBytes(local.toPath()), memoFile(name));
	}

	/** The bytes of the named file in the memo folder, browsed and downloaded as the app does. */
	private byte[] memoFile(String name) throws Exception {
		FolderBrowseResponse browse = (FolderBrowseResponse) new FolderBrowseHelper(
				String.valueOf(AWSMemo.accSetting.memoFolder), 0, 0, true, 50, 1).process(cfg);
		for (FileInfo f : browse.getFileList())
			if (f.getDisplay().equals(name))
				return MemoListTest.get(new PresentHandler().getDirectDownloadUrl(f.getId(), cfg));
		throw new AssertionError(name + " not in the memo folder");
	}

	// ---- the host's parts

	/** The device's media provider: its scanner files each picture under a media Uri whose row names the file. */
	public static class MediaStandIn extends ContentProvider {
		private final List<String> files = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String path, Bundle extras) {
			files.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
			return out;
		}

		private File file(Uri uri) {
			return new File(files.get((int) ContentUris.parseId(uri) - 1));
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			row.addRow(new Object[] { file(uri).getPath() });
			return row;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File sharedFile(String name, String text) throws Exception {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** A finger stroke from (x1, y1) to (x2, y2). */
	private static void stroke(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/** Taps the control showing the given text, as the user would. */
	private static void click(Activity a, int text) {
		View v = find(a.getWindow().getDecorView(), a.getString(text));
		assertNotNull(a.getString(text), v);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
