package com.brireria.memo;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.accounts.Account;
import android.content.Intent;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Environment;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import cloud.standin.CloudServer;

import net.obmevia.aws.api.ApiConfig;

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
	 * Plays the system sync manager, which Robolectric leaves out: when a sync of the memo authority
	 * was requested for account since the last call, binds a fresh SyncService (as in a new process)
	 * and runs one sync through the adapter's binder, waiting until it reports back.
	 */
	public static boolean runRequestedSync(Account account) throws Exception {
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.brireria.memo");
		if (status == null || status.syncRequests == 0)
			return false;
		status.syncRequests = 0;
		java.lang.reflect.Field adapter = SyncService.class.getDeclaredField("syncAdapter");
		adapter.setAccessible(true);
		adapter.set(null, null);
		final CountDownLatch done = new CountDownLatch(1);
		// the adapter takes start calls from the system only
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
				.onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
			public void sendHeartbeat() {
			}

			public void onFinished(SyncResult result) {
				done.countDown();
			}
		}, "com.brireria.memo", account, status.syncExtras);
		ShadowBinder.reset();
		if (!done.await(60, TimeUnit.SECONDS))
			throw new AssertionError("sync did not finish");
		return true;
	}
}
