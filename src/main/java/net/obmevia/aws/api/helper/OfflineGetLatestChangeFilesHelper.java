/*
 * Builds a latest-change-files request from the values given at construction plus the user id and
 * token from the ApiConfig. It sends the request through an OfflineApi aimed at the config's info
 * relay host and returns that call's response. The XML save path is passed along with the request.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OfflineApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;

import org.xml.sax.SAXException;

public class OfflineGetLatestChangeFilesHelper extends BaseHelper
{

	String xmlSavePath = null;
	int top;
	String targetroot;
	int sortdirection;

	public OfflineGetLatestChangeFilesHelper(int top, String targetroot,
			int sortdirection, String xmlSavePath)
	{
		this.top = top;
		this.targetroot = targetroot;
		this.sortdirection = sortdirection;
		this.xmlSavePath = xmlSavePath;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		GetLatestChangeFilesRequest request = new GetLatestChangeFilesRequest(
				apicfg.userid, apicfg.token, top, targetroot, sortdirection);
		// A new OfflineApi is built on every call, and the helper holds no client between calls.
		OfflineApi oa = new OfflineApi(apicfg.infoRelay,
				"https://proxy.storage.example/api/");
		return oa.getOfflineLatestChangeFiles(request, xmlSavePath);
	}
}
