/*
 * Moves an ApiConfig to and from a SharedPreferences file as fourteen string entries, and can wipe
 * that file. apiCfg2Pref and pref2ApiCfg must use the same key for each field, including the
 * spelling "cpacity", or a saved value reads back as its default. PREFS_NAME and PREFS_MODE are
 * constants for opening that file, while the methods themselves work on whatever SharedPreferences
 * they are given.
 */
package net.obmevia.aws.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.brireria.memo.AWSMemo;

import net.obmevia.aws.api.ApiConfig;

public class Ap {
    public static final String PREFS_NAME = "AWSPrefs";
    /** SharedPreferences mode (MODE_PRIVATE) */
    public static final int PREFS_MODE = Context.MODE_PRIVATE;

    /**
     * 清除ApiConfig
     * @param mPrefs
     */
    public static void clearApiCfg(SharedPreferences mPrefs){
        // clear() removes every key in the given file, not only the ApiConfig entries; commit
        // writes synchronously and its boolean result is ignored.
        final SharedPreferences.Editor ed = mPrefs.edit();
        ed.clear();
        ed.commit();
    }

    /**
     * 由SharedPreferences中取得ApiConfig
     * @return ApiConfig
     */
    public static ApiConfig pref2ApiCfg(SharedPreferences mPrefs){
        // A missing key gives an empty string, except capacity, which defaults to "0".
        final ApiConfig rtn = new ApiConfig();
        rtn.MySyncFolderId = mPrefs.getString("MySyncFolderId", "");
        rtn.packageDisplay = mPrefs.getString("PackageDisplay", "");
        rtn.ServiceGateway = mPrefs.getString("ServiceGateway", "");
        rtn.userid = mPrefs.getString("Userid", "");
        rtn.token = mPrefs.getString("Token", "");
        rtn.orgPwd = mPrefs.getString("OrgPwd", "");
        rtn.hashedPwd = mPrefs.getString("Password", "");
        rtn.infoRelay = mPrefs.getString("Inforelay", "");
        rtn.mediaRelay = mPrefs.getString("Mediarelay", "");
        rtn.searchServer = mPrefs.getString("Searchserver", "");
        rtn.webRelay = mPrefs.getString("Webrelay", "");
        rtn.capacity = mPrefs.getString("cpacity", "0");
        rtn.expireDate = mPrefs.getString("expireDate", "");
        rtn.navigat = mPrefs.getString("navigat", "");
        return rtn;
    }

    /**
     * 由ApiCfg設定至SharedPreferences中
     * @param apicfg
     */
    public static void apiCfg2Pref(ApiConfig apicfg,SharedPreferences mPrefs){
        // All fourteen values go into one editor, so the single commit below writes them together.
        final SharedPreferences.Editor ed = mPrefs.edit();
        ed.putString("MySyncFolderId", apicfg.MySyncFolderId);
        ed.putString("PackageDisplay", apicfg.packageDisplay);
        ed.putString("ServiceGateway", apicfg.ServiceGateway);
        ed.putString("Userid", apicfg.userid);
        ed.putString("OrgPwd", apicfg.orgPwd);
        ed.putString("Password", apicfg.hashedPwd);
        ed.putString("Token", apicfg.token);
        ed.putString("Inforelay", apicfg.infoRelay);
        ed.putString("Mediarelay", apicfg.mediaRelay);
        ed.putString("Searchserver", apicfg.searchServer);
        ed.putString("Webrelay", apicfg.webRelay);
        ed.putString("cpacity", apicfg.capacity);
        ed.putString("expireDate", apicfg.expireDate);
        ed.putString("navigat", apicfg.navigat);
        // commit finishes the write before returning, so the file already holds the new values
        // when AWSMemo.updateApicfg is called.
        ed.commit();

        AWSMemo.updateApicfg();
    }

}
