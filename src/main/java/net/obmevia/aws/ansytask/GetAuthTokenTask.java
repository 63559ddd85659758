/*
 * Fetches the account's auth token in the background, splits it into service settings, fills an
 * ApiConfig with them and stores that config under key "0" through AWSMemo. doInBackground returns
 * 0 on success and 2 on any caught failure. onPostExecute calls the onGetToken hook only for 0, so
 * subclasses override onGetToken to receive the filled config and get no call on failure.
 */
package net.obmevia.aws.ansytask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brireria.memo.AWSMemo;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;

public class GetAuthTokenTask extends AsyncTask<Void, Integer, Integer>{

	AsyncTask task = this;
	
	Context ctx;
	
	Account account;
	
	Bundle extras;
	
	ApiConfig apicfg;
	
	public GetAuthTokenTask(Context ctx,Account account,Bundle extras,ApiConfig apicfg)
	{
		this.ctx = ctx;
		task = this;
		this.account = account;
		this.extras = extras;
		this.apicfg = apicfg;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		
		publishProgress(0);
		try {

			// blockingGetAuthToken blocks, so it has to run here in doInBackground, off the UI
			// thread; passing true asks AccountManager to post a notification rather than return a
			// token when the user must sign in again.
			AccountManager am = AccountManager.get(ctx.getApplicationContext());
	        
	        // The token string carries the account's service settings separated by "@@"
	        String[] tokens = am.blockingGetAuthToken(account,"com.teltario.asusservice.aws",true).split("@@");
	        
	        
	        // With no config given, a fresh one is made; otherwise the caller's object is filled
	        // in place, so the caller sees the new values as well.
	        if(this.apicfg == null) apicfg = new ApiConfig();
			
			// The split must yield at least 18 parts; parts 11, 14, 15 and 17 are parsed as
			// integers, and any part past 17 is ignored.
			apicfg.userid = account.name;
			apicfg.token = tokens[0];
			apicfg.infoRelay = tokens[1];
			apicfg.webRelay = tokens[2];
			apicfg.searchServer = tokens[3];
			apicfg.packageDisplay = tokens[4];
			apicfg.capacity = tokens[5];
			apicfg.expireDate = tokens[6];
			apicfg.ServiceGateway = tokens[7];
			apicfg.MySyncFolderId = tokens[8];
			apicfg.navigat = tokens[9];
			apicfg.startOnUrl = tokens[10];
			apicfg.enableOmniApp = Integer.valueOf(tokens[11]);
			apicfg.spsUrl = tokens[12];
			apicfg.enableSps = tokens[13];
			apicfg.enableCreatePublicShare = Integer.valueOf(tokens[14]);
			apicfg.shareGroup = Integer.valueOf(tokens[15]);
			apicfg.usedquota = tokens[16];
			apicfg.isAdministrator= Integer.valueOf(tokens[17]);

			// Key "0" is the slot that GetShareCodeTask reads back with getApiCfg("0").
			AWSMemo.saveApiCfg("0",apicfg);
			FsInfo fi = new FsInfo();
			fi.id = String.valueOf(AWSMemo.getMemoFolder());
			fi.isbackup = "0";
			fi.isReadOnly  = false;
		} 
		catch (OperationCanceledException e) {
			e.printStackTrace();
			rtn = 2;
		} 
		catch (AuthenticatorException e) {
			e.printStackTrace();
			rtn = 2;
		} 
		catch (IOException e) {
			e.printStackTrace();
			rtn = 2;
		}
		catch (RuntimeException e) {
			// Null token, too few "@@" parts or a non-numeric field
			e.printStackTrace();
			rtn = 2;
		}
		
		return rtn;
		
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		publishProgress(100);
		
		// Only the success code reaches onGetToken; code 2 ends here with no callback.
		if(result == 0)
		{
			onGetToken(apicfg);
		}
		else if(result == 2)
		{
			
		}
	}
	
	protected void onGetToken(ApiConfig apicfg)
	{
		
	}

}
