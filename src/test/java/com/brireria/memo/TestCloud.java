package com.brireria.memo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import cloud.standin.CloudServer;
import host.standin.SignInStandIn;

import com.teltario.service.accountmanager.ConstantValue;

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
		bindDownloadService();
		long folder = new CreateFolderModel(ctx, cfg).create(Long.parseLong(cfg.MySyncFolderId), "Memo " + System.nanoTime(), "");
		AWSMemo.getAccSetting(userid).memoFolder = folder;
		AccSettingHelper.saveSetting(ctx, AWSMemo.accSetting);
		return folder;
	}

	/** Sets AWSMemo.downloadInterface to the binder of a newly created DownloadService. */
	public static void bindDownloadService() {
		AWSMemo.downloadInterface = DownloadServiceInterface.Stub.asInterface(
				Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));
	}

	/** Clears AWSMemo.accSetting, then returns the memo folder id AWSMemo.getMemoFolder() finds or creates. */
	public static long findMemoFolder() {
		AWSMemo.accSetting = null;
		return AWSMemo.getMemoFolder();
	}

	/** Uploads bytes as name into folder through the app's RestClient; attr is the Attribute XML ("" = now). */
	public static long upload(Context ctx, ApiConfig cfg, long folder, String name, byte[] bytes, String attr) throws Exception {
		File f = File.createTempFile("memo", ".up");
		Files.write(f.toPath(), bytes);
		UploadItem item = new UploadItem(cfg.userid, f.getPath(), name, bytes.length, UploadItem.UP_NOTE, folder, "");
		item.attr = attr;
		return Long.parseLong(((DirectUploadResponse) RestClient.UploadArtifact(cfg, item, ctx, true)).getFileId());
	}

	/** Runs the tasks waiting on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until c holds, for at most 30 s (tasks and loaders work on real threads). */
	public static void until(Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(20)) {
			idle();
			if (c.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
		}
	}

	/**
	 * Plays the system sync manager, which Robolectric leaves out: when a sync of the memo authority
	 * was requested for account since the last call, binds the service the manifest declares as the
	 * sync adapter of that authority and account type (fresh, as in a new process) and runs one sync
	 * through its binder, waiting until it reports back.
	 */
	public static boolean runRequestedSync(Account account) throws Exception {
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, ConstantValue.AUTHORITY);
		if (status == null || status.syncRequests == 0)
			return false;
		status.syncRequests = 0;
		final CountDownLatch done = new CountDownLatch(1);
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(bindSyncAdapter(account.type, ConstantValue.AUTHORITY));
		// the adapter takes start calls from the system only
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {
			}

			public void onFinished(SyncResult result) {
				done.countDown();
			}
		}, ConstantValue.AUTHORITY, account, status.syncExtras);
		ShadowBinder.reset();
		if (!done.await(60, TimeUnit.SECONDS))
			throw new AssertionError("sync did not finish");
		return true;
	}

	private static IBinder bindSyncAdapter(String accountType, String authority) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent action = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		String androidNs = "http://schemas.android.com/apk/res/android";
		for (ResolveInfo ri : pm.queryIntentServices(action, PackageManager.GET_META_DATA)) {
			XmlResourceParser xml = ri.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter");
			while (xml.next() != XmlResourceParser.START_TAG)
				;
			if (authority.equals(xml.getAttributeValue(androidNs, "contentAuthority"))
					&& accountType.equals(xml.getAttributeValue(androidNs, "accountType"))) {
				java.lang.reflect.Field adapter = SyncService.class.getDeclaredField("syncAdapter");
				adapter.setAccessible(true);
				adapter.set(null, null);
				Class<? extends Service> service = app.getClassLoader().loadClass(ri.serviceInfo.name).asSubclass(Service.class);
				return Robolectric.buildService(service, action).create().get().onBind(action);
			}
		}
		throw new AssertionError("no sync adapter for " + authority);
	}
}
