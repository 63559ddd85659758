package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.GetAccountInfoRequest;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;
import net.obmevia.aws.api.entity.GetSharedTokenResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.sax.GetAccountInfo;
import net.obmevia.aws.api.sax.GetSharedToken;
import net.obmevia.aws.api.sax.RequestToken;

import org.xml.sax.SAXException;

/**
 * Calls on the service gateway: tokens and account info.
 */
public class ServiceGatewayApi extends BaseApi {

	public ServiceGatewayApi(String Url, String proxy) {
		super(Url, proxy);
	}

	public RequestTokenResponse acquireToken(RequestTokenRequest request) throws IOException, SAXException {
		return (RequestTokenResponse) super.getResponse("/member/acquiretoken", request.toXml(),
				new RequestToken());
	}

	public RequestTokenResponse requestToken(RequestTokenRequest request) throws IOException, SAXException {
		return (RequestTokenResponse) super.getResponse("/member/requesttoken", request.toXml(),
				new RequestToken());
	}

	public GetSharedTokenResponse getSharedToken(GetSharedTokenRequest request) throws IOException, SAXException {
		return (GetSharedTokenResponse) super.getResponse("/member/sharedtoken", request.toXml(),
				new GetSharedToken());
	}

	public GetAccountInfoResponse getAccountInfo(GetAccountInfoRequest request) throws IOException, SAXException {
		return (GetAccountInfoResponse) super.getResponse("/member/accountinfo", request.toXml(),
				new GetAccountInfo());
	}
}
