/*
 * Asks AccountManager for a token of type TOKEN_TYPE_AWS, or for credential updates, and passes
 * the answer to one registered listener. getToken, refreshToken and updateCredentials all share
 * one callback. The callback splits a returned token on "@@" into fields, forwards an intent or
 * error code unchanged, and maps thrown exceptions to AccountManager error codes. The last token
 * it receives is kept so that refreshToken can invalidate it before asking again. The listener
 * should be set before a request completes; otherwise results are dropped, and some of them are
 * logged.
 */
package com.teltario.service.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class AWSTokenManager implements ConstantValue{

	protected String mToken;
	protected String mInfoRelay;
	protected String mWebRelay;
	protected String mPackageDisplay;
	protected String mSearchServer;
	protected String mServiceGateway;
	protected String mCapacity;
	protected String mExpireDate;

	private AccountManager mAccountManager;
	private Context mContext;
	private String TAG = "AWSTokenManager";
	private String token = null;	
	
	public AWSTokenManager(Context context) {
		mContext = context;
		mAccountManager = AccountManager.get(mContext);		
	}
	
	/**
	 * Because every request passes a null handler, AccountManager runs this callback on the main
	 * thread.
	 */
	AccountManagerCallback callback = new AccountManagerCallback<Bundle>() {
		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			Log.d(TAG, "callback");
			try {
				// The future is already complete here, so getResult returns at once or throws one
				// of the exceptions caught below.
				Bundle bundle = future.getResult();
				if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
					// got token
					String account = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
					token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					
					if (token != null) {
						// The token must split into at least 18 fields; with "a@@b@@…@@r", "a"
						// goes out as token and "b" as infoRelay. Extra fields are ignored, and
						// String.split drops trailing empty fields.
						String[] tokenInfo = token.split("@@");
						if (mOnAuthCBListener != null) {
							// The account name is passed as userid, and the fields follow the
							// parameter order of onGetTokenSuccess.
							mOnAuthCBListener.onGetTokenSuccess(account, tokenInfo[0], tokenInfo[1], tokenInfo[2],
									tokenInfo[3], tokenInfo[4], tokenInfo[5], tokenInfo[6], tokenInfo[7], tokenInfo[8],
									tokenInfo[9], tokenInfo[10], tokenInfo[11], tokenInfo[12], tokenInfo[13], tokenInfo[14],
									tokenInfo[15], tokenInfo[16], tokenInfo[17]);
						} else {
							Log.e(TAG, "AccountManagerCallback.run(), mOnAuthCBListener is null");
						}
					} else {
						Log.e(TAG, "AccountManagerCallback.run(), token is null");
					}
				} else if (bundle.containsKey(AccountManager.KEY_INTENT)) {				
					// An intent here means user interaction is needed; the listener has to start
					// it.
					Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
					if (intent != null && mOnAuthCBListener != null) {
						mOnAuthCBListener.onReceiveIntent(intent);
					} 
					Log.i(TAG, "AccountManagerCallback.run() ...has Intent: " + intent);
				}  else if (bundle.containsKey(AccountManager.KEY_ERROR_CODE)) { 
					int errorCode = bundle.getInt(AccountManager.KEY_ERROR_CODE);
					if (mOnAuthCBListener != null) {
						mOnAuthCBListener.onError(errorCode);
					} 
				}	
			} catch (OperationCanceledException e) {
				// Each failure is turned into the matching AccountManager error code, so listeners
				// only handle onError.
				e.printStackTrace();
				if (mOnAuthCBListener != null) {
					mOnAuthCBListener.onError(AccountManager.ERROR_CODE_CANCELED);
				}
			} catch (AuthenticatorException e) {
				e.printStackTrace();
				if (mOnAuthCBListener != null) {
					mOnAuthCBListener.onError(AccountManager.ERROR_CODE_INVALID_RESPONSE);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mOnAuthCBListener != null) {
					mOnAuthCBListener.onError(AccountManager.ERROR_CODE_NETWORK_ERROR);
				}
			}
		}
	};
	
	/**
	 * Send request to get ASUS account token.
	 * @param account
	 */
	public void getToken(Account account) {
		// notifyAuthFailure is false, so a failure needing user input comes back as KEY_INTENT
		// instead of a notification.
		mAccountManager.getAuthToken(account, TOKEN_TYPE_AWS, null, false, callback, null);
	}
	
	/**
	 * Send request to refresh ASUS account token.
	 * @param account
	 */
	public void refreshToken(Account account) {
		mAccountManager.invalidateAuthToken(account.type, token);
		// Cleared so the invalidated value is not kept; the callback stores the new one.
		token = null;
		mAccountManager.getAuthToken(account, TOKEN_TYPE_AWS, null, false, callback, null);
	}
	
	/**
	 * Send request to update ASUS account credentials.
	 * @param account
	 */
	public void updateCredentials(Account account){
		// With no activity passed, any credential prompt comes back to the callback as KEY_INTENT.
		mAccountManager.updateCredentials(account, TOKEN_TYPE_AWS, null, null, callback, null);
	}
	
	/**
	 * Listen the result of get/ refresh ASUS account token.
	 * @param listener
	 */
	public void setOnCallBackListener(OnAuthCBListener listener) {
		mOnAuthCBListener = listener;
	}
	
	/**
	 * Receives exactly one of the three outcomes for each request that reaches the callback.
	 */
	public interface OnAuthCBListener {
		public void onGetTokenSuccess(String userid, String token, String infoRelay, String webRelay,
				String searchServer, String packageDisplay, String capacity, String expireDate,
				 String serviceGateway, String mySyncFolderId, String navigat,
				 String startOnUrl, String enableOmniApp, String spsUrl, String enableSps,
				 String enableCreatePublicShare, String shareGroup, String usedquota, String isAdministrator);
		public void onReceiveIntent(Intent intent);
		public void onError(int errorCode);
	}
	
	private OnAuthCBListener mOnAuthCBListener = null;	
}
