// Stand-in of the companion sign-in app, for tests and the start command under Robolectric. The
// real app is not rebuilt: this plays its part in the host by adding the system account of its
// type and handing out that account's auth token (the 18 "@@" fields the app splits) for a user
// signed in on the cloud stand-in.
package host.standin;

import java.util.Properties;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import cloud.standin.CloudServer;

import com.teltario.service.accountmanager.ConstantValue;

public final class SignInStandIn {

	/** Signs userid in on the cloud stand-in and adds the system account with its token. */
	public static Account addAccount(Context context, String userid, String password) throws Exception {
		CloudServer.ensureRunning();
		Properties p = CloudServer.account(userid, password);
		String[] fields = { p.getProperty("token"), p.getProperty("infoRelay"), p.getProperty("webRelay"),
				p.getProperty("searchServer"), p.getProperty("packagedisplay"), p.getProperty("capacity"),
				p.getProperty("expire"), p.getProperty("ServiceGateway"), p.getProperty("mysync"),
				p.getProperty("navigat"), "", "0", "", "0", "1", "0", "0", "0" };
		Account account = new Account(userid, ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE);
		AccountManager manager = AccountManager.get(context);
		manager.addAccountExplicitly(account, password, null);
		manager.setAuthToken(account, ConstantValue.TOKEN_TYPE_AWS, String.join("@@", fields));
		return account;
	}
}
