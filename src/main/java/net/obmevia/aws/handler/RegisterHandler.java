package net.obmevia.aws.handler;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ResendRegistrationEmailHelper;
import android.content.Context;

public class RegisterHandler {

	public enum Status {
		OK, Err
	}

	/**
	 * Asks the portal to send the registration email again; OK only for status 0.
	 */
	public static Status doResendRegistrationEmail(Context ctx, String email, String hashpwd) {
		try {
			if (new ResendRegistrationEmailHelper(email, hashpwd).process(new ApiConfig()).getStatus() == 0)
				return Status.OK;
		} catch (APIException e) {
		}
		return Status.Err;
	}

}
