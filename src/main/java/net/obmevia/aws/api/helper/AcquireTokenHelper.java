/*
 * Requests an access token from the service gateway named in the config, building the request from
 * the configured user id and hashed password and adding the optional fields only when they are
 * present.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;

import org.xml.sax.SAXException;

public class AcquireTokenHelper extends BaseHelper {
	
	/**
	 * The extra password is used only when it is non-blank, so a value of "  " falls back to the
	 * two-argument request.
	 */
	private String auxpassword = null;

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		RequestTokenRequest req = null;
		if(auxpassword!=null && auxpassword.trim().length()!=0)
			req = new RequestTokenRequest(apicfg.userid,apicfg.hashedPwd, auxpassword);
		else
			req = new RequestTokenRequest(apicfg.userid,apicfg.hashedPwd);
		
		if(apicfg.orgPwd!=null){
			req.setSymmetrypwd(apicfg.orgPwd);
		}
		
		// The brand is sent only when it is non-blank after trimming, while orgPwd above is sent
		// whenever it is non-null.
		if(apicfg.brand!=null && apicfg.brand.trim().length()>0){
			req.setBrand(apicfg.brand);
		}
		
		ServiceGatewayApi sgw = new ServiceGatewayApi(apicfg.ServiceGateway,"https://proxy.storage.example/api/");
		return sgw.acquireToken(req);
	}

	public String getAuxpassword() {
		return auxpassword;
	}

	public void setAuxpassword(String auxpassword) {
		this.auxpassword = auxpassword;
	}

}
