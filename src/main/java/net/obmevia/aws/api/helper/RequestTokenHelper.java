/*
 * Requests a token from the service gateway host in the ApiConfig, using the user id and hashed
 * password plus optional extra fields. An aux password is included only if setAuxpassword was
 * called with a non-blank value before doApi runs.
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

public class RequestTokenHelper extends BaseHelper
{

	private String auxpassword = null;

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		RequestTokenRequest request;
		// A null or blank aux password selects the two-argument request; any other value is passed
		// as the third argument.
		if (auxpassword == null || auxpassword.trim().length() == 0)
			request = new RequestTokenRequest(apicfg.userid, apicfg.hashedPwd);
		else
			request = new RequestTokenRequest(apicfg.userid, apicfg.hashedPwd,
					auxpassword);
		// Unlike brand, orgPwd is sent whenever it is non-null, even if it is blank.
		if(apicfg.orgPwd!=null)
			request.setSymmetrypwd(apicfg.orgPwd);
		if (apicfg.brand != null && apicfg.brand.trim().length() > 0)
			request.setBrand(apicfg.brand);
		ServiceGatewayApi sgw = new ServiceGatewayApi(apicfg.ServiceGateway,
				"https://proxy.storage.example/api/");
		return (sgw.requestToken(request));
	}

	public String getAuxpassword()
	{
		return auxpassword;
	}

	public void setAuxpassword(String auxpassword)
	{
		this.auxpassword = auxpassword;
	}
}
