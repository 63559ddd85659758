/*
 * Turns LoginHandler outcomes into APIStatus codes. One path logs in with the given credentials
 * and the other runs a background login. On OK both paths save the api config under key "0" and
 * return SUCCESS. Err gives CONNECTION_FAIL, while NG and FREEZE both give LOGIN_FAIL, so callers
 * can't tell a frozen account from a bad password.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.memo.AWSMemo;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.status.APIStatus;
import net.obmevia.aws.handler.LoginHandler;

public class LoginModel {

	private static final String TAG = "LoginMoedl";

	private Context ctx;
	private SharedPreferences mPrefs;

	private String uid;
	private String pwd;
	private LoginHandler.AAAStatus loginas;
	
	private ApiConfig apicfg;
	
	public LoginModel(Context ctx, ApiConfig apicfg) {
		this.mPrefs = ctx.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
		this.apicfg = apicfg;
		this.ctx = ctx;
	}

	public int login(String uid, String pwd, String hashedPwd) {
		int loginStatus = APIStatus.LOGIN_FAIL;

		this.uid = uid;
		this.pwd = pwd;
		// hashedPwd and the true flag are handed to doLogin as they are; the outcome is kept in
		// the loginas field.
		loginas = LoginHandler.doLogin(ctx, uid, pwd, hashedPwd, true, apicfg);

		switch (loginas) {
		case OK:
			Log.d(TAG, "Login OK");	
			AWSMemo.saveApiCfg("0", apicfg);
			loginStatus = APIStatus.SUCCESS;
			break;

		case NG:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;

		case Err:
			loginStatus = APIStatus.CONNECTION_FAIL;
			break;

		case FREEZE:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;
		}
		return loginStatus;
	}
	
	public int validateLogin(){
		int loginStatus = APIStatus.LOGIN_FAIL;
		
		// Only the context is passed, and on OK the method saves the apicfg given to the
		// constructor.
		loginas = LoginHandler.doBackgroundLogin(ctx);

		switch (loginas) {
		case OK:
			Log.d(TAG, "Login OK");	
			AWSMemo.saveApiCfg("0", apicfg);
			loginStatus = APIStatus.SUCCESS;
			break;

		case NG:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;

		case Err:
			loginStatus = APIStatus.CONNECTION_FAIL;
			break;

		case FREEZE:
			loginStatus = APIStatus.LOGIN_FAIL;
			break;
		}
		
		return loginStatus;
	}

}
