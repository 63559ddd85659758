package com.brireria.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;

import host.standin.HostRunner;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.model.http.RestClient;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.view.appwidget.MemoWidgetProvider;
import net.obmevia.aws.view.appwidget.StackWidgetService;
import net.obmevia.aws.view.navigate.MemoListActivity;

/** The home-screen widget lists the memo folder's memos from the cloud stand-in. */
@RunWith(HostRunner.class)
public class WidgetTest {

	private static final List<String> MEMOS = Arrays.asList("audio icon", "text: buy milk", "thumbnail 64x48");

	private Context ctx;
	private ApiConfig cfg;

	@Before
	public void memosInTheMemoFolder() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		cfg = TestCloud.signIn("widget." + Long.toString(System.nanoTime(), 36));
		long memoFolder = TestCloud.findMemoFolder();
		upload(write(MemoListTest.jpeg(64, 48), ".jpg"), "photo memo.jpg", UploadItem.UP_CAME, memoFolder);
		upload(write("buy milk".getBytes("UTF-8"), ".txt"), "text memo.txt", UploadItem.UP_NOTE, memoFolder);
		upload(write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 1 }, ".amr"), "voice memo.amr", UploadItem.UP_AUDI, memoFolder);
	}

	@Test
	public void widgetListsTheMemoFoldersMemosAndOpensTheMemoList() {
		AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
		View widget = shadowOf(awm).getViewFor(shadowOf(awm).createWidget(MemoWidgetProvider.class, R.layout.memolist_widget));
		PendingIntent tap = (PendingIntent) widget.findViewById(R.id.memolist).getTag();
		assertEquals(MemoListActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());

		assertEquals(MEMOS, shownRows());
	}

	@Test
	public void widgetIsEmptyWithoutTheCloudThenShowsTheLastListItGot() {
		String reachableRelay = cfg.infoRelay;
		infoRelay("nowhere.invalid");
		assertTrue(shownRows().isEmpty());
		infoRelay(reachableRelay);
		assertEquals(MEMOS, shownRows());
		infoRelay("nowhere.invalid");
		assertEquals(MEMOS, shownRows());
	}

	private void infoRelay(String host) {
		cfg.infoRelay = host;
		AWSMemo.saveApiCfg("0", cfg);
	}

	/** What each row the widget host gets shows of its memo (rows show no file name); each also shows today's date. */
	private List<String> shownRows() {
		Intent intent = new Intent(ctx, StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(StackWidgetService.class).onGetViewFactory(intent);
		factory.onCreate();
		assertEquals("onCreate runs on the main thread and fetches nothing", 0, factory.getCount());
		factory.onDataSetChanged();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < factory.getCount(); i++) {
			View row = factory.getViewAt(i).apply(ctx, new FrameLayout(ctx));
			assertEquals(" " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), MemoListTest.text(row, R.id.bottomtext));
			ImageView icon = row.findViewById(R.id.iconid);
			Drawable d = icon.getDrawable();
			if (icon.getVisibility() == View.GONE)
				shown.add("text: " + MemoListTest.text(row, R.id.textid));
			else if (shadowOf(d).getCreatedFromResId() == R.drawable.audio_paper)
				shown.add("audio icon");
			else if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				shown.add("thumbnail " + b.getWidth() + "x" + b.getHeight());
			}
		}
		Collections.sort(shown);
		return shown;
	}

	private static File write(byte[] bytes, String ext) throws Exception {
		File f = File.createTempFile("memo", ext);
		Files.write(f.toPath(), bytes);
		return f;
	}

	private void upload(File f, String name, int type, long folder) throws Exception {
		assertNotNull(RestClient.UploadArtifact(cfg, new UploadItem(cfg.userid, f.getPath(), name, f.length(), type, folder, ""), ctx, true));
	}
}
