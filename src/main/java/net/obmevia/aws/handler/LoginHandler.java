/*
 * Handles account login against the remote API and keeps the results in the shared ApiConfig
 * objects held by AWSMemo. A login first makes sure the config has a service gateway, then
 * requests a token. Each step reports its outcome as an AAAStatus instead of throwing: the request
 * methods catch the helper exceptions and translate them into status constants. A successful token
 * call fills the config's token and relay hosts and saves the config back to AWSMemo under key "0"
 * or the config's own area id. The default account can also be stored through AccInfoHelper, and
 * doBackgroundLogin later reads it back from there.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.util.Log;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.AcquireServiceGatewayHelper;
import net.obmevia.aws.api.helper.AcquireTokenHelper;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetSharedTokenHelper;
import net.obmevia.aws.api.helper.RequestServiceGatewayHelper;
import net.obmevia.aws.sqlite.entity.AccInfo;
import net.obmevia.aws.sqlite.helper.AccInfoHelper;
import net.obmevia.utility.MD5;

public class LoginHandler {
	private static final String TAG = "LoginHelper";

	/**
	 * Result codes for every login step; each constant has a fixed number. Its exceptionMsg and
	 * captchaUri fields are set on the constant itself, so every holder of the same constant sees
	 * the value most recently written by any call.
	 */
	public enum AAAStatus {
		OK(0), NG(1), Err(2), FREEZE(3), SHOW_OTP(4), OTP_LOCK(5), GO_CAPTCHA(6), OTP_NG(7), WAIT_FOR_EMAIL_COMFIRM(8);

		private String captchaUri;
		public String exceptionMsg;

		// key_id為自定義屬性
		private final int key_id;

		// 建構式
		private AAAStatus(int id) {
			key_id = id;
		}

		// 拿取key_id
		public int getInt() {
			return key_id;
		}

		/**
		 * Reverse of getInt: maps 0 to 8 back to their constants, and any other number, such as -1
		 * or 9, falls to Err.
		 */
		public static AAAStatus getType(int id) {
			AAAStatus type = null;
			switch (id) {
			case 0:
				type = OK;
				break;
			case 1:
				type = NG;
				break;
			case 2:
				type = Err;
				break;
			case 3:
				type = FREEZE;
				break;
			case 4:
				type = SHOW_OTP;
				break;
			case 5:
				type = OTP_LOCK;
				break;
			case 6:
				type = GO_CAPTCHA;
				break;
			case 7:
				type = OTP_NG;
				break;
			case 8:
				type = WAIT_FOR_EMAIL_COMFIRM;
				break;
			default:
				type = Err;
				break;
			}
			return type;
		}

		public String getCaptchaUri() {
			return captchaUri;
		}

		public void setCaptchaUri(String captchaUri) {
			this.captchaUri = captchaUri;
		}

		/**
		 * Decimal text of the fixed number, e.g. "4" for SHOW_OTP.
		 */
		public String getString() {
			return String.valueOf(key_id);

		}
	}

	/**
	 * Restores the stored default account into the "0" config and, when online and that config has
	 * no token yet, fetches one. The result is only OK or NG: a stored account gives OK even
	 * offline, an Err from the token request is treated as OK, and any other non-OK status, such
	 * as SHOW_OTP, becomes NG. The config is saved back only on OK.
	 */
	public static AAAStatus doBackgroundLogin(Context ctx) {

		AAAStatus rtn = AAAStatus.NG;
		ApiConfig apicfg = AWSMemo.getApiCfg("0");
		AccInfo ai = AccInfoHelper.getAccInfo(ctx);
		if (ai != null && ai.uid != null && ai.pwd != null && ai.uid.length() > 0 && ai.pwd.length() > 0) {
			Log.d("Login", "backGroundLogin by " + ai.uid);
			apicfg.userid = ai.uid;
			// The stored password is already a hash, so it is only trimmed and lower-cased here,
			// not passed through MD5 again.
			apicfg.hashedPwd = ai.pwd.trim().toLowerCase();
			apicfg.ServiceGateway = ai.sgw;
			rtn = AAAStatus.OK;
		}

		// Skips the network call when the config already has a token, so repeated calls reuse it.
		if (AWSMemo.haveInternet() && (ai != null && ai.uid != null && ai.pwd != null && ai.uid.length() > 0
				&& ai.pwd.length() > 0 && (apicfg.token == null || apicfg.token.length() == 0))) {

			Log.d("Login", "startBackGroundLogin");
			rtn = requestToken(apicfg);
			Log.d("Login", "successBackGroundLogin");

			// a communication error still keeps the stored account usable
			if (rtn == AAAStatus.Err)
				rtn = AAAStatus.OK;
		} else if (rtn != AAAStatus.OK) {
			// No usable stored account, so there is nothing to log in with.
			Log.d("Login", "backGroundLogin no acc");
			rtn = AAAStatus.NG;
		}

		if (rtn == AAAStatus.OK) {
			AWSMemo.saveApiCfg("0", apicfg);
		} else
			rtn = AAAStatus.NG;

		return rtn;

	}

	/**
	 * Logs in with a typed or already-hashed password and an optional one-time code in
	 * otpsmspwd[0]. A blank uid, or no password at all, returns NG without touching anything.
	 * Otherwise it resolves the service gateway if needed, requests a token, saves the config
	 * under "0" and, when savetodb is set, stores the account. NG, GO_CAPTCHA and OTP_LOCK remove
	 * the stored account; Err, SHOW_OTP and the rest keep it.
	 */
	public static AAAStatus doLogin(Context ctx, String uid, String pwd, String hashedPwd, boolean savetodb,
			ApiConfig apicfg, String... otpsmspwd) {
		AAAStatus rtn = AAAStatus.NG;
		if (uid == null)
			uid = "";
		if (pwd == null)
			pwd = "";
		uid = uid.trim();
		pwd = pwd.trim();
		if (uid.length() > 0 && (pwd.trim().length() > 0 || hashedPwd.trim().length() > 0)) {
			apicfg.userid = uid;
			if (pwd != null && pwd.trim().length() > 0) {
				apicfg.orgPwd = pwd.trim();
				// A plain password wins over hashedPwd: it is trimmed and lower-cased before
				// hashing, so "Secret " and "secret" give the same hash, while orgPwd keeps the
				// trimmed original.
				apicfg.hashedPwd = MD5.encode(pwd.trim().toLowerCase());
			} else {
				apicfg.orgPwd = null;
				apicfg.hashedPwd = hashedPwd;
			}
			// A gateway of one character or fewer counts as missing.
			if (apicfg.ServiceGateway == null || apicfg.ServiceGateway.trim().length() <= 1) {

				// The gateway is fetched only when the user can't enter one and no fixed gateway
				// is set in resources; otherwise this step passes as OK and apicfg.ServiceGateway
				// is left as it is.
				if (!ctx.getResources().getBoolean(R.bool.showSGinput)
						&& ctx.getResources().getString(R.string.staticServiceGateway).trim().length() <= 1)
					rtn = requestServiceGateway(apicfg);
				else
					rtn = AAAStatus.OK;
			} else {
				rtn = AAAStatus.OK;
			}
			if (rtn == AAAStatus.OK) {
				// Only a non-blank first code is sent; a blank one logs in as if none was given.
				if (otpsmspwd != null && otpsmspwd.length > 0 && otpsmspwd[0] != null
						&& otpsmspwd[0].trim().length() > 0) {
					rtn = requestToken(apicfg, otpsmspwd[0]);
				} else {
					rtn = requestToken(apicfg);
				}
				if (rtn == AAAStatus.OK) {
					// Saved before the database step, so the in-memory config holds the new token
					// even when savetodb is false.
					AWSMemo.saveApiCfg("0", apicfg);
					if (savetodb) {
						rtn = saveToDB(ctx, apicfg);
					}
				}

			}
			// Only NG, GO_CAPTCHA and OTP_LOCK clear the stored account; SHOW_OTP and
			// WAIT_FOR_EMAIL_COMFIRM keep it.
			switch (rtn) {
			case OK:
				Log.d(TAG, "Login OK!!");
				break;
			case NG:
				Log.w(TAG, "Login NG!!");
				clearDbAndMem(ctx);
				break;
			case Err:
				Log.w(TAG, "Login ERR!!");
				break;
			case GO_CAPTCHA:
				clearDbAndMem(ctx);
				break;
			case OTP_LOCK:
				clearDbAndMem(ctx);
				break;
			default:
				break;

			}
		}

		return rtn;
	}


	/**
	 * Prepares the config of a non-empty areaid: it fills a missing gateway, then fetches a shared
	 * token, stopping at the first non-OK status. A null config or blank areaid returns NG with no
	 * call.
	 */
	public static AAAStatus doGetShareToken(ApiConfig apiCfg) {
		AAAStatus rtn = AAAStatus.NG;
		if (apiCfg != null && apiCfg.areaid != null && apiCfg.areaid.trim().length() > 0) {
			rtn = acquireServiceGateway(apiCfg);
			if (rtn == AAAStatus.OK) {
				rtn = acquireSharedToken(apiCfg);
				if (rtn == AAAStatus.OK) {
					AWSMemo.getApiCfg(apiCfg.areaid);
				}
			}

			switch (rtn) {
			case OK:
				Log.d(TAG, "Login OK!!");
				break;
			case NG:
				Log.w(TAG, "Login NG!!");

				break;
			case Err:
				Log.w(TAG, "Login ERR!!");
				break;
			default:
				break;

			}
		}

		return rtn;
	}

	/**
	 * Calls the shared-token API with apicfg, copies the token and relay hosts into it, then saves
	 * it under its area key. Unlike requestToken, no package information is read.
	 */
	public static AAAStatus acquireSharedToken(ApiConfig apicfg) {
		BaseHelper apihelper = new GetSharedTokenHelper();

		AAAStatus rtn = AAAStatus.NG;

		// Catch clauses are tried top to bottom, so the first listed type an exception matches
		// decides the status. Transport and parsing failures map to Err, captcha, OTP and email
		// states to their own constants, and the remaining API failures to NG.
		try {
			GetSharedTokenResponse response = (GetSharedTokenResponse) apihelper.process(apicfg);
			apicfg.token = response.getToken();
			apicfg.infoRelay = response.getInforelay();
			apicfg.webRelay = response.getWebrelay();
			apicfg.searchServer = response.getSearchserver();
			apicfg.mediaRelay = response.getMediarelay();
			apicfg.jobRelay = response.getJobRelay();

			// the default area is stored under "0", any other area under its own id
			if (apicfg.areaid == null || apicfg.areaid.equals("0") || apicfg.areaid.trim().length() <= 0) {

				AWSMemo.saveApiCfg("0", apicfg);
			} else {
				AWSMemo.saveApiCfg(apicfg.areaid, apicfg);
			}

			rtn = AAAStatus.OK;

		} catch (HttpException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			rtn = AAAStatus.GO_CAPTCHA;
			rtn.exceptionMsg = e.getMessage();
			// The URI to show comes from the exception and is carried on the GO_CAPTCHA constant.
			rtn.setCaptchaUri(e.captchaUri);
		} catch (OTPAuthException e) {
			rtn = AAAStatus.SHOW_OTP;
			rtn.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			rtn = AAAStatus.OTP_LOCK;
			rtn.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			rtn.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (Throwable e) {
			// any other failure is reported as an error
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		}

		return rtn;
	}

	/**
	 * Fetches a gateway only when the config has none; a config that already has one returns OK
	 * with no network call. Its failures map to the same statuses as the token requests.
	 */
	private static AAAStatus acquireServiceGateway(ApiConfig apicfg) {
		AAAStatus rtn = AAAStatus.NG;

		BaseHelper apihelper = new AcquireServiceGatewayHelper();
		try {
			if (apicfg == null || apicfg.ServiceGateway == null || apicfg.ServiceGateway.trim().length() == 0) {

				AcquireServiceGatewayResponse response = (AcquireServiceGatewayResponse) apihelper.process(apicfg);
				apicfg.ServiceGateway = response.getServicegateway();
				
			}

			rtn = AAAStatus.OK;

		} catch (HttpException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			rtn.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			rtn = AAAStatus.GO_CAPTCHA;
			rtn.exceptionMsg = e.getMessage();
			rtn.setCaptchaUri(e.captchaUri);
		} catch (OTPAuthException e) {
			rtn = AAAStatus.SHOW_OTP;
			rtn.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			rtn = AAAStatus.OTP_LOCK;
			rtn.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (Throwable e) {
			// any other failure is reported as an error
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		}

		return rtn;
	}

	/**
	 * Removes only the stored account through AccInfoHelper; the configs held in AWSMemo keep
	 * their token and password fields.
	 */
	private static void clearDbAndMem(Context ctx) {
		AccInfoHelper.removeAccInfo(ctx);

	}

	/**
	 * For the default area, the stored account is replaced by removing it before inserting the
	 * current user, hash, gateway and original password. Other areas only save the config under
	 * their own id. Returns OK on every path.
	 */
	private static AAAStatus saveToDB(Context ctx, ApiConfig apicfg) {
		if (apicfg.areaid == null || apicfg.areaid.equals("0") || apicfg.areaid.trim().length() <= 0) {
			AccInfoHelper.removeAccInfo(ctx);
			AccInfoHelper.insertAccInfo(ctx,
					new AccInfo(apicfg.userid, apicfg.hashedPwd, apicfg.ServiceGateway, apicfg.orgPwd));

			AWSMemo.saveApiCfg("0", apicfg);

		} else {

			AWSMemo.saveApiCfg(apicfg.areaid, apicfg);

		}
		return AAAStatus.OK;

	}

	/**
	 * Requests a token for apicfg's user and hashed password, with an optional one-time code. It
	 * fills the token, relay hosts, package display, capacity, expiry and navigation from the
	 * response, then saves the config under its area key.
	 */
	public static AAAStatus requestToken(ApiConfig apicfg, String... otpPwd) {
		AcquireTokenHelper apihelper = new AcquireTokenHelper();
		// The one-time code is sent only outside the private cloud and only when it is non-blank
		// after trimming.
		if (!AWSMemo.isPrivateCloud&&otpPwd != null && otpPwd.length > 0 && otpPwd[0] != null && otpPwd[0].trim().length() > 0)
			apihelper.setAuxpassword(otpPwd[0].trim());

		AAAStatus rtn = AAAStatus.NG;

		try {
			RequestTokenResponse response = (RequestTokenResponse) apihelper.process(apicfg);
			apicfg.token = response.getToken();
			apicfg.infoRelay = response.getInforelay();
			apicfg.webRelay = response.getWebrelay();
			apicfg.searchServer = response.getSearchserver();
			apicfg.mediaRelay = response.getMediarelay();
			apicfg.jobRelay = response.getJobRelay();
			// If getPackageinfo() returns null, the NullPointerException is caught by the
			// Throwable branch below and the call reports Err.
			apicfg.packageDisplay = response.getPackageinfo().getDisplay();
			apicfg.capacity = response.getPackageinfo().getCapacity();
			apicfg.expireDate = response.getPackageinfo().getExpire();
			apicfg.navigat = response.getNavigate();
			if (apicfg.areaid == null || apicfg.areaid.equals("0") || apicfg.areaid.trim().length() <= 0) {

				AWSMemo.saveApiCfg("0", apicfg);

			} else {
				AWSMemo.saveApiCfg(apicfg.areaid, apicfg);

			}

			rtn = AAAStatus.OK;
		} catch (HttpException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			rtn = AAAStatus.GO_CAPTCHA;
			rtn.exceptionMsg = e.getMessage();
			rtn.setCaptchaUri(e.captchaUri);
		} catch (OTPAuthException e) {
			rtn = AAAStatus.SHOW_OTP;
			rtn.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			rtn = AAAStatus.OTP_LOCK;
			rtn.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			rtn = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			rtn.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			rtn = AAAStatus.NG;
			rtn.exceptionMsg = e.getMessage();
		} catch (Throwable e) {
			// any other failure is reported as an error
			rtn = AAAStatus.Err;
			rtn.exceptionMsg = e.getMessage();
		}

		return rtn;
	}

	/**
	 * Asks the API for the gateway to use. With a domain set and a non-blank domain gateway in the
	 * response, that gateway and its area name are taken. Otherwise, if the config still has no
	 * gateway, the generic gateway is used. If neither branch applies, the result stays NG.
	 */
	private static AAAStatus requestServiceGateway(ApiConfig apicfg) {
		BaseHelper apihelper = new RequestServiceGatewayHelper();

		AAAStatus aaaStatus = AAAStatus.NG;

		// A blank AWSMemo.domain is set to null on both sides, so the request is made without a
		// domain.
		if (AWSMemo.domain == null || AWSMemo.domain.trim().length() <= 0) {
			AWSMemo.domain = null;
			apicfg.domain = null;
		} else {
			apicfg.domain = AWSMemo.domain;
		}
		try {

			RequestServiceGatewayResponse response = (RequestServiceGatewayResponse) apihelper.process(apicfg);
			if (apicfg.domain != null && response.getWesservicegateway() != null
					&& response.getWesservicegateway().trim().length() > 0) {
				apicfg.ServiceGateway = response.getWesservicegateway();
				apicfg.areaName = response.getWesareaname();
				aaaStatus = AAAStatus.OK;
			}
			// Example: domain "corp" with an empty domain gateway skips the first branch, and this
			// fallback supplies the generic gateway.
			if (apicfg.ServiceGateway == null || apicfg.ServiceGateway.trim().length() == 0) {
				apicfg.ServiceGateway = response.getServicegateway();
				aaaStatus = AAAStatus.OK;
			}
		} catch (HttpException e) {
			aaaStatus = AAAStatus.Err;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (SaxException e) {
			aaaStatus = AAAStatus.Err;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (NotConfirmEmailException e) {
			aaaStatus = AAAStatus.WAIT_FOR_EMAIL_COMFIRM;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (CaptchaException e) {
			aaaStatus = AAAStatus.GO_CAPTCHA;
			aaaStatus.exceptionMsg = e.getMessage();
			aaaStatus.setCaptchaUri(e.captchaUri);
		} catch (OTPAuthException e) {
			aaaStatus = AAAStatus.SHOW_OTP;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (OTPLockException e) {
			aaaStatus = AAAStatus.OTP_LOCK;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (AAAException e) {
			aaaStatus = AAAStatus.NG;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (UrlException e) {
			aaaStatus = AAAStatus.NG;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (APIException e) {
			aaaStatus = AAAStatus.NG;
			aaaStatus.exceptionMsg = e.getMessage();
		} catch (Throwable e) {
			// any other failure is reported as an error
			aaaStatus = AAAStatus.Err;
			aaaStatus.exceptionMsg = e.getMessage();
		}
		return aaaStatus;
	}

	/**
	 * Removes the stored account only; the flag returned is false on every path.
	 */
	public static boolean doLogout(Context ctx) {
		boolean rtn = false;

		AccInfoHelper.removeAccInfo(ctx);

		return rtn;
	}

	/**
	 * Works on the "0" config from AWSMemo: when online and that config has no token, it requests
	 * one. Otherwise it returns OK with no call, including when offline.
	 */
	public static AAAStatus validateApiCfg(ApiConfig apicfg) {
		ApiConfig cfg = AWSMemo.getApiCfg("0");
		return AWSMemo.haveInternet() && (cfg.token == null
				|| cfg.token.length() == 0) ? requestToken(cfg) : AAAStatus.OK;
	}

}
