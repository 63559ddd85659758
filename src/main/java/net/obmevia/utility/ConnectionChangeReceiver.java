/*
 * Reacts to connectivity broadcasts: when an active network is connected and available and config
 * "0" has a non-blank user ID, it calls AWSMemo.startUpload; otherwise it cancels sync for that
 * user's account and clears AWSMemo.isUploading. Any network type counts, not only Wi-Fi.
 */
package net.obmevia.utility;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brireria.memo.AWSMemo;

import net.obmevia.aws.api.ApiConfig;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		final NetworkInfo network=connManager.getActiveNetworkInfo();
		final boolean wifiConnected = (network != null)
			            && network.isConnected()
			            && network.isAvailable();
		try {
			if ( wifiConnected ){
				ApiConfig apicfg = AWSMemo.getApiCfg("0");
				if(apicfg != null && apicfg.userid!= null && apicfg.userid.trim().length() > 0  ){
					AWSMemo.startUpload();
				}
			} else {
				// An exception here, such as from a null config, is swallowed below and leaves
				// isUploading unchanged.
				ContentResolver.cancelSync(new Account(AWSMemo.getApiCfg("0").userid, "com.teltario.account.webstorage"), "com.brireria.memo");
				AWSMemo.isUploading = false;
			}                        	                
		} catch (Exception e) {} 
    }
   

}
