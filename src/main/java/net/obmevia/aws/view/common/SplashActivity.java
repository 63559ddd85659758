/*
 * Startup screen that logs in in the background and then hands off to HomeActivity. onCreate fills
 * shared static state in AWSMemo and registers the token callback before backgroundLogin asks for
 * a token for the first stored account; with no account it shows a market dialog or the login
 * switch instead. A successful token becomes an ApiConfig saved under key "0", periodic sync is
 * set up, and DownloadService is bound. When the binding connects, its interface is stored in
 * AWSMemo and HomeActivity starts. Token errors either re-prompt for credentials through
 * onActivityResult or finish the activity.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.teltario.service.accountmanager.AWSTokenManager;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.DownloadService;
import com.brireria.memo.DownloadServiceInterface;
import com.brireria.memo.R;
import com.aws.account.service.AccountServiceInterface;

import java.io.File;
import java.util.TimerTask;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.view.entity.OfflineObject;

public class SplashActivity extends SherlockActivity implements AsynTaskListener {

    /**
     * Static so the dialog buttons below can cast it to Activity and finish it; onCreate sets it
     * and onDestroy clears it.
     */
    static Context ctx = null;

    private AWSTokenManager AWS;

	private AccountManager mAccountManager;

	private ProgressDialog _mdialog;
	private boolean mDownloadBound = false;

	private int splashDelay = 1000; // 1 second
	private int startIntentType = -1;
	private Intent startIntent = null;
	SharedPreferences mPrefs;
	
	AccountServiceInterface myService;
    
    /**
     * Request code for intents that the token manager hands to onReceiveIntent; onActivityResult
     * matches on it.
     */
    private int REQUEST_AWS = 1;
    private int REQUEST_ADDACCOUNT = 3;

    /**
     * First account found by backgroundLogin; reused for token retries and credential updates.
     */
    private Account mAccount = null;

    private ApiConfig apiConfig = null;
    
    private String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Tracing starts here and stops at the end of onCreate, so it covers only onCreate's
        // synchronous work, not the asynchronous token and bind steps.
        if (AWSMemo.PROFILE_STARTUP) {
    		Debug.startMethodTracing(Environment.getExternalStorageDirectory() + File.separator +
    				"Android" + File.separator + "data" + File.separator + 
    				getApplicationInfo().packageName + "/launcher");
		}
        
        mAccountManager = AccountManager.get(this);
		setContentView(R.layout.splash);
		ctx = this;
		
		initAWSTokenManager();

		AWSMemo.offlineObj = new OfflineObject(ctx);
		
		mPrefs = getSharedPreferences("AWSPrefs", MODE_PRIVATE);

		startIntentType = getIntent().getIntExtra("startIntent", -1);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		boolean isFirstTime = (OOBEFlagHelper.getOOBEFlag(ctx) == 1);
		
		if (isFirstTime) {

			AWSMemo.isFirstTimeToUse = true;
		} else {

			AWSMemo.isFirstTimeToUse = false;
		}

		
		getIntent().getByteArrayExtra("AccountInfo");
		AWSMemo.getApiCfg("0");
		//======BackGround Login===================
        backgroundLogin();
        
        if (AWSMemo.PROFILE_STARTUP) {
    		Debug.stopMethodTracing();
		}
        
    }
    
	/**
	 * Must run before backgroundLogin, which calls AWS.getToken and needs this callback already
	 * registered.
	 */
	private void initAWSTokenManager() {

		AWS = new AWSTokenManager(this);
		
        AWS.setOnCallBackListener(new AWSTokenManager.OnAuthCBListener(){

			@Override
			public void onGetTokenSuccess(String userId, String Token,
					String InfoRelay, String WebRelay, String SearchServer,
					String PackageDisplay, String Capacity, String ExpireDate,
					String ServiceGateway, String MySyncFolderId,
					String navigat, String startOnUrl, String enableOmniApp,
					String spsUrl, String enableSps,
					String enableCreatePublicShare, String shareGroup, String usedquota, String isAdministrator) {
				apiConfig = new ApiConfig();
				apiConfig.userid = userId;
				apiConfig.token = Token;

				apiConfig.infoRelay = InfoRelay;
				apiConfig.webRelay = WebRelay;
				apiConfig.searchServer = SearchServer;
				apiConfig.packageDisplay = PackageDisplay;
				apiConfig.capacity = Capacity;
				apiConfig.expireDate = ExpireDate;
				apiConfig.ServiceGateway = ServiceGateway;
				apiConfig.MySyncFolderId = MySyncFolderId;
				apiConfig.navigat = navigat;

				apiConfig.startOnUrl = startOnUrl;
				// Integer.valueOf throws NumberFormatException if any of these four flag strings
				// is null or not a whole number.
				apiConfig.enableOmniApp = Integer.valueOf(enableOmniApp);
				apiConfig.spsUrl = spsUrl;
				apiConfig.enableSps = enableSps;
				apiConfig.enableCreatePublicShare = Integer.valueOf(enableCreatePublicShare);
				apiConfig.shareGroup = Integer.valueOf(shareGroup);
				apiConfig.usedquota = usedquota;
				apiConfig.isAdministrator = Integer.valueOf(isAdministrator);
				boolean toSync = true;

				// The sync account below reads its userid from AreaApiConfig.apicfgmap under this
				// same key "0".
				AWSMemo.saveApiCfg("0", apiConfig);
				
				if (toSync) {
					//Do auto sync
					Account account = new Account(AreaApiConfig.apicfgmap.get("0").userid, "com.teltario.account.webstorage");

					ContentResolver.setIsSyncable(account, "com.brireria.memo", 1);
					ContentResolver.setSyncAutomatically(account, "com.brireria.memo", true);

					//150 seconds
	        		long syncInterval = 150L;
	        		Bundle params = new Bundle();

	        		params.putBoolean("expedited", false);
	        		params.putBoolean("do_not_retry", false);
	        		params.putBoolean("force", false);
	        		ContentResolver.addPeriodicSync(account, "com.brireria.memo", params, syncInterval);
					ContentResolver.setSyncAutomatically(account, "com.brireria.memo", true);

					Bundle settingBundle = new Bundle();
					// An empty extras bundle requests one sync now, in addition to the periodic
					// schedule.
					ContentResolver.requestSync(account, "com.brireria.memo", settingBundle);
				}
				
				// Binding is what leads on to the home screen; see downloadConnection.
				bindDownloadService();
				
			}

			@Override
			public void onError(int event_code) {
				// 2: WebStorage password is wrong
				if(2 == event_code)
				{
					Log.d(TAG, "WebStorage password incorrect");
					AWS.updateCredentials(mAccount);
				}
				else
				{
					Log.d(TAG, "getToken error: " + event_code);
					finish();
				}
			}

			@Override
			public void onReceiveIntent(Intent intent) {
				// Started under REQUEST_AWS so that a RESULT_OK reply makes onActivityResult
				// request the token again.
				startActivityForResult(intent, REQUEST_AWS);
			}
        });
	}

    private void backgroundLogin() {
        // When several accounts of this type exist, only the first is used.
        Account[] accounts = mAccountManager.getAccountsByType("com.teltario.account.webstorage");
    	if(accounts != null && accounts.length > 0) {
    		mAccount = accounts[0];
            AWS.getToken(mAccount);
        }
    	else {
            // When the showRegisterSwitch resource is false, the other package must be installed,
            // enabled and at version code 251 or higher before the login switch is shown.
            if(!ctx.getResources().getBoolean(R.bool.showRegisterSwitch))
            {
                getIntent();
                boolean isShowDialogToGetAWS = false;
                boolean isAWSFreezed = false;
                try{
                    PackageInfo appInfo = getPackageManager().getPackageInfo("com.ecareme.asuswebstorage", PackageManager.GET_SIGNATURES);

                    // A disabled package sets both flags. A version code below 251 sets only the
                    // dialog flag, and so does a missing package, because getPackageInfo then
                    // throws.
                    if(!appInfo.applicationInfo.enabled){
                        isShowDialogToGetAWS = true;
                        isAWSFreezed = true;
                    }else if (appInfo == null || appInfo.versionCode < 251) {
                        isShowDialogToGetAWS = true;
                    }
                }catch(Exception e){
                    isShowDialogToGetAWS = true;
                }

                if(isShowDialogToGetAWS)
                {
                    // The second argument is false only when the package is installed but
                    // disabled.
                    AWSMemo.showGoMarketDialog(ctx,(isAWSFreezed?false:true));
                }
                else
                {
                    AWSMemo.goLoginSwitch(this);
                }
            }
            else
            {
                AWSMemo.goLoginSwitch(this);
            }
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the application's running singleTask and allows it to be interrupted.
		if (((AWSMemo) getApplicationContext()).singleTask != null) {
			((AWSMemo) getApplicationContext()).singleTask.cancel(true);
		}
		// Cleared only if ctx still refers to this instance, so a newer SplashActivity keeps its
		// reference.
		if (ctx == this) {
			ctx = null;
		}
		// Unbinds only when bindService returned true, and does so through the application context
		// that made the binding.
		if (mDownloadBound) {
			getApplicationContext().unbindService(downloadConnection);
			mDownloadBound = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The credential prompt's result: asks for the token again, or gives up.
		if (REQUEST_AWS == requestCode && RESULT_OK == resultCode) {
			AWS.getToken(mAccount);
		} else {
			finish();
		}
	}

	private void showProcessDialog() {
	}

	private void stopProcessDialog() {
		
	}
	
	/**
	 * Once connected, stores the binder interface in AWSMemo, opens HomeActivity and finishes the
	 * splash screen.
	 */
	private ServiceConnection downloadConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {  

	     Log.d("Login", "bind memo service success");
	     AWSMemo.downloadInterface = DownloadServiceInterface.Stub.asInterface(service);
		 Intent intent = new Intent();
		 intent.setClass(SplashActivity.this, HomeActivity.class);
		 intent.putExtra("skey", "0?-?-?1?0?");
		 // If HomeActivity is already in the task, the activities above it are cleared and it
		 // comes to the front.
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);
		 SplashActivity.this.finish();
	    }

	    public void onServiceDisconnected(ComponentName className) {


	    }
	};

	/**
	 * On connect it loads the account settings for userid "0" and follows the same folder-or-bind
	 * choice as bindMemoService.
	 */
	private ServiceConnection awsConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {  
	     Log.d("Login", "bind memo service success");
	     AWSMemo.accSetting = new AccSetting(AreaApiConfig.apicfgmap.get("0").userid);
	     if(AWSMemo.accSetting == null || AWSMemo.accSetting.memoFolder <= 0)
	     {
	    	 getMemoFolder();
	     }else{
	    	 bindDownloadService();
	     }
	    }

	    public void onServiceDisconnected(ComponentName className) {


	    }
	};
	
	/**
	 * Starting the service before binding keeps it running after onDestroy unbinds; mDownloadBound
	 * records whether the bind was accepted.
	 */
	private void bindDownloadService(){
		Intent startServiceIntent = new Intent(getApplicationContext(), DownloadService.class);
		getApplicationContext().startService(startServiceIntent);
		mDownloadBound = getApplicationContext().bindService(startServiceIntent, downloadConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * A memoFolder of 0 or less means no folder is recorded yet, so one is fetched first;
	 * otherwise the download service is bound directly.
	 */
	private void bindMemoService(){
		AWSMemo.accSetting = new AccSetting(AreaApiConfig.apicfgmap.get("0").userid);
	     if(AWSMemo.accSetting == null || AWSMemo.accSetting.memoFolder <= 0)
	     {
	    	getMemoFolder();
	     }else{
	    	 bindDownloadService();
	     }
	}
	
	/**
	 * As a TimerTask, it runs bindMemoService on the Timer's background thread.
	 */
	class BindWorker extends TimerTask {
        public void run() {
 
        	bindMemoService();
        }
    }
	
	/**
	 * A positive folder id continues to the download service; 0 or a negative id finishes the
	 * activity without reaching the home screen.
	 */
	private void getMemoFolder()
	{
		long folderId =  AWSMemo.getMemoFolder();
		if(folderId > 0)
		{
			bindDownloadService();
		}else
		{
			finish();
		}

	}
    /**
     * Reacts only to the "BackGroundLoginTask" tag; any other tag is ignored. The same check
     * guards each callback below.
     */
    @SuppressWarnings({ "unchecked" })
	public void taskSuccess(Object tag, Object result) {
		if(tag.equals("BackGroundLoginTask"))
		{
			bindMemoService();
		}
	}

	@Override
	public void taskFail(Object tag) {
		if(tag.equals("BackGroundLoginTask"))
		{
			new AlertDialog.Builder(this)
			.setMessage(R.string.dialog_na_server)
			.setPositiveButton(R.string.app_continue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((Activity) ctx).finish();
						}
					}).show();
		}
		
	}

	/**
	 * Ignores every tag.
	 */
	@Override
	public void taskOtherProblem(Object tag, Object result){
			
	}

	/**
	 * Sends the user to the login switch and closes the splash screen.
	 */
	@Override
	public void authFail(Object tag, Object result) {		
		if(tag.equals("BackGroundLoginTask"))
		{
			AWSMemo.goLoginSwitch(this);
			finish();
		}
	}

	@Override
	public void connectError(Object tag) {
		if(tag.equals("BackGroundLoginTask"))
		{
			new AlertDialog.Builder(this)
			.setMessage(R.string.dialog_na_server)
			.setPositiveButton(R.string.app_continue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((Activity) ctx).finish();
						}
					}).show();
		}
	}

	@Override
	public void accountFreeze(Object tag) {
		if(tag.equals("BackGroundLoginTask"))
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_warning)
			.setMessage(R.string.dialog_acc_freeze)
			.setPositiveButton(R.string.app_continue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AWSMemo.goHome(ctx);
							((Activity) ctx).finish();
						}
					}).show();
		}
		
	}
	
	@Override
	public void accountOTP(Object tag) {
		if(tag.equals("BackGroundLoginTask"))
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_warning)
			.setMessage(R.string.OTP_nomobilesupport)
			.setPositiveButton(R.string.app_continue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
		}
		
	}

	@Override
	public void accountOTPLock(Object tag) {
		
		if(tag.equals("BackGroundLoginTask"))
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_warning)
			.setMessage(R.string.OTP_nomobilesupport)
			.setPositiveButton(R.string.app_continue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
		}
	}
}
