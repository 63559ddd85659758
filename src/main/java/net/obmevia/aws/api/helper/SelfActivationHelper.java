/*
 * Builds a self-activation request and sends it to the service portal. The request carries the
 * client type and version, the device brand and model from android.os.Build, and identifiers from
 * ApiCookies. The ApiConfig argument is not used.
 */
package net.obmevia.aws.api.helper;

import android.os.Build;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SelfActivationRequest;

import org.xml.sax.SAXException;

public class SelfActivationHelper extends BaseHelper
{
	/**
	 * Rows of three strings. doApi reads only the second row: it compares that row's first column
	 * with the device brand and, on a match, sends its third column in place of Build.PRODUCT.
	 */
	private static final String activateManufacture[][] = {
		{"asus", "ep90", "asusep90test" },
		{"garmin-asus", "ASUSMobileHardCode001", "ASUSMobileHardCode001" }
	};
	
	private String language;
	
	public SelfActivationHelper(String language)
	{
		this.language = language;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		SelfActivationRequest request = null;
		// The match ignores case and surrounding spaces in Build.BRAND. On a match the MAC address
		// fills both identifier positions; otherwise the uuid is sent with the MAC address.
		if(Build.BRAND != null && Build.BRAND.toString().trim().toLowerCase().equals(activateManufacture[1][0].toLowerCase())){
			request = new SelfActivationRequest
					(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, 
							Build.BRAND, activateManufacture[1][2], Build.MODEL, 
							ApiCookies.macaddr, ApiCookies.macaddr);
		} else {
			request = new SelfActivationRequest
					(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, 
							Build.BRAND, Build.PRODUCT, Build.MODEL, 
							ApiCookies.uuid, ApiCookies.macaddr);
		}
		ServicePortalApi spl = new ServicePortalApi
				("portal.storage.example", "https://proxy.storage.example/api/");
		return (spl.selfActivation(request));
	}
}
