package com.brireria.memo;

import static com.brireria.memo.MemoListTest.attr;
import static com.brireria.memo.MemoListTest.grid;
import static com.brireria.memo.MemoListTest.openList;
import static com.brireria.memo.MemoListTest.openPreview;
import static com.brireria.memo.MemoListTest.rows;
import static com.brireria.memo.MemoListTest.started;
import static com.brireria.memo.MemoListTest.text;
import static com.brireria.memo.TestCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.teltario.service.accountmanager.ConstantValue;

import host.standin.HostRunner;

import net.obmevia.aws.ansytask.MailFsInfoTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.MemoListActivity;
import net.obmevia.aws.view.present.FilePreviewActivity;

/** Rules the memo list's jobs rest on: paging, dates, refresh after a sync, delete and share forms. */
@RunWith(HostRunner.class)
public class MemoListRulesTest {
	private Context ctx;
	private ApiConfig cfg;
	private long folder;

	@Before
	public void signIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		folder = TestCloud.signInOnDevice(ctx, MemoListTest.USER);
		cfg = AWSMemo.getApiCfg("0");
	}

	private void upload(String name, String text, String attr) throws Exception {
		TestCloud.upload(ctx, cfg, folder, name, text.getBytes("UTF-8"), attr);
	}

	@Test
	public void theMoreRowAppendsTheFollowingPages() throws Exception {
		for (String name : new String[] { "a.txt", "b.txt", "c.txt", "d.txt", "e.txt" })
			upload(name, name, attr(0));
		int pageSize = AWSMemo.fbPageSize;
		AWSMemo.fbPageSize = 2;
		try {
			final MemoListActivity list = openList();
			until(() -> rows(list).contains("a.txt"));
			List<String> files = new ArrayList<String>(rows(list));
			files.retainAll(List.of("a.txt", "b.txt", "c.txt", "d.txt", "e.txt", "More…"));
			assertEquals(List.of("e.txt", "d.txt", "c.txt", "b.txt", "a.txt"), files);
			// a following page of the same day opens no second "Today"
			assertEquals(List.of("Today", "e.txt", "d.txt", "c.txt", "b.txt", "a.txt"), rows(list));
		} finally {
			AWSMemo.fbPageSize = pageSize;
		}
	}

	@Test
	public void timesWrittenAsDatesShowTheirDay() throws Exception {
		Attribute at = new Attribute();
		at.setCreationtime("2024/05/06 07:08:09");
		at.setLastaccesstime("2024/05/06 07:08:09");
		at.setLastwritetime("2024/05/06 07:08:09");
		upload("dated.txt", "dated", at.toXml());

		final MemoListActivity list = openList();
		until(() -> grid(list).getChildCount() > 0);
		assertEquals(" 2024-05-06", text(grid(list).getChildAt(0), R.id.bottomtext));
	}

	@Test
	public void aQueuedMemoIsListedFirstAndTheListFollowsTheSync() throws Exception {
		upload("on server.txt", "on the server", attr(1));
		ActivityController<MemoListActivity> controller = MemoListTest.listController();
		final MemoListActivity list = controller.get();
		// a note comes back from the note screen and is queued
		shadowOf(list).clickMenuItem(R.id.add_text_menu);
		File note = new File(ctx.getCacheDir(), "queued note.txt");
		Files.write(note.toPath(), "queued".getBytes("UTF-8"));
		Intent result = new Intent().putExtra("fileuri", URLEncoder.encode(note.getPath(), "UTF-8"));
		shadowOf(list).receiveResult(started(list), Activity.RESULT_OK, result);
		controller.pause().resume();
		assertEquals(1, shadowOf(ctx.getContentResolver()).getContentObservers(Uri.parse("content://com.brireria.memo/memos")).size());
		until(() -> rows(list).contains("queued note.txt"));
		assertEquals(List.of("Today", "queued note.txt", "Yesterday", "on server.txt"), rows(list));
		assertTrue(((FsInfo) grid(list).getAdapter().getItem(1)).isUploadQItem);

		MemoListTest.runSync();
		// the sync's browse reloads the list
		until(() -> !((FsInfo) grid(list).getAdapter().getItem(1)).isUploadQItem);
		assertEquals(List.of("Today", "queued note.txt", "Yesterday", "on server.txt"), rows(list));

		// the sync's status broadcast at an upload's start asks for a refresh (one more sync)
		Account account = new Account(MemoListTest.USER, ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE);
		final int requests = ShadowContentResolver.getStatus(account, ConstantValue.AUTHORITY, true).syncRequests;
		ctx.sendBroadcast(new Intent(AWSMemo.UPLOADSTATUS).putExtra("status", R.drawable.ic_uploading));
		until(() -> ShadowContentResolver.getStatus(account, ConstantValue.AUTHORITY).syncRequests > requests);
	}

	@Test
	public void deletingFromThePreviewRemovesThatMemoFromTheList() throws Exception {
		upload("older.txt", "older", attr(1));
		upload("newer.txt", "newer", attr(0));
		final MemoListActivity list = openList();
		FilePreviewActivity preview = openPreview(list, 3);

		shadowOf(preview).clickMenuItem(R.id.menu_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> rows(list).size() == 3);
		assertEquals(List.of("Today", "newer.txt", "Yesterday"), rows(list));
	}

	@Test
	public void theShareMenuNamesTheSenderInAttachmentAndLinkForms() throws Exception {
		upload("attach.txt", "sent as a file", attr(0));
		upload("link.pdf", "sent as a link", attr(0));
		FilePreviewActivity preview = openPreview(openList(), 1);
		String subject = MemoListTest.USER + " shared a memo with you";

		List<String> got = new ArrayList<String>();
		for (FsInfo fi : ((AWSMemo) ctx).playList) {
			Intent target = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("mail.app", "mail.app.Send"));
			new MailFsInfoTask(preview, cfg, fi, target).execute((Void) null);
			Intent send = started(preview);
			got.add(send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + (send.getStringExtra(Intent.EXTRA_TEXT) != null
					? send.getStringExtra(Intent.EXTRA_TEXT).split("\n")[0] : send.getParcelableExtra(Intent.EXTRA_STREAM)));
		}
		assertEquals(subject + "|" + MemoListTest.USER + " shared a memo with you. ", got.get(0));
		assertTrue(got.get(1), got.get(1).startsWith(subject + "|file:") && got.get(1).endsWith("/attach.txt"));
	}
}
