package com.brireria.memo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import cloud.standin.CloudServer;
import host.standin.SignInStandIn;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.model.http.RestClient;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;

/** Test support: the cloud stand-in running, storage mounted, a signed-in config saved as the app saves it. */
public final class TestCloud {

	public static ApiConfig signIn(String userid) throws Exception {
		CloudServer.ensureRunning();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Properties p = CloudServer.account(userid, userid);
		ApiConfig cfg = new ApiConfig();
		cfg.userid = userid;
		cfg.token = p.getProperty("token");
		cfg.infoRelay = p.getProperty("infoRelay");
		cfg.webRelay = p.getProperty("webRelay");
		cfg.ServiceGateway = p.getProperty("ServiceGateway");
		cfg.MySyncFolderId = p.getProperty("mysync");
		cfg.navigat = p.getProperty("navigat");
		AWSMemo.saveApiCfg("0", cfg);
		return cfg;
	}

	/**
	 * As after the app's sign-in: signIn(userid), the system account added, the download service
	 * bound, and a fresh folder of the user's MySync folder set as the memo folder (its id returned).
	 */
	public static long signInOnDevice(Context ctx, String userid) throws Exception {
		ApiConfig cfg = signIn(userid);
		SignInStandIn.addAccount(ctx, userid, userid);
		AWSMemo.logoutflg = false;
		AWSMemo.downloadInterface = DownloadServiceInterface.Stub.asInterface(
				Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));
		long folder = new CreateFolderModel(ctx, cfg).create(Long.parseLong(cfg.MySyncFolderId), "Memo " + System.nanoTime(), "");
		AWSMemo.getAccSetting(userid).memoFolder = folder;
		AccSettingHelper.saveSetting(ctx, AWSMemo.accSetting);
		return folder;
	}

	/** Uploads bytes as name into folder through the app's RestClient; attr is the Attribute XML ("" = now). */
	public static long upload(Context ctx, ApiConfig cfg, long folder, String name, byte[] bytes, String attr) throws Exception {
		File f = File.createTempFile("memo", ".up");
		Files.write(f.toPath(), bytes);
		UploadItem item = new UploadItem(cfg.userid, f.getPath(), name, bytes.length, UploadItem.UP_NOTE, folder, "");
		item.attr = attr;
		return Long.parseLong(((DirectUploadResponse) RestClient.UploadArtifact(cfg, item, ctx, true)).getFileId());
	}

	/** Runs the main looper until c holds, for at most 20 s (tasks and loaders work on real threads). */
	public static void until(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
		}
	}
}
