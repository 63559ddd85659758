/*
 * Fetches a service gateway for the configured area: doApi wraps apicfg.areaid in a request and
 * sends it through a ServicePortalApi that is built anew on each call with a fixed portal host and
 * proxy URL, then returns that API's response unchanged.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.AcquireServiceGatewayRequest;
import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;

public class AcquireServiceGatewayHelper extends BaseHelper {
	
	public AcquireServiceGatewayHelper() {
		
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		
		AcquireServiceGatewayRequest request =  new AcquireServiceGatewayRequest(apicfg.areaid);
		ServicePortalApi spl = new ServicePortalApi("portal.storage.example", "https://proxy.storage.example/api/");
		return spl.acquireServiceGateway(request);
	}

}
