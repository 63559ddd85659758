package com.brireria.memo;

import static com.brireria.memo.TestCloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.standin.HostRunner;
import host.standin.SignInStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cloud.standin.CloudServer;

import com.teltario.service.accountmanager.ConstantValue;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.model.FindPropfindModel;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.common.HomeActivity;
import net.obmevia.aws.view.common.LoginSwitchActivity;
import net.obmevia.aws.view.common.SplashActivity;
import net.obmevia.aws.view.navigate.MemoListActivity;

/** The app's start from its launcher activity: with the companion app's account, without one, and logging out. */
@RunWith(HostRunner.class)
public class StartTest {

	private Application app;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the system creates the services the app binds (DownloadService, from the manifest)
		System.setProperty("robolectric.bindRealServices", "true");
		AWSMemo.logoutflg = false; // a fresh process
	}

	@After
	public void done() {
		System.clearProperty("robolectric.bindRealServices");
	}

	@Test
	public void startWithAccountOpensHomeWithUserAndMemoFolder() throws Exception {
		HomeActivity home = startToHome("start.user");

		assertEquals("start.user", ((TextView) home.findViewById(R.id.subtitle)).getText().toString());
		ApiConfig cfg = AWSMemo.getApiCfg("0");
		assertEquals(CloudServer.INFO_RELAY + " " + CloudServer.WEB_RELAY + " " + CloudServer.SEARCH_SERVER + " " + CloudServer.SG + " " + CloudServer.NAVIGATE,
				cfg.infoRelay + " " + cfg.webRelay + " " + cfg.searchServer + " " + cfg.ServiceGateway + " " + cfg.navigat);
		long folder = AccSettingHelper.getSetting(app, "start.user").memoFolder;
		assertTrue(folder > 0);
		assertEquals(String.valueOf(folder), new FindPropfindModel(app, cfg).propfind(cfg.MySyncFolderId, app.getString(R.string.launcher_name), "system.folder"));
		assertTrue(AWSMemo.downloadInterface instanceof DownloadServiceInterface.Stub);
		assertEquals(1, ContentResolver.getIsSyncable(new Account("start.user", ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE), ConstantValue.AUTHORITY));
		assertTrue(app.getPackageManager().resolveContentProvider(ConstantValue.AUTHORITY, 0) != null);

		shadowOf(home).clickMenuItem(R.id.go_browse);
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(MemoListActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(String.valueOf(folder), browse.getStringExtra("fi.id"));
	}

	@Test
	public void firstRunWithoutAccountShowsIntroPagerThenMarketDialog() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginSwitchActivity.class.getName(), next.getComponent().getClassName());

		LoginSwitchActivity intro = Robolectric.buildActivity(LoginSwitchActivity.class, next).setup().get();
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.preview_pre).getVisibility());
		intro.findViewById(R.id.preview_next).performClick();
		intro.continueFun(null);
		idle();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.preview_pre).getVisibility());
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.preview_next).getVisibility());

		intro.continueFun(null); // last page: the companion app is not installed
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_account_manager_non_webstorage_exist), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void logoutFromHomeClearsConfigAndGoesBackToSignIn() throws Exception {
		HomeActivity home = startToHome("logout.user");

		shadowOf(home).clickMenuItem(R.id.logout_menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("", AWSMemo.getApiCfg("0").token);
		assertNull(AWSMemo.accSetting);
		assertEquals(0, AccountManager.get(app).getAccountsByType(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE).length);
		assertEquals(LoginSwitchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Launches SplashActivity with the companion app's account for userid; returns Home once its memo folder is stored. */
	private HomeActivity startToHome(String userid) throws Exception {
		SignInStandIn.addAccount(app, userid, "pw");
		Robolectric.buildActivity(SplashActivity.class).setup();
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(HomeActivity.class.getName() + "$"))
				t.join(20000); // Home's memo folder lookup
		return home;
	}
}
