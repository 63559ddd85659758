/*
 * Asks the service portal for a service gateway, sending the user id and hashed password from the
 * ApiConfig and returning the portal's response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;

import org.xml.sax.SAXException;

public class RequestServiceGatewayHelper extends BaseHelper
{
	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		
		RequestServiceGatewayRequest request = new RequestServiceGatewayRequest
			(apicfg.userid, apicfg.hashedPwd);
		// Domain and brand are each set only when non-null and not blank after trimming, so a
		// value of only spaces counts as absent. The trim is used only for the check, and the
		// original untrimmed value is what gets sent.
		if (apicfg.domain != null && apicfg.domain.trim().length() > 0)
			request.setDomain(apicfg.domain);
		if (apicfg.brand != null && apicfg.brand.trim().length() > 0)
			request.setBrand(apicfg.brand);
		ServicePortalApi spl = new ServicePortalApi(
				"portal.storage.example", "https://proxy.storage.example/api/");
		return (spl.requestServiceGateway(request));
	}
}
