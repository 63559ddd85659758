package com.brireria.memo;

import java.util.Properties;

import android.os.Environment;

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
}
