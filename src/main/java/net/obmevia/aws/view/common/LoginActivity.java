/*
 * Signs the device's storage-service account into the app. On creation it sets up the action bar,
 * creates a token manager with a callback listener, then asks it for a token for the first account
 * of the storage account type, or opens the system account chooser when there is none. Results
 * from the chooser, and from intents the token manager hands back, return through
 * onActivityResult, which asks for the token again under a progress dialog. On token success the
 * listener saves an ApiConfig, turns on periodic and immediate content sync for the account, and
 * starts and binds DownloadService. Once the service connects, the home screen opens.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.teltario.service.accountmanager.AWSTokenManager;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.DownloadService;
import com.brireria.memo.DownloadServiceInterface;
import com.brireria.memo.R;
import com.aws.account.service.AccountServiceInterface;

import net.obmevia.aws.api.ApiConfig;

public class LoginActivity extends SherlockActivity implements TextView.OnEditorActionListener{

	private final static String TAG = "LoginDialog";
	SharedPreferences mPrefs;
	
	private String loginAcc;		// account to login
	private String orgPwd;			// plain password
	private String hashedPwd;		// hashed password
	
	private String captchaUri;
	
	private ApiConfig apiConfig; 
	
	ContextThemeWrapper ctw ;
	
	AccountServiceInterface myService;
	
	/**
	 * Request code for intents the token manager passes to onReceiveIntent; an OK result under
	 * this code repeats the token request for mAccount.
	 */
	private int REQUEST_AWS = 1;
	
	/**
	 * Request code for the account chooser, whose result carries the chosen account name under
	 * KEY_ACCOUNT_NAME.
	 */
	private int REQUEST_ADDACCOUNT = 3;
	private AccountManager mAccountManager;
	
	private Account mAccount = null;
	private int ort = 0;
	private int showFlag = 0;

	public final ImageDownloader imageDownloader = new ImageDownloader();
	
	private ProgressDialog _mdialog;
	/**
	 * True only when bindService reported success, so onDestroy unbinds a connection that actually
	 * exists.
	 */
	private boolean mDownloadBound = false;
	
	private AWSTokenManager AWS;
	
	private ImageView cpImage;
	
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initUi, because initUi ends in getAccount, which queries this
		// manager.
		mAccountManager = AccountManager.get(this);
		initUi();
	}
	
	private void initUi() {
		// Android requires window features to be requested before content is added, so this runs
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		AWSMemo.isFirstTimeToAp = false;
        setSupportProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.app_icon);
        setSupportProgressBarIndeterminateVisibility(false);
		
		
        ctx = this;
		// The listener has to be registered before getAccount, which may call AWS.getToken at once
		// and whose callbacks go to this listener.
		initAWSTokenManager();
		getAccount();
	}
		
	private void getAccount() {
		Account[] accounts = mAccountManager.getAccountsByType("com.teltario.account.webstorage");
		
		if (accounts != null && accounts.length > 0) {
			// When several accounts of the type exist, only the first is used.
			mAccount = accounts[0];
			AWS.getToken(mAccount);
		} else {//no account , user goto add account
			// The chooser is limited to the storage account type and always prompts; the pick
			// comes back to onActivityResult under REQUEST_ADDACCOUNT.
			Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.teltario.account.webstorage"}, true , getString(R.string.notecast_oobe2), "com.teltario.asusservice.aws", null, null);
			if (intent != null) {
				startActivityForResult(intent, REQUEST_ADDACCOUNT);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A non-OK result closes the screen for either request code, for example when the user
		// backs out of the account chooser.
		if(RESULT_OK == resultCode ){
			Bundle bundle = data != null ? data.getExtras() : null;
			// The account name from the chooser's extras replaces mAccount; a REQUEST_AWS result
			// instead reuses the mAccount already set.
			if(bundle != null && REQUEST_ADDACCOUNT == requestCode){
				
				mAccount = new Account(bundle.getString(AccountManager.KEY_ACCOUNT_NAME), "com.teltario.account.webstorage");
				
				showProcessDialog();
				AWS.getToken(mAccount);
			}
			 
			else if(REQUEST_AWS == requestCode){
				showProcessDialog();
				AWS.getToken(mAccount);
			}
		}else{
			finish();
		}
	}

	private void initAWSTokenManager(){
		
		AWS = new AWSTokenManager(this);
		
		AWS.setOnCallBackListener(new AWSTokenManager.OnAuthCBListener() {
			
			@Override
			public void onGetTokenSuccess(String userid
										, String token
										, String infoRelay
										, String webRelay
										, String SearchServer
										, String packageDisplay
										, String capacity
										, String expireDate
										, String ServiceGateway
										, String MySyncFolderId
										, String navigat
										, String startOnUrl
										, String enableOmniApp
										, String spsUrl
										, String enableSps
										, String enableCreatePublicShare
										, String shareGroup
										, String usedquota
										, String isAdministrator) {
				
				apiConfig = new ApiConfig();
				apiConfig.userid = userid;
				apiConfig.token = token;
				apiConfig.infoRelay = infoRelay;
				apiConfig.webRelay = webRelay;
				apiConfig.searchServer = SearchServer;
				apiConfig.packageDisplay = packageDisplay;
				apiConfig.capacity = capacity;
				apiConfig.expireDate = expireDate;
				apiConfig.ServiceGateway = ServiceGateway;
				apiConfig.MySyncFolderId = MySyncFolderId;
				apiConfig.navigat = navigat;
				apiConfig.startOnUrl = startOnUrl;
				// Integer.valueOf throws NumberFormatException on null or non-numeric text, so
				// these four callback values must arrive as decimal integers.
				apiConfig.enableOmniApp = Integer.valueOf(enableOmniApp);
				apiConfig.spsUrl = spsUrl;
				apiConfig.enableSps = enableSps;
				apiConfig.enableCreatePublicShare = Integer.valueOf(enableCreatePublicShare);
				apiConfig.shareGroup = Integer.valueOf(shareGroup);
				apiConfig.usedquota = usedquota;
				apiConfig.isAdministrator = Integer.valueOf(isAdministrator);
				AWSMemo.saveApiCfg("0", apiConfig);
				// The sync account is rebuilt from the returned userid, not taken from mAccount,
				// with the same account type.
				Account account = new Account(userid, "com.teltario.account.webstorage");
				
				ContentResolver.setIsSyncable(account, "com.brireria.memo", 1);
				ContentResolver.setSyncAutomatically(account, "com.brireria.memo", true);
				 		  
				Bundle b = new Bundle();
				b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
				b.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
				b.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, false);		 
				// The poll frequency is in seconds, so sync repeats about every 150 s (2.5
				// minutes); all three extras flags are false.
				ContentResolver.addPeriodicSync(account, "com.brireria.memo", b, 150);

				ContentResolver.requestSync(account, "com.brireria.memo", new Bundle());
				
				AWSMemo.logoutflg = false;
					// Leads through getMemoFolder to bindDownloadService; the home screen opens
					// later, in downloadConnection.onServiceConnected, while the dialog is
					// dismissed right away.
					bindMemoService();
					stopProcessDialog();
				
			}

			@Override
			public void onError(int event_code) {
				// A rejected password (code 2) sends the user to update the account's credentials;
				// any other code closes this screen.
				if(2 == event_code){
					Log.d(TAG,"WebStorage password incorrect");
					AWS.updateCredentials(mAccount);
				}else{
					stopProcessDialog();
					finish();
				}
			}

			@Override
			public void onReceiveIntent(Intent intent) {
				// Launched under REQUEST_AWS so that its OK result makes onActivityResult request
				// the token again.
				startActivityForResult(intent,REQUEST_AWS);
			}
		});
		
	}
	
	private void showProcessDialog() {
		try{
			// Shows a dialog only when none is visible, so repeated calls do not stack dialogs.
			if(_mdialog == null || !_mdialog.isShowing()){
				// Indeterminate and cancelable; cancelling finishes the activity. Any exception
				// from show is ignored and login goes on without a dialog.
				_mdialog	= ProgressDialog.show(this , getString(R.string.app_name) ,getString(R.string.dialog_conn_svr) , true , true,
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
			}
		}catch(Exception e){
		}
		
	}	
	
	private void stopProcessDialog(){
		// The null check covers the first getToken from getAccount, which runs without a dialog.
		if(_mdialog !=null){
			try{
				_mdialog.dismiss();
			}catch(Exception e){
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(mDownloadBound){
			// Unbinds through the application context, which did the binding; the service was also
			// started with startService, so it stays up after the unbind.
			getApplicationContext().unbindService(downloadConnection);
			mDownloadBound = false;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause: Cloud Info Saved to AWSPrefs");		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes to backFunction and returns false, so super.onKeyDown never sees it.
			backFunction(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);	
	}    	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			loginFunction(v);
			break;
		}
		// Returns true for every action id, so each editor action counts as handled, not only GO.
		return true;
	}    	

	public void backFunction(View v){
		// The login switch screen is shown instead of closing only when the showRegisterSwitch
		// resource is true and AWSMemo marks first use.
		if(ctx.getResources().getBoolean(R.bool.showRegisterSwitch) && AWSMemo.isFirstTimeToUse){
			AWSMemo.goLoginSwitch(ctx);
		}else{
			finish();
		}

	}

	public void loginFunction(View v) {
		
	}  	

	private void doLogin(String uid, String orgPwd, String hashedPwd, String captcha, String otp, Intent intent) {
		
	}    	     

	public void otpHelperFunction(View v){
		
	}

	public void goReg(View v){
		
	}

	public void forgetAccountFunction(View v) {
		
	}

	public void forgetPwdClick(View v) {
		String forgetPwdUrl = "https://service.cloudstore.example/m/fgtpswd/";
		Uri url = Uri.parse(forgetPwdUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW,url);
		// Opens the password-reset page in whatever activity handles ACTION_VIEW for the URL.
		startActivity(intent);
	}
	
	private void bindMemoService(){
		getMemoFolder();
	}
	
	private ServiceConnection downloadConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName className) {}
			
        public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("Login","bind memo service success");
			// Other code reaches the service through the static AWSMemo.downloadInterface, so it
			// is set before the home screen opens.
			AWSMemo.downloadInterface = DownloadServiceInterface.Stub.asInterface(service);
				AWSMemo.goHome(LoginActivity.this);
			
			}
	
	};
	
	private void bindDownloadService(){
		
		Intent i = new Intent(this.getApplicationContext(), DownloadService.class);
		getApplicationContext().startService(i);
		// BIND_AUTO_CREATE creates the service if needed; the result decides whether onDestroy
		// unbinds.
		mDownloadBound = getApplicationContext().bindService(i, downloadConnection, Context.BIND_AUTO_CREATE);
	
	}

	private void getMemoFolder(){
			bindDownloadService();
		}
}
