/*
 * Asks the service portal to turn a share code into its compact form, sending the config's token
 * with the share code given at construction.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ToCompactFormRequest;

import org.xml.sax.SAXException;

public class ToCompactFormHelper extends BaseHelper {
	private String sharecode;
	public ToCompactFormHelper(String sharecode) {
		this.sharecode = sharecode;
	}
	
	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		ToCompactFormRequest request = new ToCompactFormRequest(apicfg.token, sharecode);
		// The portal host is fixed here, while the info relay helpers take their host from the
		// ApiConfig.
		ServicePortalApi sp = new ServicePortalApi("portal.storage.example", "https://proxy.storage.example/api/");
		return sp.toCompactForm(request);
	}
}
