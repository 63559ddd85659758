package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.AAAFreezeException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.CIDCountException;
import net.obmevia.aws.api.exception.CaptchaException;
import net.obmevia.aws.api.exception.ClientSetNotExistException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.ExceedRetryCountException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.InsertValueErrorException;
import net.obmevia.aws.api.exception.NoMoreWSSpaceException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.exception.OTPAuthException;
import net.obmevia.aws.api.exception.OTPCidException;
import net.obmevia.aws.api.exception.OTPLockException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.TokenOutOfTimeException;
import net.obmevia.aws.api.exception.UnknowErrorException;

import org.xml.sax.SAXException;

/**
 * Runs one call and turns failures into APIExceptions. Statuses callers read from the reply
 * (0, 214 and those without an exception) come back in the reply; the others are thrown.
 */
public abstract class BaseHelper {

	private static final String TAG = "BaseHelper";

	protected abstract ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException;

	public ApiResponse process(ApiConfig apicfg) throws APIException {
		ApiResponse response;
		try {
			response = doApi(apicfg);
		} catch (IOException e) {
			throw new HttpException(TAG + " " + e);
		} catch (SAXException e) {
			throw new SaxException(TAG + " " + e);
		}
		if (response == null)
			return null;
		switch (response.getStatus()) {
		case 2:
			throw new AAAException(TAG);
		case 30:
			throw new ExceedRetryCountException(TAG);
		case 60:
			APIException e = new APIException(TAG);
			e.status = 60;
			throw e;
		case 218:
			throw new BackupPCNotExistException(TAG);
		case 219:
			throw new EntryNotExistException(TAG);
		case 224:
			throw new NoMoreWSSpaceException(TAG);
		case 225:
			throw new InsertValueErrorException(TAG);
		case 226:
			throw new AAAFreezeException(TAG);
		case 234:
			throw new RegisterException(TAG);
		case 244:
			throw new ClientSetNotExistException(TAG);
		case 245:
			throw new NoPriorityException(TAG);
		case 252:
			throw new NotConfirmEmailException(TAG);
		case 403:
			throw new TokenOutOfTimeException(TAG);
		case 504:
			throw new OTPAuthException(TAG);
		case 505:
			throw new OTPLockException(TAG);
		case 506:
			throw new CIDCountException(TAG);
		case 507:
			throw new OTPCidException(TAG);
		case 508:
			throw new CaptchaException(TAG, null);
		case 999:
			throw new UnknowErrorException(TAG);
		default:
			return response;
		}
	}

}
