package com.brireria.memo;

import static com.brireria.memo.TestCloud.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.teltario.service.accountmanager.ConstantValue;

import host.standin.HostRunner;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.helper.FileRemoveHelper;
import net.obmevia.aws.api.helper.FolderBrowseHelper;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.helper.CacheQueueHelper;
import net.obmevia.aws.view.capture.SkitchNoteActivity;
import net.obmevia.aws.view.common.HomeActivity;
import net.obmevia.aws.view.common.LoginSwitchActivity;
import net.obmevia.aws.view.navigate.MemoListActivity;
import net.obmevia.aws.view.present.FilePreviewActivity;
import net.obmevia.aws.view.present.PhotoPreviewActivity;
import net.obmevia.aws.view.present.TextPreviewActivity;

/** The memo list's jobs, from Home's go_browse on, against the cloud stand-in. */
@RunWith(HostRunner.class)
public class MemoListTest {
	static final String USER = "memolist.user";
	private Context ctx;
	private ApiConfig cfg;
	private long folder;

	@Before
	public void signIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		folder = TestCloud.signInOnDevice(ctx, USER);
		cfg = AWSMemo.getApiCfg("0");
	}

	@Test
	public void listShowsTheMemosByNameNewestFirstInDateGroups() throws Exception {
		upload("older.txt", "older memo", 40);
		upload("month.txt", "month memo", 10);
		upload("week.txt", "week memo", 3);
		upload("yesterday.txt", "yesterday's memo", 1);
		upload("today.txt", "today's memo", 0);

		final MemoListActivity list = openList();
		assertEquals(List.of("Today", "today.txt", "Yesterday", "yesterday.txt", "This week", "week.txt",
				"This month", "month.txt", "Older", "older.txt"), rows(list));
		// the row of a text memo shows its text, fetched from the web relay
		until(() -> "today's memo".equals(text(grid(list).getChildAt(1), R.id.textid)));
	}

	@Test
	public void openingATextMemoShowsItsContent() throws Exception {
		upload("first.txt", "first memo", 0);
		upload("second.txt", "the second memo's text", 0);
		FilePreviewActivity preview = openPreview(openList(), 1);

		final TextPreviewActivity textPreview = Robolectric.buildActivity(TextPreviewActivity.class, doubleTap(preview)).setup().get();
		until(() -> "the second memo's text".equals(text(textPreview, R.id.txtPreview)));
		// an index the list no longer holds closes the screen
		assertTrue(Robolectric.buildActivity(TextPreviewActivity.class, new Intent().putExtra("idx", 99)).create().get().isFinishing());
	}

	@Test
	public void tappingAnAudioMemoPlaysItFromItsDownloadLink() throws Exception {
		byte[] sound = "not really aac".getBytes("UTF-8");
		TestCloud.upload(ctx, cfg, folder, "voice.aac", sound, attr(0));
		MemoListActivity list = openList();

		grid(list).performItemClick(null, 1, 1);
		Intent play = started(list);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/aac", play.getType());
		assertArrayEquals(sound, get(play.getDataString()));

		// the preview's play button hands out the same link (the token goes over HTTPS only)
		FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class).setup().get();
		preview.musicPlayBack(null);
		assertArrayEquals(sound, get(started(preview).getDataString()));
	}

	@Test
	public void deleteRemovesTheMemoFromListAndServer() throws Exception {
		upload("keep.txt", "keep", 0);
		upload("gone.txt", "gone", 0);
		MemoListActivity list = openList();

		GridView grid = grid(list);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> rows(list).size() == 2);

		assertEquals(List.of("Today", "keep.txt"), rows(list));
		assertEquals(List.of("keep.txt"), serverNames());
	}

	@Test
	public void shareHandsOutALinkThatTheCloudResolvesToTheMemo() throws Exception {
		upload("shared.txt", "shared memo bytes", 0);
		FilePreviewActivity preview = openPreview(openList(), 1);

		preview.shareFunction(null);
		Intent send = started(preview);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals("shared memo bytes".getBytes("UTF-8"), get(link(send)));
	}

	@Test
	public void shareFromThePhotoViewHandsOutALinkToThePhoto() throws Exception {
		byte[] jpeg = jpeg(40, 30);
		TestCloud.upload(ctx, cfg, folder, "photo.jpg", jpeg, attr(0));
		FilePreviewActivity preview = openPreview(openList(), 1);
		PhotoPreviewActivity photo = Robolectric.buildActivity(PhotoPreviewActivity.class, doubleTap(preview)).setup().get();

		photo.shareFunction(null);
		assertArrayEquals(jpeg, get(link(started(photo))));
	}

	@Test
	public void downloadAndOpenLeavesTheSameBytesInTheCache() throws Exception {
		byte[] bytes = "open me in another app".getBytes("UTF-8");
		long id = TestCloud.upload(ctx, cfg, folder, "open.txt", bytes, attr(0));
		FilePreviewActivity preview = openPreview(openList(), 1);

		preview.downloadNOpenFunction(null);
		Intent view = started(preview);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		File cached = new File(view.getData().getPath());
		assertArrayEquals(bytes, Files.readAllBytes(cached.toPath()));
		assertEquals(bytes.length, CacheQueueHelper.getCacheItem(ctx, id).size);
	}

	@Test
	public void openWithNoAppForTheFileSaysItFailed() throws Exception {
		TestCloud.upload(ctx, cfg, folder, "nobody opens.txt", "no viewer".getBytes("UTF-8"), attr(0));
		FilePreviewActivity preview = openPreview(openList(), 1);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		preview.downloadNOpenFunction(null);
		until(() -> ctx.getString(R.string.fail_msg).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reEditUploadsTheEditedNoteAsANewMemo() throws Exception {
		upload("note.txt", "a note to edit", 0);
		final FilePreviewActivity preview = openPreview(openList(), 1);
		// the gallery page shows (and caches) the note's text
		until(() -> "a note to edit".equals(text(preview, R.id.txtPreview)));

		shadowOf(preview).clickMenuItem(R.id.menu_edit);
		Intent edit = started(preview);
		assertEquals(SkitchNoteActivity.class.getName(), edit.getComponent().getClassName());
		SkitchNoteActivity note = Robolectric.buildActivity(SkitchNoteActivity.class, edit).setup().get();
		until(() -> "a note to edit".equals(text(note, R.id.upload_note)));
		note.saveFunction(null);
		Intent saved = shadowOf(note).getResultIntent();
		shadowOf(preview).receiveResult(edit, Activity.RESULT_OK, saved);

		runSync();
		String name = "re-" + new File(java.net.URLDecoder.decode(saved.getStringExtra("fileuri"), "UTF-8")).getName();
		assertEquals(List.of(name, "note.txt"), serverNames());

		// without the preview's cached text, the edit opens the downloaded note
		for (File f : new File(Environment.getExternalStorageDirectory(), "Android/data/" + ctx.getPackageName() + "/cache").listFiles())
			f.delete();
		shadowOf(preview).clickMenuItem(R.id.menu_edit);
		assertEquals(SkitchNoteActivity.class.getName(), started(preview).getComponent().getClassName());
	}

	@Test
	public void exportSendsTheNoteAppTheChosenMemos() throws Exception {
		upload("one.txt", "first export", 0);
		upload("two.txt", "second export", 0);
		ResolveInfo noteApp = new ResolveInfo();
		noteApp.activityInfo = new ActivityInfo();
		noteApp.activityInfo.packageName = "com.teltario.supernote";
		noteApp.activityInfo.name = "ImportActivity";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent("com.teltario.supernote.ImportNote"), noteApp);
		MemoListActivity list = openList();

		shadowOf(list).clickMenuItem(R.id.export_to_supernote);
		grid(list).performItemClick(null, 1, 1);
		grid(list).performItemClick(null, 2, 2);
		shadowOf(list).clickMenuItem(R.id.select_final);
		Intent export = started(list);

		assertEquals("com.teltario.supernote.ImportNote", export.getAction());
		List<String> got = new ArrayList<String>();
		for (String path : export.getStringArrayListExtra("filePath"))
			got.add(new File(path).getName() + ":" + new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		got.sort(null);
		assertEquals(List.of("one.txt:first export", "two.txt:second export"), got);
	}

	@Test
	public void exportFailsWhenAnEarlierMemoCanNoLongerBeDownloaded() throws Exception {
		upload("one.txt", "first export", 0);
		upload("two.txt", "second export", 0);
		MemoListActivity list = openList();
		shadowOf(list).clickMenuItem(R.id.export_to_supernote);
		grid(list).performItemClick(null, 1, 1);
		grid(list).performItemClick(null, 2, 2);
		new FileRemoveHelper(((FsInfo) grid(list).getAdapter().getItem(1)).id, false).process(cfg);
		shadowOf(list).clickMenuItem(R.id.select_final);
		until(() -> ctx.getString(R.string.fail_msg).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void logOutFromTheListEndsTheSession() throws Exception {
		upload("a memo.txt", "a memo", 0);
		MemoListActivity list = openList();

		shadowOf(list).clickMenuItem(R.id.logout_menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent home = started(list);

		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("logout", false));
		assertEquals(0, AccountManager.get(ctx).getAccountsByType(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE).length);
		assertEquals("", AWSMemo.getApiCfg("0").token);

		// The system goes no further than onCreate with an Activity that finishes there.
		HomeActivity newHome = Robolectric.buildActivity(HomeActivity.class, home).create().get();
		assertEquals(LoginSwitchActivity.class.getName(), started(newHome).getComponent().getClassName());
		assertTrue(newHome.isFinishing());
		assertNull(shadowOf(newHome).getNextStartedActivity());
		AWSMemo.logoutflg = false;
	}

	// ---- support

	private long upload(String name, String text, long daysAgo) throws Exception {
		return TestCloud.upload(ctx, cfg, folder, name, text.getBytes("UTF-8"), attr(daysAgo));
	}

	/** An Attribute whose three times are daysAgo days before now. */
	static String attr(long daysAgo) {
		String t = String.valueOf(System.currentTimeMillis() / 1000 - daysAgo * 86400);
		Attribute at = new Attribute();
		at.setCreationtime(t);
		at.setLastaccesstime(t);
		at.setLastwritetime(t);
		return at.toXml();
	}

	static MemoListActivity openList() throws Exception {
		return listController().get();
	}

	/** Home -> go_browse -> the memo list, once it shows rows. */
	static ActivityController<MemoListActivity> listController() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.go_browse);
		ActivityController<MemoListActivity> list = Robolectric.buildActivity(MemoListActivity.class, started(home)).setup();
		until(() -> grid(list.get()).getAdapter() != null && grid(list.get()).getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the list row, then opens the preview the tap starts. */
	static FilePreviewActivity openPreview(MemoListActivity list, int row) throws Exception {
		grid(list).performItemClick(null, row, row);
		return Robolectric.buildActivity(FilePreviewActivity.class, started(list)).setup().get();
	}

	/** Double tap on the preview's gallery; returns the screen it starts. */
	static Intent doubleTap(FilePreviewActivity preview) {
		ViewGroup gallery = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.myGallery01Contaner)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		return shadowOf(preview).getNextStartedActivity();
	}

	/** The next activity a started, once it has started one. */
	static Intent started(final Activity a) throws Exception {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static GridView grid(Activity list) {
		return list.findViewById(R.id.myGrid);
	}

	static List<String> rows(Activity list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < grid(list).getAdapter().getCount(); i++)
			rows.add(((FsInfo) grid(list).getAdapter().getItem(i)).display);
		return rows;
	}

	static String text(Object parent, int id) {
		TextView v = (TextView) (parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent == null ? null : ((android.view.View) parent).findViewById(id));
		return v == null ? null : v.getText().toString();
	}

	/** The memo folder's file names on the server, newest first. */
	private List<String> serverNames() throws Exception {
		List<String> names = new ArrayList<String>();
		for (FileInfo f : ((FolderBrowseResponse) new FolderBrowseHelper(String.valueOf(folder), 2, 1, true, 50, 1).process(cfg)).getFileList())
			names.add(f.getDisplay());
		return names;
	}

	/** One run of the app's sync adapter, as the sync manager would start it. */
	static void runSync() {
		new SyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(
				new android.accounts.Account(USER, ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE), new Bundle(), ConstantValue.AUTHORITY, null, new SyncResult());
	}

	private static String link(Intent send) {
		Matcher m = Pattern.compile("https?://\\S+").matcher(send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(m.find());
		return m.group();
	}

	/** The bytes the server sends for url. */
	static byte[] get(String url) throws Exception {
		InputStream is = new URL(url).openStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		is.transferTo(bos);
		is.close();
		return bos.toByteArray();
	}

	/** A JPEG of width x height black pixels, the one at (5, 5) red. */
	static byte[] jpeg(int width, int height) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(5, 5, 0xff0000);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", bos);
		return bos.toByteArray();
	}
}
