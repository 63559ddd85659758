/*
 * Asks the service portal to resend the registration email and returns the portal's response. The
 * request holds only the email and hashed password given at construction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;

import org.xml.sax.SAXException;

public class ResendRegistrationEmailHelper extends BaseHelper
{
	private String email, hashpwd;

	public ResendRegistrationEmailHelper(String email, String hashpwd) {
		this.email = email;
		this.hashpwd = hashpwd;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		ResendRegistrationEmailRequest request = new ResendRegistrationEmailRequest(
				email, hashpwd);
		// The ApiConfig is not read at all here; the portal host and proxy URL are fixed.
		ServicePortalApi spl = new ServicePortalApi(
				"portal.storage.example", "https://proxy.storage.example/api/");
		return spl.resendRegistrationEmail(request);
	}
}
