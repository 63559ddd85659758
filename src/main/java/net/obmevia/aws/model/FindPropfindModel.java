/*
 * Looks up the id the server returns for a name and type under a parent id. The lookup runs only
 * after the shared api config passes validation; the config is then saved under its area id, or
 * under "0" when that id is blank. The lookup is tried up to three times. propfind returns the id
 * as text, or null when no try finds one.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.memo.AWSMemo;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FindPropfindHelper;
import net.obmevia.aws.handler.LoginHandler;

public class FindPropfindModel {

	private static final String TAG = "FindPropfindModel";

	private Context ctx;
	private SharedPreferences mPrefs;

	private String uid;
	private ApiConfig apicfg;

	public FindPropfindModel(Context ctx, ApiConfig apicfg) {
		this.mPrefs = ctx.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
		this.apicfg = apicfg;
		this.ctx = ctx;
	}

	public String propfind(String pfid, String fname, String type) {
		String fid = null;
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if (aaastat == LoginHandler.AAAStatus.OK) {
			// save apicfg
			if (apicfg.areaid == null || apicfg.areaid.equals("0") || apicfg.areaid.trim().length() < 1) {
				// A null, blank or "0" area id all store the config under key "0"; the null check
				// comes first because equals and trim would throw on null.
				AWSMemo.saveApiCfg("0", apicfg);
			} else {
				AWSMemo.saveApiCfg(apicfg.areaid, apicfg);
			}

			// up to 3 tries; -999 means the lookup finished without a result
			for (int i = 0; i < 3; i++) {
				// A positive id or -999 ends the loop; -9999 lets the next try run, so three -9999
				// results leave fid null.
				long _fid = findpropfind(pfid, fname, type);
				if (_fid > 0) {
					fid = String.valueOf(_fid);
					break;
				} else if (_fid == -999) {
					break;
				}
			}
		}
		return fid;
	}

	private long findpropfind(String pfid, String fname, String type) {
		// -9999 marks a failure worth retrying; it is kept when the status is neither 0 nor 218,
		// or when an exception is caught.
		long fid = -9999;
		try {
			BaseHelper apihelper = new FindPropfindHelper(String.valueOf(pfid), fname, type);
			// get response object
			FindPropfindResponse response = (FindPropfindResponse) apihelper.process(apicfg);
			if (response != null && response.getStatus() == 0 && response.getId() != null
					&& response.getId().trim().length() > 0) {
				// The id must be non-blank, and a non-numeric id makes parseLong throw
				// NumberFormatException, which becomes -9999.
				fid = Long.parseLong(response.getId());
				Log.d(TAG, "FindPropfind " + fname + " Got ID:" + fid);
			} else if (response.getStatus() == 0 || response.getStatus() == 218) {
				// Status 0 without a usable id, or status 218, means the lookup finished with no
				// match, so -999 stops the retries in propfind.
				fid = -999;
			} else {
				Log.d(TAG, "FindPropfind Exception status:" + response.getStatus());
			}
		} catch (NumberFormatException ne) {
			fid = -9999;
		} catch (Exception e) {
			fid = -9999;
			Log.d(TAG, "FindPropfind folder Exception:" + e.getMessage());
		}
		return fid;
	}
}
