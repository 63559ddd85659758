/*
 * Holds process-wide state in static fields and offers static helpers that the app's screens and
 * tasks call. onCreate fills the shared state first: application context, cache root, device
 * identifiers and private-cloud settings. Most helpers read applicationContext, so they rely on
 * onCreate having run. Account configurations live in AreaApiConfig.apicfgmap keyed by area id,
 * with "0" as the signed-in user's own entry. getApiCfg fills that map lazily from shared
 * preferences or sqlite, saveApiCfg writes it back, and the logout paths drop the "0" entry and
 * clear the preferences.
 */
package com.brireria.memo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.CreateFolderModel;
import net.obmevia.aws.model.FindPropfindModel;
import net.obmevia.aws.preferences.Ap;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.LocalSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.AreaTokenHelper;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.HomeActivity;
import net.obmevia.aws.view.common.LoginActivity;
import net.obmevia.aws.view.common.LoginSwitchActivity;
import net.obmevia.aws.view.common.SplashActivity;
import net.obmevia.aws.view.entity.OfflineObject;
import net.obmevia.aws.view.navigate.MemoListActivity;

/**
 * Static members are shared by the whole process. The instance fields further down (memo list,
 * play list, player state, the prebrowse task) are reached by casting the application context to
 * this class, as goLogin and logout do.
 */
public class AWSMemo extends Application {
    public static long mStartTime;

    public static final boolean asustest = false;
    public static boolean PROFILE_STARTUP = true;

    public static Context applicationContext;
    public static String servicePackageName;
    public static final String UPLOADSERVICE = servicePackageName + ".UploadService";
    public static final String UPLOADPERCENTUPDATE = servicePackageName + ".UploadPercentUpdate";
    public static final String UPLOADSTATUS = servicePackageName + ".UploadStatusUpdate";
    /**
     * A drawable resource id doubles as the notification id, so the value stays fixed within a
     * build and needs no separate constant.
     */
    public static final int NOTIFY_ID = R.drawable.upload_done;
    public static final String broadcastUploadRowKey = "UploadRow";
    public static final String broadcastUploadFolderKey = "UploadFolder";
    public static final String broadcastUploadFileIdKey = "FileId";
    /**
     * Device identifier chosen in onCreate: the telephony device id, else the Wi-Fi MAC address,
     * else the fixed "MAC_ADDR_NA" fallback. getMac returns it as is, and getUuid returns it
     * behind macPrefix.
     */
    public static String macaddr;
    public static NotificationManager nm;
    public static boolean isUploading = false;
    public static UploadItem uploadingItem = null;
    public static boolean isSpaceEnough = true;

    /**
     * These two strings are the separator and the blank-part placeholder for concatenateFileName.
     * A part such as "42" is written as "42!", and a null or blank part as "-!".
     */
    public static final String concatenatStr = "!";
    public static final String wildcardStr = "-";

    // cache handling
    public static final long cacheSize = 500 * 1024L * 1024L;
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes (30 MiB). The cacheSize above works the same way: 500
     * MiB = 524,288,000 bytes.
     */
    public static final long offlineLimitSize = 30 * 1024L * 1024L;
    /**
     * Set in onCreate to <external storage>/Android/data/<package>/cache/. It may not exist
     * afterwards, because a failure to create it is ignored.
     */
    public static File cacheRoot;
    public static String clientversion;

    public static String macPrefix = "asus";
    public static SharedPreferences mPrefs;
    public static int closePid = -1;
    public static boolean logoutflg = false;
    /**
     * When false, getApiCfg returns only what is already cached and never reloads from preferences
     * or sqlite, and saveApiCfg never writes to the preferences.
     */
    public static boolean isRememberLogin = true;
    public static final String delimiterStr = "!";
    public static boolean isAsusTransformer = false;
    public static boolean isShowTutorial = true;
    /**
     * Both last paths start at the SD root, assigned in onCreate.
     */
    public static String lastUploadPath;
    public static String lastDownloadPath;
    public static boolean fbPageEnable = true; // show fb page or not
    public static int fbPageSize = 500; // fb number for a page

    public static boolean isFirstTimeToUse = false;
    public static boolean isFirstTimeToAp = false;
    public static boolean showReleaseNote = false;
    public static boolean isNewStart = false;
    public static boolean isPrivateCloud = false;
    public static boolean hasSkitch = true;
    public static boolean newUser = false;

    public static long lastUpdate = 0;

    // Account Settings Information
    public static AccSetting accSetting = null;

    /**
     * Remote interface to DownloadService. Every use in this class checks it for null first, and
     * its calls can throw RemoteException.
     */
    public static DownloadServiceInterface downloadInterface;

    /**
     * Starts empty. onCreate adds a single Process entry labelled with the loading string.
     */
    public static List<FsInfo> processList = new LinkedList<FsInfo>();

    public static List<DownloadItem> downloadList = null;
    public static List<UploadItem> uploadList = null;

    /**
     * Created in onCreate. getLocalOfflinePath compares ids against its recentChangeIdInDb.
     */
    public static OfflineObject offlineObj;

    /**
     * Lazily filled by getLocalSetting, which also creates and saves defaults when nothing is
     * stored.
     */
    public static LocalSetting localSetting = null;

    public static boolean addInitData = false;
    public static String domain = null;
    /**
     * Five slots, each starting at -1.
     */
    public static int[] dateSeparateIdx = {
            -1, -1, -1, -1, -1
    };

    public static final String IMAGE_SHARE_HISTORY_FILE_NAME = "image_share_history.xml";
    public static final String TEXT_SHARE_HISTORY_FILE_NAME = "text_share_history.xml";
    public static final String AUDIO_SHARE_HISTORY_FILE_NAME = "audio_share_history.xml";
    public static final String MESSAGE_SHARE_HISTORY_FILE_NAME = "message_share_history.xml";
    public static final String NOFB_TEXT_SHARE_HISTORY_FILE_NAME = "nofb_text_share_history.xml";

