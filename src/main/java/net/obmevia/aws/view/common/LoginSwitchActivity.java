/*
 * Shows a three-page intro pager with previous, next and continue controls. When the user
 * continues past the last page or taps login, it first checks that the storage app package is
 * installed, enabled and at version code 251 or higher. If the package passes, it requests a token
 * for the first account of the storage type or opens the account chooser; if not, AWSMemo shows a
 * market dialog. Token success saves an ApiConfig, sets up content sync and binds DownloadService,
 * whose connection stores the service interface in AWSMemo, opens the home screen and finishes
 * this activity. oobeIndicate holds the current page for the navigation buttons.
 */
package net.obmevia.aws.view.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.teltario.service.accountmanager.AWSTokenManager;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.DownloadService;
import com.brireria.memo.DownloadServiceInterface;
import com.brireria.memo.R;
import com.viewpagerindicator.PageIndicator;

import net.obmevia.aws.api.ApiConfig;

public class LoginSwitchActivity extends FragmentActivity{
	private final static String TAG = "LoginSwitchActivity";
	
	private AccountManager mAccountManager;
	
	/**
	 * Request code for intents from the token manager; an OK result repeats getToken for mAccount.
	 */
	private int REQUEST_AWS = 1;
	/**
	 * Request code for the account chooser started in getAccount.
	 */
	private int REQUEST_ADDACCOUNT = 3;
	private Account mAccount = null;
	private Context ctx;
	private AWSTokenManager AWS;
	OObeFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	private ProgressDialog _mdialog;
	/**
	 * Last selected pager position, set by displayCtrlBtn; the previous, next and continue
	 * handlers compute their target page from it.
	 */
	int oobeIndicate = 0;
	SharedPreferences mPrefs;
	private boolean mDownloadBound = false;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		mAccountManager = AccountManager.get(this);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginswitch);
        mAdapter = new OObeFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (PageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Each page selection goes to displayCtrlBtn, which keeps oobeIndicate and the button
        // visibility up to date.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				displayCtrlBtn(arg0);
			}
        	
        });
        mIndicator.setCurrentItem(0);
        // Only registers the token listener; no token is requested until a button leads to
        // getAccount.
        initAWSTokenManager();
    }
	
	
	
	private void getAccount() {
	    boolean showDialogToGetAWS = false;
	    getIntent(); 
	    boolean freezeFlag = false;
	    try {
	        PackageManager pm = getPackageManager();
	        // getPackageInfo throws NameNotFoundException when the package is missing, and the
	        // catch then asks for the market dialog.
	        PackageInfo pi = pm.getPackageInfo("com.ecareme.asuswebstorage", PackageManager.GET_SIGNATURES);
	        // A disabled package sets freezeFlag, so showGoMarketDialog gets false as its second
	        // argument, while a missing or old package passes true.
	        if(!pi.applicationInfo.enabled){
	        	showDialogToGetAWS = true;
	        	freezeFlag = true;
	        }
	        else{
		        if (pi != null) {
		        	// A version code below 251 counts as too old: 250 shows the dialog, 251 goes
		        	// on to the account lookup.
		        	if (pi.versionCode < 251) {
						showDialogToGetAWS = true;
					}
		        } else {
					showDialogToGetAWS = true;
				}
	        }
	    } catch (Exception e) {
	    	showDialogToGetAWS = true;
	    }
	
	    // do show dialog
		if (!showDialogToGetAWS) {
			Account[] accounts = mAccountManager.getAccountsByType("com.teltario.account.webstorage");
			if (accounts != null && accounts.length > 0) {
				// When several accounts of the type exist, only the first is used.
				mAccount = accounts[0];
				AWS.getToken(mAccount);
			} else {
				Intent intent_aws = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.teltario.account.webstorage" }, true, getString(R.string.notecast_oobe2), "com.teltario.asusservice.aws", null, null);
				if (intent_aws != null) {
					startActivityForResult(intent_aws, REQUEST_ADDACCOUNT);
				}
			}
		}else{
			AWSMemo.showGoMarketDialog(ctx , !freezeFlag);
		}
	}
	
	private void showProcessDialog() {
		try{
			if(_mdialog == null || !_mdialog.isShowing()){
				// Cancelable with no cancel listener, so cancelling only closes the dialog and the
				// pager stays open.
				_mdialog	= ProgressDialog.show(this , getString(R.string.app_name) ,getString(R.string.dialog_conn_svr) , true , true);
			}
		}catch(Exception e){
		}
		
	}	
	
	private void stopProcessDialog(){
		if(_mdialog !=null){
			try{
				_mdialog.dismiss();
			}catch(Exception e){
			}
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
				
				ApiConfig apiConfig = new ApiConfig();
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
				// these four values must arrive as decimal integers.
				apiConfig.enableOmniApp = Integer.valueOf(enableOmniApp);
				apiConfig.spsUrl = spsUrl;
				apiConfig.enableSps = enableSps;
				apiConfig.enableCreatePublicShare = Integer.valueOf(enableCreatePublicShare);
				apiConfig.shareGroup = Integer.valueOf(shareGroup);
				apiConfig.usedquota = usedquota;
				apiConfig.isAdministrator = Integer.valueOf(isAdministrator);
				AWSMemo.saveApiCfg("0", apiConfig);
				// The sync account comes from the returned userid, not from mAccount.
				Account account = new Account(userid, "com.teltario.account.webstorage");

				ContentResolver.setIsSyncable(account, "com.brireria.memo", 1);
				 ContentResolver.setSyncAutomatically(account, "com.brireria.memo", true);
				  		  
				  Bundle b = new Bundle();
				  b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
				  b.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
				  b.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, false);
				  
				  // The poll frequency is in seconds, so sync repeats about every 150 s (2.5
				  // minutes), then one immediate sync is requested.
				  ContentResolver.addPeriodicSync(account, "com.brireria.memo", b, 150);
				ContentResolver.setSyncAutomatically(account, "com.brireria.memo", true);
				ContentResolver.requestSync(account, "com.brireria.memo", new Bundle());

				
				AWSMemo.logoutflg = false;	
				// The home screen opens only once the bind connects, in downloadConnection; the
				// progress dialog is dismissed now.
				bindDownloadService();
				stopProcessDialog();
			}

			@Override
			public void onError(int event_code) {
				if(2 == event_code){
					Log.d(TAG,"WebStorage password incorrect");
					// On code 2 the token manager is asked to update the stored credentials of
					// mAccount.
					AWS.updateCredentials(mAccount);
				}
				// The progress dialog is dismissed for every error code; the pager stays open for
				// another try.
				stopProcessDialog();
			}

			@Override
			public void onReceiveIntent(Intent intent) {
				// Launched under REQUEST_AWS so that its OK result makes onActivityResult request
				// the token again.
				startActivityForResult(intent, REQUEST_AWS);
			}
		});
		
	}

	private void displayCtrlBtn(int pos){
		oobeIndicate = pos;
		// Both buttons must exist in the current layout; if either is missing, nothing changes.
		if(((Activity)ctx).findViewById(R.id.preview_next) !=null && ((Activity)ctx).findViewById(R.id.preview_pre) !=null ){
			// With mCount 3: position 0 hides previous and shows next, 1 shows both, and 2 hides
			// next and shows previous.
			if(pos == 0){//first page 
				((Activity)ctx).findViewById(R.id.preview_pre).setVisibility(View.INVISIBLE);
				// Next shows on the first page only if there is more than one page.
				if(pos<mAdapter.mCount-1){
					((Activity)ctx).findViewById(R.id.preview_next).setVisibility(View.VISIBLE);
				}else{
					((Activity)ctx).findViewById(R.id.preview_next).setVisibility(View.INVISIBLE);
				}
				
			}else if(pos == mAdapter.mCount-1){//last page
				((Activity)ctx).findViewById(R.id.preview_next).setVisibility(View.INVISIBLE);
				((Activity)ctx).findViewById(R.id.preview_pre).setVisibility(View.VISIBLE);
			}else{//other page
				((Activity)ctx).findViewById(R.id.preview_next).setVisibility(View.VISIBLE);
				((Activity)ctx).findViewById(R.id.preview_pre).setVisibility(View.VISIBLE);
			}
		}
	}
	
	
    /**
     * Supplies one OObeFragment for each intro layout in CONTENT.
     */
    class OObeFragmentAdapter extends FragmentPagerAdapter {
    	protected int[] CONTENT = new int[]{R.layout.intro01, R.layout.intro02, R.layout.intro03};
    	
    	/**
    	 * Fixed at three when the adapter is built; only setCount changes it.
    	 */
    	private int mCount = CONTENT.length;

        public OObeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	CONTENT = new int[]{R.layout.intro01, R.layout.intro02, R.layout.intro03};
        	// The position is wrapped by the array length: if setCount raised the count to 5,
        	// position 4 maps to CONTENT[1], the second layout.
        	int id = CONTENT[position % CONTENT.length];
            // A zero resource id falls back to the first intro layout.
            if(id==0) id= R.layout.intro01;
            
            return OObeFragment.newInstance(id);
        }

        @Override
        public int getCount() {
            return mCount;
        }
        
        public void setCount(int count) {
            // Counts outside 1 to 10 are ignored: setCount(0) or setCount(11) leaves mCount as it
            // is.
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }
    }
	
	public void gotoIntro1(View v){
		// Moves one page back from oobeIndicate.
		mIndicator.setCurrentItem(oobeIndicate-1);
	}
	
	public void gotoIntro2(View v){
		// Moves one page forward from oobeIndicate.
		mIndicator.setCurrentItem(oobeIndicate+1);
	}
	
	public void continueFun(View v){
		// Advances while there are pages left; on the last page (index 2 of 3) it starts the
		// account lookup.
		if( oobeIndicate < mAdapter.getCount()-1){
			mIndicator.setCurrentItem(oobeIndicate+1);
		}else{
			getAccount();
		}
	}	
	
	public void goLoginFunction(View v){
		getAccount();
	}
	
	public void goRegFunction(View v){
		// Confirming runs goOpenAws; the cancel button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(R.string.install_aws_to_sign_up)
		.setPositiveButton(R.string.Btn_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goOpenAws();
			}
		})
		.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}

	// opens the storage app, or its sign-up page if the app is missing
	private void goOpenAws(){
		
		// If no app handles this URI, startActivity throws ActivityNotFoundException and the catch
		// opens the web sign-up page.
		Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse("brireria://aws.launch"));
		try{
			startActivity(_intent);
		}catch(ActivityNotFoundException e){
			Intent _intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cloudstore.example/navigate/reg"));
			ctx.startActivity(_intent1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if(RESULT_OK == resultCode ){
			Bundle bundle = data != null ? data.getExtras() : null;
			// Any OK result with an account name, whatever its request code, becomes mAccount;
			// otherwise REQUEST_AWS repeats getToken. A non-OK result is ignored and the pager
			// stays open.
			if(bundle != null && bundle.getString(AccountManager.KEY_ACCOUNT_NAME) != null){
				mAccount = new Account(bundle.getString(AccountManager.KEY_ACCOUNT_NAME), "com.teltario.account.webstorage");
				showProcessDialog();
				AWS.getToken(mAccount);
			}
			 
			else if(REQUEST_AWS == requestCode){
				showProcessDialog();
				AWS.getToken(mAccount);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen right away and returns false, so the superclass never gets
			// the key.
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);	
	}
	
	
	
	private void bindDownloadService(){
		
		Intent i = new Intent(this.getApplicationContext(), DownloadService.class);
		getApplicationContext().startService(i);
		// BIND_AUTO_CREATE creates the service if needed; the result decides whether onDestroy
		// unbinds.
		mDownloadBound = getApplicationContext().bindService(i, downloadConnection, Context.BIND_AUTO_CREATE);
	
	}
	
	@Override
	protected void onDestroy() {
		if(mDownloadBound){
			// Unbinds through the application context that did the binding.
			getApplicationContext().unbindService(downloadConnection);
			mDownloadBound = false;
		}
		super.onDestroy();
	}
	private ServiceConnection downloadConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName className) {}
			
        public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d("Login","bind memo service success");
			// Stored in the static AWSMemo field where other code reaches the service, then the
			// home screen opens and this activity finishes, so back does not return to the intro.
			AWSMemo.downloadInterface = DownloadServiceInterface.Stub.asInterface(service);
				AWSMemo.goHome(LoginSwitchActivity.this);
			finish();
			}
	
	};
	
	}
