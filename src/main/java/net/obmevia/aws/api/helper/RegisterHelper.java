/*
 * Sends a registration request to the service portal and returns the portal's response. The
 * request combines the user id and hashed password from the ApiConfig with the email and language
 * given at construction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RegisterRequest;

import org.xml.sax.SAXException;

public class RegisterHelper extends BaseHelper
{
	private String email, language;
	public RegisterHelper(String email, String language) {
		this.email = email;
		this.language = language;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		RegisterRequest request = new RegisterRequest(apicfg.userid, apicfg.hashedPwd, 
				email, language);
		// The portal host and proxy URL are fixed here rather than read from the ApiConfig.
		ServicePortalApi spl = new ServicePortalApi(
				"portal.storage.example", "https://proxy.storage.example/api/");
		return spl.register(request);
	}
}
