/*
 * Fetches account information from the service gateway. doApi sends apicfg.userid and
 * apicfg.hashedPwd in a GetAccountInfoRequest through a ServiceGatewayApi built from
 * apicfg.ServiceGateway. The class holds no fields, so the result depends only on the config
 * passed in.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAccountInfoRequest;

import org.xml.sax.SAXException;

public class GetAccountInfoHelper extends BaseHelper {
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		GetAccountInfoRequest request = new GetAccountInfoRequest(apicfg.userid, apicfg.hashedPwd);
		ServiceGatewayApi sgw = new ServiceGatewayApi(apicfg.ServiceGateway, "https://gateway.example/api/");
		return sgw.getAccountInfo(request);
	}
}