    @Override
    public void onCreate() {
        // The steps below keep their order. applicationContext must be assigned before
        // OfflineObject, the preferences and later static helpers use it. ApiCookies.macaddr must
        // be settled before it is copied into uuid and macaddr.
        super.onCreate();
        isNewStart = true;
        // Sets isAsusTransformer only when the trimmed, lower-cased brand and model both contain
        // their checked substrings. Otherwise the flag keeps its false default.
        if (android.os.Build.BRAND.trim().toLowerCase().toString().indexOf("asus") > -1
                && android.os.Build.MODEL.trim().toLowerCase().toString().indexOf("transformer") > -1) {
            isAsusTransformer = true;
        }

        String cacheRootName = Environment.getExternalStorageDirectory().getPath();
        // With external storage at /storage/emulated/0, this gives
        // /storage/emulated/0/Android/data/com.brireria.memo/cache/ for this package name.
        String cacheName = File.separator + "Android" + File.separator + "data" + File.separator + this.getApplicationInfo().packageName + File.separator + "cache" + File.separator;
        cacheRoot = new File(cacheRootName, cacheName);

        // Failure to create the directory is swallowed, so startup goes on whether or not
        // cacheRoot exists.
        try {
            if (!cacheRoot.exists())
                cacheRoot.mkdirs();
        } catch (Exception e) {
        }

        applicationContext = getApplicationContext();
        // Private-cloud mode comes from a boolean resource. The domain string is read only in that
        // mode, so domain stays null otherwise.
        isPrivateCloud = applicationContext.getResources().getBoolean(R.bool.privatecloudmode);
        if (isPrivateCloud)
            domain = applicationContext.getResources().getString(R.string.domain);

        // processList gets one loading placeholder here, so code that shows it has a progress row
        // to display.
        processList.add(new FsInfo(FsInfo.EntryType.Process, getString(R.string.dialog_loading)));

        ApiCookies.sid = "YOUR_SID";
        ApiCookies.progKey = "YOUR_PROG_KEY"; // app ID
        servicePackageName = applicationContext.getPackageName();

        // In private-cloud mode both first-time flags are forced off, so goLogin never routes to
        // the login switch screen on that basis.
        if (isPrivateCloud) {
            isFirstTimeToUse = false;
            isFirstTimeToAp = false;
        }

        offlineObj = new OfflineObject(applicationContext);

        // "AWSPrefs" is the single preferences file that getApiCfg, clearApiCfgPreferences, the
        // logout paths and the goLogin variants all use.
        mPrefs = applicationContext.getSharedPreferences("AWSPrefs", MODE_PRIVATE);
        TelephonyManager phoneMgr = (TelephonyManager) applicationContext.getSystemService(TELEPHONY_SERVICE);
        // The device id is tried first. When it is null or blank the Wi-Fi MAC is used, and when
        // that is also null or blank the fixed "MAC_ADDR_NA" string is used.
        ApiCookies.macaddr = phoneMgr.getDeviceId();
        if (ApiCookies.macaddr == null || ApiCookies.macaddr.trim().length() == 0) {
            WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            ApiCookies.macaddr = wifiMan.getConnectionInfo().getMacAddress();
            if (ApiCookies.macaddr == null || ApiCookies.macaddr.trim().length() == 0) {
                ApiCookies.macaddr = "MAC_ADDR_NA";
            }
        }
        // uuid gets the bare identifier. getUuid, by contrast, returns it with macPrefix in front.
        ApiCookies.uuid = ApiCookies.macaddr;
        macaddr = ApiCookies.macaddr;
        ApiCookies.EEE_MANU_Maunfactory = getManufacturer();
        ApiCookies.EEE_PROD_ProductModal = getProductname();
        // Both path fields start at the external storage root reported by ExternalStorageHandler.
        lastUploadPath = ExternalStorageHandler.getSdRoot();
        lastDownloadPath = ExternalStorageHandler.getSdRoot();
        mFilter01 = new IntentFilter("com.teltario.webstorage.id");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stop download service
        Intent downloadIntent = new Intent(AWSMemo.this, DownloadService.class);
        // The service is touched only while bound. resetService and stopService share one try
        // block, so a RemoteException from resetService also skips stopService.
        if (downloadInterface != null) {
            try {
                downloadInterface.resetService();
                stopService(downloadIntent);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * prebrowse runs only while memoList is null or empty. logout clears it and then nulls it.
     */
    public List<FsInfo> memoList;
    public List<FsInfo> playList;
    public MediaRecorder mMediaRecorder01;
    public MediaPlayer mp = null;
    /**
     * -1 means no current play item. The goLogin variants and the logout paths reset it to -1.
     */
    public int playIdx = -1;
    public int playArea = 0;
    /**
     * Holds the most recent BrowseToTask started by prebrowse.
     */
    public AWSBaseAsynTask singleTask;

    public static LoginHandler.AAAStatus requestAreaToken(String userid) {
        // Starts as Err and is returned unchanged if anything below throws, since every Throwable
        // is caught and ignored.
        LoginHandler.AAAStatus aaaStatus = LoginHandler.AAAStatus.Err;
        ApiConfig apicfg;
        try {
            apicfg = getApiCfg(userid);
            // With no cached or stored config for this id, a bare ApiConfig carrying only areaid
            // is passed to doGetShareToken.
            if (apicfg == null) {
                apicfg = new ApiConfig();
                apicfg.areaid = userid;
            }
            aaaStatus = LoginHandler.doGetShareToken(apicfg);
        } catch (Throwable e) {
        }
        return aaaStatus;
    }

    public static ApiConfig getApiCfg(String userid) {
        ApiConfig apicfg = null;
        if (applicationContext != null) {
            mPrefs = applicationContext.getSharedPreferences("AWSPrefs", MODE_PRIVATE);
            // A null or blank id is treated as "0", the signed-in user's own config. So
            // getApiCfg(null) and getApiCfg("  ") both read the "0" entry.
            if (userid == null || userid.trim().length() == 0) {
                userid = "0";
            }
            // Reloads only when remembering logins and the map is missing, has no entry for this
            // id, or has an entry whose token is null or blank. Otherwise the cached entry is
            // returned unchanged.
            if ((AreaApiConfig.apicfgmap == null || AreaApiConfig.apicfgmap.get(userid) == null || ((AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get(userid) != null) && (AreaApiConfig.apicfgmap.get(userid).token == null || AreaApiConfig.apicfgmap.get(userid).token.trim().length() == 0))) && isRememberLogin) {
                if (AreaApiConfig.apicfgmap == null) {
                    AreaApiConfig.apicfgmap = new HashMap<String, ApiConfig>();
                }
                ApiConfig config = AreaApiConfig.apicfgmap.get(userid);
                // The user's own config ("0") comes from shared preferences. Area configs come
                // from the sqlite area-token table.
                if (userid.equals("0")) {
                    apicfg = Ap.pref2ApiCfg(mPrefs);
                } else {
                    // get area token from sqlite
                    apicfg = AreaTokenHelper.getAreaToken(applicationContext, userid);
                }
                // A null result is not cached, so the next call for the same id tries the store
                // again.
                if (apicfg != null) {
                    AreaApiConfig.apicfgmap.put(userid, apicfg);
                }

                // Account info is fetched only after a "0" config that has both a non-blank userid
                // and a non-blank token has been cached.
                if (userid.equals("0")) {
                    if (AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get(userid) != null && AreaApiConfig.apicfgmap.get(userid).userid != null && AreaApiConfig.apicfgmap.get(userid).userid.trim().length() > 0 && AreaApiConfig.apicfgmap.get(userid).token != null && AreaApiConfig.apicfgmap.get(userid).token.trim().length() > 0) {
                        AccInfoHelper.getAccInfo(applicationContext);
                    }
                }
            } else {
                apicfg = AreaApiConfig.apicfgmap.get(userid);
            }

            // Area configs inherit the userid of the "0" entry. For example, getApiCfg("7")
            // returns the area 7 config with userid overwritten by the "0" config's userid.
            if (AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get("0") != null && !userid.equals("0")) {
                if (apicfg != null) {
                    apicfg.userid = AreaApiConfig.apicfgmap.get("0").userid;
                }
            }
        }

        return apicfg;
    }

    public static void saveApiCfg(String userid, ApiConfig apicfg) {
        // Only the user's own config ("0") goes to preferences, and only while remembering logins.
        // Area configs stay in memory.
        if (isRememberLogin && userid != null && userid.equals("0")) {
            Ap.apiCfg2Pref(apicfg, mPrefs);
        }
        if (AreaApiConfig.apicfgmap == null) {
            AreaApiConfig.apicfgmap = new HashMap<String, ApiConfig>();
        }
        // A null userid or null config is not put into the map.
        if (userid != null && apicfg != null) {
            AreaApiConfig.apicfgmap.put(userid, apicfg);
        }

        // A null id is handled like "0". Both reload the account settings for the "0" user, so a
        // "0" entry must already be in the map at this point.
        if ((userid != null && userid.equals("0")) || userid == null) {
            accSetting = AccSettingHelper.getSetting(applicationContext, AreaApiConfig.apicfgmap.get("0").userid);
            // With no stored settings, a new AccSetting is created for that user. It copies
            // navigat when that is non-blank and is saved at once, so later reads find it.
            if (accSetting == null) {
                accSetting = new AccSetting(AreaApiConfig.apicfgmap.get("0").userid);
                if (AreaApiConfig.apicfgmap.get("0").navigat != null && AreaApiConfig.apicfgmap.get("0").navigat.trim().length() > 0) {
                    accSetting.navigate = AreaApiConfig.apicfgmap.get("0").navigat;
                }
                AccSettingHelper.saveSetting(applicationContext, accSetting);
            }
        }
    }

    public static void clearApiCfgPreferences() {
        // Clears the stored config, account info and cached settings. The in-memory
        // AreaApiConfig.apicfgmap is left as it is.
        mPrefs = applicationContext.getSharedPreferences("AWSPrefs", MODE_PRIVATE);
        Ap.clearApiCfg(mPrefs);
        AccInfoHelper.removeAccInfo(applicationContext);
        accSetting = null;
    }

    public static AccSetting getAccSetting(String userid) {
        // Single-slot cache keyed by userid. Asking for a different user replaces the cached
        // setting with that user's stored one, or with a newly saved default.
        if (accSetting == null || accSetting.userid.equals(userid) == false) {
            accSetting = AccSettingHelper.getSetting(applicationContext, userid);
            if (accSetting == null) {
                accSetting = new AccSetting(userid);
                AccSettingHelper.saveSetting(applicationContext, accSetting);
            }
        }
        return accSetting;
    }

    private static void goPage(Context context, Class<?> cls, boolean bClearTop) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // With bClearTop, the context must be an Activity, because it is cast and finished after
        // starting the target. overridePendingTransition(0, 0) suppresses the exit animation.
        if (bClearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
        if (bClearTop) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void goSplash(Context context) {
        goPage(context, SplashActivity.class, true);
    }

    public static void goLoginSwitch(Context context) {
        // With the register switch enabled, screens other than login and splash go straight to
        // goLogin in private-cloud mode. Every other case opens LoginSwitchActivity and finishes
        // the current Activity.
        if (context.getResources().getBoolean(R.bool.showRegisterSwitch)) {
            if (!(context instanceof LoginActivity) && !(context instanceof SplashActivity) && context.getResources().getBoolean(R.bool.privatecloudmode)) {
                goLogin(context);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, LoginSwitchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        } else {
            goLogin(context);
        }
    }

    public static String getCameraRoot() {
        // Creates DCIM/Camera under external storage when missing. The path is returned whether or
        // not mkdirs succeeds.
        File returnFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/" + "DCIM" + "/" + "Camera");
        if (!returnFile.exists()) {
            returnFile.mkdirs();
        }
        return returnFile.getAbsolutePath();
    }

    public static void goLogin(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The switch screen is chosen only when the register switch is enabled, this is the first
        // use and the caller is not already the switch screen. The caller is not finished here.
        if (context.getResources().getBoolean(R.bool.showRegisterSwitch) && isFirstTimeToUse) {
            if (!(context instanceof LoginSwitchActivity)) {
                intent.setClass(context, LoginSwitchActivity.class);
                context.startActivity(intent);
            } else {
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
            }
        } else {
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Starts LoginActivity in a cleared new task with the account name as an extra. The context
     * must be an Activity, since it is finished afterwards.
     */
    public static void goLogin(Context context, String googleAccount) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("googleAccount", googleAccount);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public static void goLogin(Context context, String autoLoginUser, String autoLoginPwd) {
        // Runs when no "0" config is cached, or the cached user differs from autoLoginUser. The
        // cached config, play state, account info and stored preferences are then cleared before
        // the new login.
        if (AreaApiConfig.apicfgmap == null || AreaApiConfig.apicfgmap.get("0") == null || AreaApiConfig.apicfgmap.get("0").userid == null || AreaApiConfig.apicfgmap.get("0").userid.equals(autoLoginUser) == false) {
            logoutflg = true;
            try {
                if (AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get("0") != null) {
                    AreaApiConfig.apicfgmap.remove("0");
                }
                ((AWSMemo) context.getApplicationContext()).playList = null;
                ((AWSMemo) context.getApplicationContext()).playIdx = -1;
                AccInfoHelper.removeAccInfo(context);

                SharedPreferences mPrefs = context.getSharedPreferences("AWSPrefs", MODE_PRIVATE);
                Ap.clearApiCfg(mPrefs);
                // A RemoteException here ends the cleanup only. The login intent below is still
                // sent.
                if (downloadInterface != null)
                    downloadInterface.logout();
            } catch (RemoteException e) {
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("account", autoLoginUser);
        // The plain password travels as "orgPwd". goHashedLogin follows the same steps but sends
        // "hashedPwd" instead.
        intent.putExtra("orgPwd", autoLoginPwd);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public static void goHashedLogin(Context context, String autoLoginUser, String autoLoginPwd) {
        // Same session-clearing rule as goLogin with credentials: cleanup runs only when the
        // cached "0" user is missing or differs from autoLoginUser.
        if (AreaApiConfig.apicfgmap == null || AreaApiConfig.apicfgmap.get("0") == null || AreaApiConfig.apicfgmap.get("0").userid == null || AreaApiConfig.apicfgmap.get("0").userid.equals(autoLoginUser) == false) {
            logoutflg = true;
            try {
                if (AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get("0") != null) {
                    AreaApiConfig.apicfgmap.remove("0");
                }
                ((AWSMemo) context.getApplicationContext()).playList = null;
                ((AWSMemo) context.getApplicationContext()).playIdx = -1;
                AccInfoHelper.removeAccInfo(context);

                SharedPreferences mPrefs = context.getSharedPreferences("AWSPrefs", MODE_PRIVATE);
                Ap.clearApiCfg(mPrefs);
                if (downloadInterface != null)
                    downloadInterface.logout();
            } catch (RemoteException e) {
            }
        }
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("account", autoLoginUser);
        intent.putExtra("hashedPwd", autoLoginPwd);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public static void goHome(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        intent.putExtra("skey", "0?-?-?1?0?");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        // finish sits in a try, so a non-Activity context still starts HomeActivity and the cast
        // failure is ignored.
        try {
            ((Activity) context).finish();
        } catch (Exception e) {
        }
    }

    public static void goBrowse(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MemoListActivity.class);
        intent.putExtra("skey", "0?-?-?1?0?");
        // Unlike goHome, the calling screen is not finished.
        context.startActivity(intent);
    }

    public static void goSetting(Context context) {

    }

    public static void goSearch(Context context) {

    }

    public static void logout(Context context) {
        // applicationContext must already hold this Application, since it is cast to AWSMemo to
        // reach the lists.
        logoutflg = true;
        if (((AWSMemo) applicationContext).memoList != null) {
            ((AWSMemo) applicationContext).memoList.clear();
        }
        if (((AWSMemo) applicationContext).playList != null) {
            ((AWSMemo) applicationContext).playList.clear();
        }
        ((AWSMemo) applicationContext).playIdx = -1;
        try {
            // The Account is built before the "0" entry is removed, because it needs that entry's
            // userid.
            Account acc = new Account(getApiCfg("0").userid, "com.teltario.account.webstorage");

            AreaApiConfig.apicfgmap.remove("0");
            accSetting = null;
            ((AWSMemo) context.getApplicationContext()).playList = null;
            ((AWSMemo) context.getApplicationContext()).memoList = null;
            ((AWSMemo) context.getApplicationContext()).playIdx = -1;
            AccInfoHelper.removeAccInfo(context);
            SharedPreferences mPrefs = context.getSharedPreferences("AWSPrefs", MODE_PRIVATE);
            Ap.clearApiCfg(mPrefs);

            // Removes the contents of the browse cache directory through deleteFile, which keeps
            // any .nomedia files.
            File browseCache = new File(ExternalStorageHandler.getBrowseCacheRoot());
            deleteFile(browseCache);
            // A RemoteException from logout jumps to the catch block, which skips the account
            // removal and exitAp below.
            if (downloadInterface != null)
                downloadInterface.logout();

            AccountManager manager = AccountManager.get(context);
            manager.removeAccount(acc, null, null);
            // context is cast to Activity here, though exitAp itself accepts any Context.
            exitAp((Activity) context);
        } catch (RemoteException e) {
        }

    }

    public static void logoutAndThenLogin(Context context) {
        logoutflg = true;
        try {
            Account acc = new Account(getApiCfg("0").userid, "com.teltario.account.webstorage");

            AreaApiConfig.apicfgmap.remove("0");
            accSetting = null;
            ((AWSMemo) context.getApplicationContext()).playList = null;
            ((AWSMemo) context.getApplicationContext()).playIdx = -1;
            AccInfoHelper.removeAccInfo(context);
            SharedPreferences mPrefs = context.getSharedPreferences("AWSPrefs", MODE_PRIVATE);
            Ap.clearApiCfg(mPrefs);

            File browseCache = new File(ExternalStorageHandler.getBrowseCacheRoot());
            deleteFile(browseCache);
            if (downloadInterface != null)
                downloadInterface.logout();

            AccountManager manager = AccountManager.get(context);
            // The account belongs to the companion app's authenticator, which may refuse the removal.
            try {
                manager.removeAccount(acc, null, null);
            } catch (SecurityException e) {
            }
            // HomeActivity goes straight to login. Any other screen returns to HomeActivity with a
            // "logout" extra, and Home goes on to login.
            if (context instanceof HomeActivity) {
                goLogin(context);

            } else {
                Intent i = new Intent(context, HomeActivity.class);
                i.putExtra("logout", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        } catch (RemoteException e) {
        }
    }

    public static void exitAp(Context current) {

        // Same shutdown as onTerminate: reset, then stop, only while the interface is bound. A
        // RemoteException from resetService skips stopService.
        Intent downloadIntent = new Intent(current, DownloadService.class);
        if (downloadInterface != null) {
            try {
                downloadInterface.resetService();
                current.stopService(downloadIntent);
            } catch (RemoteException e) {
            }
        }
    }

    public static void closeAllBelowActivities(Activity current) {
        // Walks up the getParent chain. An ancestor is finished only when its own parent exists
        // and shares this application context.
        Activity below = current.getParent();
        Activity temp;
        if (below != null) {
            System.out.println("Below Parent: " + below.getClass());
            boolean flag = true;
            // The loop ends through the caught exception. For current -> P1 -> P2 -> null, P1 is
            // finished (P2 matches), then reading P2's null parent throws, so P2 is left running.
            while (flag) {
                try {
                    temp = below;
                    below = below.getParent();

                    if (below.getApplicationContext() == applicationContext) {
                        temp.finish();
                    }

                } catch (Exception e) {
                    flag = false;
                }
            }
        }
    }

    /**
     * recycle bitmap and return new resized bitmap
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Height follows the aspect ratio. For 200x100 and newWidth 100: temp = 0.5, newHeight =
        // 50, and both scales are 0.5, giving a 100x50 bitmap.
        float temp = (float) height / (float) width;

        int newHeight = (int) ((float) newWidth * temp);
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The input bitmap is recycled, so callers must not use it after this call. At its own size
        // createBitmap may return the input itself, which then stays.
        if (resizedBitmap != bitmap)
            bitmap.recycle();
        // This clears only the local parameter. The caller's reference still points at the
        // recycled bitmap.
        bitmap = null;
        return resizedBitmap;
    }

    /**
     * Always returns false. isExpire and canDoOffline below also return fixed false.
     */
    public static boolean isActivateUser() {
        return false;
    }

    public static String getManufacturer() {
        return android.os.Build.BRAND;
    }

    public static String getProductname() {
        return android.os.Build.PRODUCT;
    }

    public static String getMachineid() {
        return android.os.Build.MODEL;
    }

    public static String getUuid() {
        // For example, macaddr "x" gives macPrefix followed by "x". If onCreate has not run,
        // macaddr is still null.
        return macPrefix + macaddr;
    }

    public static String getMac() {
        return macaddr;
    }

    public static boolean isExpire(long expireDate) {
        return false;
    }

    public static boolean haveInternet() {
        // True only when there is an active network that is both connected and available. A null
        // NetworkInfo counts as offline.
        boolean result = false;

        ConnectivityManager connManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || !info.isAvailable()) {

        } else {
            result = true;
        }

        return result;
    }

    public static String getProcessStatus(Context context, int statusCode) {
        // Unlisted codes fall back to the 999 status text. -1 yields an empty string, and -2
        // yields the queue-stopped text.
        String prog = context.getString(R.string.cloud_status_999);
        switch (statusCode) {
            case 0:
                prog = context.getString(R.string.cloud_status_0);
                break;
            case 2:
                prog = context.getString(R.string.cloud_status_2);
                break;
            case 211:
                prog = context.getString(R.string.cloud_status_211);
                break;
            case 213:
                prog = context.getString(R.string.cloud_status_213);
                break;
            case 214:
                prog = context.getString(R.string.cloud_status_214);
                break;
            case 218:
                prog = context.getString(R.string.cloud_status_218);
                break;
            case 220:
                prog = context.getString(R.string.cloud_status_220);
                break;
            case 221:
                prog = context.getString(R.string.cloud_status_221);
                break;
            case 224:
                prog = context.getString(R.string.cloud_status_224);
                break;
            case 250:
                prog = context.getString(R.string.cloud_status_250);
                break;
            case 253:
                prog = context.getString(R.string.cloud_status_253);
                break;
            case 999:
                prog = context.getString(R.string.cloud_status_999);
                break;
            case -1:
                prog = "";
                break;
            case 226:
                prog = context.getString(R.string.cloud_status_226);
                break;
            case 219:
                prog = context.getString(R.string.cloud_status_219);
                break;
            case -2:
                prog = context.getString(R.string.queue_stop);
                break;
        }
        return prog;
    }

    public static boolean canDoOffline() {
        return false;
    }

    public static File getLocalOfflinePath(long rtPid) {
        File rtn = null;

        // Only the recent-change id maps to a folder. Any other id returns null.
        if (rtPid == offlineObj.recentChangeIdInDb) {
            rtn = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
        }

        return rtn;
    }

    public static boolean deleteFile(File file) {
        // Directories are emptied depth-first, skipping .nomedia, but the directory itself is not
        // deleted. The first child that fails to delete stops the walk with false, and a plain
        // file returns file.delete().
        if (file.exists() && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].equals(".nomedia"))
                    continue;
                boolean success = deleteFile(new File(file, children[i]));
                if (!success)
                    return false;
            }
            return true;
        } else {
            return file.delete();
        }
    }

    public static int getNetWorking() {
        // -1 means no connection, 0 means Wi-Fi and 1 means any other active network type.
        int rtn = -1;

        if (haveInternet()) {
            rtn = 0;
            // not 3G is wifi
            ConnectivityManager gConnMgr = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = gConnMgr.getActiveNetworkInfo();
            // The type name is compared with the exact string "WIFI". Every other name, mobile
            // included, gives 1.
            if (!info.getTypeName().equals("WIFI")) {
                rtn = 1;
            }
        }

        return rtn;
    }

    public static int getFileFilterNo(FsInfo fi) {
        int rtn = -1;

        // The extension is the text after the last dot, trimmed and lower-cased. "Report.PDF"
        // gives "pdf", which is 0; "clip.MP4" gives 2; a name with no dot stays -1.
        int dotPos = fi.display.lastIndexOf(".");
        if (dotPos > -1) {
            String fileExt = fi.display.substring(dotPos + 1).trim().toLowerCase();

            // Categories: 0 documents, 1 images, 2 video, 3 audio. An unknown extension keeps -1.
            if (fileExt.equals("doc") || fileExt.equals("pdf") || fileExt.equals("docx") || fileExt.equals("rtf") || fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("ppt") || fileExt.equals("pptx") || fileExt.equals("txt") || fileExt.equals("odt") || fileExt.equals("ods") || fileExt.equals("odp") || fileExt.equals("epub")) {
                rtn = 0;
            } else if (fileExt.equals("jpg") || fileExt.equals("gif") || fileExt.equals("png") || fileExt.equals("jpeg") || fileExt.equals("bmp")) {
                rtn = 1;
            } else if (fileExt.equals("avi") || fileExt.equals("mp4") || fileExt.equals("mpeg") || fileExt.equals("mpg") || fileExt.equals("m4v") || fileExt.equals("mov") || fileExt.equals("mkv") || fileExt.equals("vob") || fileExt.equals("vcd") || fileExt.equals("svcd") || fileExt.equals("rm") || fileExt.equals("rmvb") || fileExt.equals("divx") || fileExt.equals("wmv") || fileExt.equals("3gp") || fileExt.equals("3gpp") || fileExt.equals("flv")) {
                rtn = 2;
            } else if (fileExt.equals("mp3") || fileExt.equals("m4a") || fileExt.equals("mid") || fileExt.equals("xmf") || fileExt.equals("ogg") || fileExt.equals("wav") || fileExt.equals("amr")) {
                rtn = 3;
            }
        }

        return rtn;
    }

    public static void delFolderCacheStartWithName(String userid, BrowseToObject.BrowseType bt, String browseId) {
        // Only Browse entries with a non-null user and browse id are handled. Other browse types
        // return without deleting anything.
        if (userid == null || bt != BrowseToObject.BrowseType.Browse) {
            return;
        }

        if (browseId == null) {
            return;
        }

        if (AreaApiConfig.apicfgmap != null && AreaApiConfig.apicfgmap.get("0") != null) {
            // The prefix uses the "0" config's userid, not the userid argument. If bt.getInt()
            // were 1, userid "u1" and browseId "42" would give "u1!1!42!", and any cache file
            // starting with it is deleted.
            StringBuffer sb = new StringBuffer();

            concatenateFileName(sb, AreaApiConfig.apicfgmap.get("0").userid);
            concatenateFileName(sb, String.valueOf(bt.getInt()));
            concatenateFileName(sb, browseId);
            String starFileName = sb.toString();

            File file = new File(ExternalStorageHandler.getBrowseCacheRoot());
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    if (children[i].startsWith(starFileName)) {
                        new File(file, children[i]).delete();
                    }
                }
            }
        }
    }

    /**
     * Appends the trimmed name and "!", or "-!" when the name is null or blank, and returns the
     * same buffer so calls can be chained.
     */
    public static StringBuffer concatenateFileName(StringBuffer sb, String name) {
        if (name != null && name.trim().length() > 0) {
            sb.append(name.trim()).append(concatenatStr);
        } else {
            sb.append(wildcardStr).append(concatenatStr);
        }
        return sb;
    }

    public static String getBrowseFolderId(ApiConfig apicfg, String id) {
        // "0" becomes the home root id built from packageDisplay, but only when apicfg is
        // non-null. "-3" becomes the backup root, and any other id is returned unchanged.
        if (apicfg != null && id.equals("0")) {
            id = "system." + apicfg.packageDisplay + ".home.root";
        } else if (id.equals("-3")) {
            id = "system.backup.root";
        }
        return id;
    }

    public static int chkName(String inputName) {
        int rtn = 0;

        // Returns 1 for an empty name or one containing \ / : * ? > | < or a double quote. It
        // returns 2 for names of 255 or more characters and 0 otherwise, so "a:b" gives 1.
        if (inputName.indexOf("\\") > -1 || inputName.indexOf("/") > -1 || inputName.indexOf(":") > -1 || inputName.indexOf("*") > -1
                || inputName.indexOf("?") > -1 || inputName.indexOf(">") > -1 || inputName.indexOf("|") > -1 || inputName.indexOf("<") > -1
                || inputName.indexOf("\"") > -1 || inputName.length() <= 0) {
            rtn = 1;
        } else if (inputName.length() >= 255) {
            rtn = 2;
        }
        return rtn;
    }

    public static LocalSetting getLocalSetting() {
        if (localSetting == null) {
            localSetting = LocalSettingHelper.getSetting(applicationContext);
        }
        if (localSetting == null) {
            localSetting = new LocalSetting();
            localSetting.showmybackup = 0;
            localSetting.showmycollection = 0;
            // A gateway resource is copied only when its trimmed text is longer than one
            // character.
            if (applicationContext.getResources().getString(R.string.staticServiceGateway).trim().length() > 1) {
                localSetting.userDefineServiceGateway = applicationContext.getResources().getString(R.string.staticServiceGateway).trim();
            }
            LocalSettingHelper.saveSetting(applicationContext, localSetting);
        }
        return localSetting;
    }

    public boolean saveRawFile(int rawResId, String filename, String savePath) {
        // The resource stream's available() is taken as its size. When it is 0 or throws, an
        // existing file is kept whatever its size.
        InputStream fIn = getBaseContext().getResources().openRawResource(rawResId);
        File rtn;
        if (savePath == null) {
            rtn = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename);
        } else {
            rtn = new File(savePath, filename);
        }

        long fInLength = 0;
        try {
            fInLength = fIn.available();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // replace a stale copy whose size differs from the resource
        if (rtn.exists() && fInLength != 0 && rtn.length() != fInLength) {
            rtn.delete();
        }

        if (!rtn.exists()) {
            if (!rtn.getParentFile().exists()) {
                rtn.getParentFile().mkdirs();
            }
            try {
                FileOutputStream save = new FileOutputStream(rtn.getAbsolutePath());
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KiB chunks. An IOException returns false before the media scan.
                while ((length = fIn.read(buffer)) > 0) {
                    save.write(buffer, 0, length);
                }
                save.close();
                fIn.close();
            } catch (IOException e) {
                return false;
            }
            // The file is announced to the media scanner both by broadcast and through
            // MediaScannerConnection, with an empty completion callback.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(rtn.getAbsolutePath())));
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] {
                    rtn.getAbsolutePath()
            }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
        return true;
    }

    public boolean unpack(int rawResId, String savePath, String... filename) {
        byte[] buf = new byte[16384];
        try {
            Resources res = getResources();
            // The raw resource is read as a zip stream entry by entry. Each file entry is written
            // under savePath, or under filename[0] when that is given.
            AssetFileDescriptor fd = res.openRawResourceFd(rawResId);
            InputStream stream = fd.createInputStream();
            ZipInputStream zis = new ZipInputStream(stream);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    File outputFile = new File(savePath, name);
                    if (filename != null && filename.length > 0 && filename[0] != null) {
                        outputFile = new File(savePath, filename[0]);
                    }
                    // The canonical path is split at its last "/" so the parent directories can be
                    // created before the file is written.
                    String outputPath = outputFile.getCanonicalPath();
                    name = outputPath.substring(outputPath.lastIndexOf("/") + 1);
                    outputPath = outputPath.substring(0, outputPath.lastIndexOf("/"));
                    File outputDir = new File(outputPath);
                    outputDir.mkdirs();
                    File targetFile = new File(outputPath, name);
                    if (filename != null && filename.length > 0 && filename[0] != null) {
                        targetFile = new File(outputPath, filename[0]);
                    }
                    // already unpacked with the same size
                    if (targetFile.exists() && targetFile.isFile() && targetFile.length() == entry.getSize()) {
                        return true;
                    }
                    if (targetFile.exists() && targetFile.isFile()) {
                        targetFile.delete();
                    }
                    targetFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(targetFile);
                    int numread;
                    while ((numread = zis.read(buf)) > 0) {
                        out.write(buf, 0, numread);
                    }
                    out.close();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(targetFile.getAbsolutePath())));
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[] {
                            targetFile.getAbsolutePath()
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                } else {
                    // A directory entry's name is appended directly to savePath, so savePath needs
                    // its own trailing separator for the directory to land inside it.
                    File newDir = new File(savePath + entry.getName());
                    newDir.mkdir();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isIntentAvailable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // True when at least one activity resolves the action with MATCH_DEFAULT_ONLY.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void prebrowse() {
        // Runs only when online, with an empty memo list and loaded account settings.
        // accSetting.memoFolder supplies the folder id.
        if (haveInternet() && (memoList == null || memoList.size() == 0) && accSetting != null) {
            FsInfo fi = new FsInfo();
            fi.id = String.valueOf(accSetting.memoFolder);
            fi.isbackup = "0";
            fi.isReadOnly = false;
            BrowseToObject bto = new BrowseToObject(getApiCfg("0"), fi);
            // Requests page 1 of size fbPageSize with paging set by fbPageEnable.
            bto.setBrowsePaging(fbPageEnable, 1, fbPageSize);
            try {
                // A failure while mapping the stored sort settings is ignored, and the request
                // goes ahead with the browse object's own default order.
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
            } catch (Exception e) {
            }
            // Every listener callback is empty, so this task's outcome has no effect through this
            // listener.
            AsynTaskListener listener = new AsynTaskListener() {
                @Override
                public void taskSuccess(Object tag, Object result) {
                }

                @Override
                public void taskFail(Object tag) {
                }

                @Override
                public void taskOtherProblem(Object tag, Object result) {
                }

                @Override
                public void authFail(Object tag, Object result) {
                }

                @Override
                public void connectError(Object tag) {
                }

                @Override
                public void accountFreeze(Object tag) {
                }

                @Override
                public void accountOTP(Object tag) {
                }

                @Override
                public void accountOTPLock(Object tag) {
                }
            };
            singleTask = new BrowseToTask(this, bto, null, listener) {
                @Override
                protected void onProgressUpdate(Integer... values) {
                }
            };
            singleTask.execute();
        }
    }

    public static boolean addUploadItemList(List<UploadItem> uiList) {
        // Each item is inserted in list order. The method returns true whatever the inserts do.
        Iterator<UploadItem> items = uiList.iterator();
        while (items.hasNext()) {
            UploadItem ui = items.next();
            UploadQueueHelper.insertUploadItem(applicationContext, ui);
        }
        return true;
    }

    public static boolean addUploadItem(UploadItem ui) {
        UploadQueueHelper.insertUploadItem(applicationContext, ui);
        return true;
    }

    public static void startUpload() {
        // The sync runs on the account named by the "0" config's userid, under the
        // "com.brireria.memo" authority. requestSync is called whether or not the syncable check
        // passes.
        Account acc = new Account(getApiCfg("0").userid, "com.teltario.account.webstorage");
        if (ContentResolver.getIsSyncable(acc, "com.brireria.memo") <= 0) {
        }
        ContentResolver.requestSync(acc, "com.brireria.memo", new Bundle());
    }

    public static long getMemoFolder() {
        ApiConfig apicfg = AWSMemo.getApiCfg("0");
        // Loads settings for the "0" user, or creates and saves a default that copies navigat when
        // it is non-blank.
        accSetting = AccSettingHelper.getSetting(AWSMemo.applicationContext, apicfg.userid);
        if (accSetting == null) {
            accSetting = new AccSetting(AreaApiConfig.apicfgmap.get("0").userid);
            if (AreaApiConfig.apicfgmap.get("0").navigat != null && AreaApiConfig.apicfgmap.get("0").navigat.trim().length() > 0) {
                accSetting.navigate = AreaApiConfig.apicfgmap.get("0").navigat;
            }
            AccSettingHelper.saveSetting(AWSMemo.applicationContext, accSetting);
        }
        // The folder is looked up or created only while online and while memoFolder is negative.
        // Otherwise the stored value is returned as is, negative included.
        if (AWSMemo.haveInternet() && accSetting.memoFolder < 0) {
            AWSMemo.isNewStart = false;
            if (LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK) {
                AWSMemo.saveApiCfg("0", apicfg);

                String mySyncFolder = apicfg.MySyncFolderId;
                Log.d("Login", "get MySyncFolder = " + mySyncFolder);
                if (mySyncFolder != null && mySyncFolder.length() > 0) {
                    long mysyncFId = Long.valueOf(mySyncFolder);
                    // The memo folder sits under the sync folder, named after the launcher name.
                    // Only a positive id is saved, so a failed attempt is retried on a later call.
                    long memoFolderId = AWSMemo.createfolder(mysyncFId, AWSMemo.applicationContext.getString(R.string.launcher_name), "");
                    if (memoFolderId > 0) {
                        accSetting.memoFolder = memoFolderId;
                        AccSettingHelper.saveSetting(AWSMemo.applicationContext, accSetting);
                    }
                }
            }
        }
        return accSetting.memoFolder;
    }

    private static long createfolder(long folderid, String foldername, String foldercode) {

        ApiConfig apicfg = AWSMemo.getApiCfg("0");
        // -99999 is returned when the config lacks userid or infoRelay.
        long folderId = -99999;
        if (apicfg != null && apicfg.userid != null && apicfg.infoRelay != null) {
            FindPropfindModel findpropfind = new FindPropfindModel(applicationContext, apicfg);
            // propfind looks for an existing child folder with this name first. A folder is
            // created only when it returns null or blank, and an existing id is parsed into a
            // long.
            String _fid = findpropfind.propfind(String.valueOf(folderid), foldername, "system.folder");
            if (_fid == null || _fid.trim().length() <= 0) {
                CreateFolderModel createfoldermodel = new CreateFolderModel(applicationContext, apicfg);
                folderId = createfoldermodel.create(folderid, foldername, foldercode);
            } else {
                folderId = Long.parseLong(_fid);
            }
        }
        return folderId;
    }

    public static void showGoMarketDialog(final Context ctx, final boolean goDownload) {

        AlertDialog dlg = new AlertDialog.Builder(ctx).setMessage(R.string.msg_account_manager_non_webstorage_exist).setPositiveButton(R.string.Btn_confirm,

        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String accmgr_download_link = ctx.getString(R.string.aws_market_link);
                // Opens the market link first. If starting it throws, the download link is tried
                // instead.
                if (goDownload && accmgr_download_link != null && accmgr_download_link.trim().length() > 0) {
                    Intent market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(accmgr_download_link));
                    try {
                        ctx.startActivity(market_intent);
                    } catch (Exception e) {
                        accmgr_download_link = ctx.getString(R.string.aws_download_link);
                        if (goDownload && accmgr_download_link != null && accmgr_download_link.trim().length() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(accmgr_download_link));
                            ctx.startActivity(intent);
                        }
                    }
                }
                ((Activity) ctx).finish();
            }
        }).create();
        dlg.show();
    }

    public static void updateApicfg() {
        // Called only for its side effect: getApiCfg("0") refreshes the cached "0" config, and the
        // returned value is dropped.
        AWSMemo.getApiCfg("0");
    }

    IntentFilter mFilter01;

    /**
     * As a non-static inner class, getSystemService below resolves on the enclosing Application.
     */
    public class InternetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

            NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

            if (activeNetInfo != null && activeNetInfo.isConnected() && !activeNetInfo.isAvailable()) {
            }
        }
    }

    private InternetReceiver mReceiver;

}
