package com.brireria.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.standin.HostRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.exception.TokenOutOfTimeException;
import net.obmevia.aws.api.helper.FileRemoveHelper;
import net.obmevia.aws.api.helper.FolderBrowseHelper;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.model.FindPropfindModel;
import net.obmevia.aws.model.http.RestClient;
import net.obmevia.aws.sqlite.entity.UploadItem;

/** The API layer's round trips against the cloud stand-in, through the helpers as the app calls them. */
@RunWith(HostRunner.class)
public class CloudApiTest {

	private Context ctx;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		cfg = TestCloud.signIn("api.tester");
	}

	@Test
	public void memoFolderIsCreatedThenFoundByName() {
		String name = "Api folder " + System.nanoTime();
		assertNull(new FindPropfindModel(ctx, cfg).propfind(cfg.MySyncFolderId, name, "system.folder"));
		long id = new CreateFolderModel(ctx, cfg).create(Long.parseLong(cfg.MySyncFolderId), name, "");
		assertTrue(id > 0);
		assertEquals(String.valueOf(id), new FindPropfindModel(ctx, cfg).propfind(cfg.MySyncFolderId, name, "system.folder"));
	}

	@Test
	public void uploadedFileIsBrowsedDownloadedAndRemoved() throws Exception {
		long folder = new CreateFolderModel(ctx, cfg).create(Long.parseLong(cfg.MySyncFolderId), "Round trip " + System.nanoTime(), "");
		File src = File.createTempFile("memo", ".txt");
		byte[] bytes = "a memo + 100% of its bytes\n".getBytes("UTF-8");
		Files.write(src.toPath(), bytes);
		UploadItem item = new UploadItem(cfg.userid, src.getPath(), "note one.txt", bytes.length, UploadItem.UP_NOTE, folder, "");

		DirectUploadResponse up = (DirectUploadResponse) RestClient.UploadArtifact(cfg, item, ctx, true);

		FolderBrowseResponse browse = (FolderBrowseResponse) new FolderBrowseHelper(String.valueOf(folder), 0, 0, true, 50, 1).process(cfg);
		List<FileInfo> files = browse.getFileList();
		assertEquals(1, files.size());
		assertEquals("note one.txt", files.get(0).getDisplay());
		assertEquals(bytes.length, files.get(0).getSize());
		assertEquals(String.valueOf(up.getFileId()), files.get(0).getId());

		File dir = Files.createTempDirectory("dl").toFile();
		String url = "https://" + cfg.webRelay + "/webrelay/directdownload/" + cfg.token + "/?dis=x&fi=" + up.getFileId() + "&pv=0";
		assertEquals(DownloadModel.DownloadStatus.Success, new DownloadModel(".tmp", dir.getPath(), 0, 0).download(url, "copy.txt", bytes.length));
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "copy.txt").toPath()));

		assertEquals(0, new FileRemoveHelper(files.get(0).getId(), false).process(cfg).getStatus());
		browse = (FolderBrowseResponse) new FolderBrowseHelper(String.valueOf(folder), 0, 0, true, 50, 1).process(cfg);
		assertTrue(browse.getFileList().isEmpty());
	}

	@Test(expected = TokenOutOfTimeException.class)
	public void aBadTokenEndsInTheTokenException() throws Exception {
		cfg.token = "not-a-token";
		new FolderBrowseHelper(cfg.MySyncFolderId, 0, 0, true, 50, 1).process(cfg);
	}
}
