/*
 * Creates a folder on the server under a given parent id and returns the new folder id. create
 * checks the API configuration, stores it, and calls createFolder up to three times until an id
 * above zero comes back. createFolder builds an Attribute with current timestamps and sends it
 * through FolderCreateHelper. It also sets AWSMemo.newUser when the new folder is the
 * launcher-named folder directly under MySyncFolderId outside a private cloud.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.handler.LoginHandler;

public class CreateFolderModel {
	private static final String TAG = "CreateFolderModel";
	private SharedPreferences mPrefs;

	private ApiConfig apicfg;
	private String uid;
	
	private Context ctx;
	
	public CreateFolderModel(Context ctx, ApiConfig apicfg) {
		mPrefs = ctx.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);	
		this.apicfg = apicfg;
		this.ctx = ctx;
	}
	
	public long create(long pfid, String fname, String attr) {
		// -99999999 is returned when validation fails or every attempt fails, so callers should
		// test for a positive id.
		long fid = -99999999;
		if (LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK) {
			AWSMemo.saveApiCfg("0",this.apicfg);
			// up to three attempts
			for (int i = 0; i < 3; i++) {
				fid = this.createFolder(pfid, fname, attr);
				if (fid > 0) {
					break;
				}
			}
		}
		return fid;
	}
	
	private long createFolder(long pfid, String fname, String attr) {
		long fid = -99999999;
		try {
			int status = 0;
			Attribute at = new Attribute();
			// Timestamps are whole seconds since the epoch, from milliseconds divided by 1000.
			String currentM = String.valueOf((new Date()).getTime() / 1000);
			at.setCreationtime(currentM);
			at.setLastaccesstime(currentM);
			at.setLastwritetime(currentM);
			at.setxMachinename("android");
			at.setClienttype(ApiCookies.sid);
			
			BaseHelper apihelper = new FolderCreateHelper(String.valueOf(pfid),
					fname, at.toXml(), false);
			FolderCreateResponse response = (FolderCreateResponse) apihelper
					.process(apicfg);

			// Only status 0 counts as success; any other status or any exception, including a
			// failed parse of MySyncFolderId, leaves the sentinel id.
			status = response.getStatus();
			if (status == 0) {
				if(ctx != null && !AWSMemo.isPrivateCloud && pfid == Long.parseLong(this.apicfg.MySyncFolderId) && fname.equals(ctx.getApplicationContext().getString(R.string.launcher_name))) {
					AWSMemo.newUser = true;
				}
				fid = response.getId();
				Log.d(TAG, "FolderCreate " + fname + " Got ID:" + fid);

			} else {
				Log.d(TAG, "FolderCreate Exception status:" + status);
			}

		} catch (Exception e) {
			Log.d(TAG, "FolderCreate folder Exception:" + e.getMessage());
		}

		return fid;
	}
}
