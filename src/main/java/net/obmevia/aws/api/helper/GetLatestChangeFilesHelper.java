package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;

import org.xml.sax.SAXException;

/**
 * Fetches the latest changed files under targetroot; the first save path, if any, keeps the raw
 * reply for OfflineGetLatestChangeFilesHelper.
 */
public class GetLatestChangeFilesHelper extends BaseHelper {
	private int top;
	private String targetroot;
	private int sortdirection;
	private String xmlSavePath = null;

	public GetLatestChangeFilesHelper(int top, String targetroot, int sortdirection, String... xmlSavePath){
		this.top = top;
		this.targetroot = targetroot;
		this.sortdirection = sortdirection;
		if(xmlSavePath != null && xmlSavePath.length > 0){
			this.xmlSavePath = xmlSavePath[0];
		}
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		GetLatestChangeFilesRequest request = new GetLatestChangeFilesRequest(apicfg.userid, apicfg.token, top, targetroot, sortdirection);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.getLatestChangeFiles(request, xmlSavePath);
	}
}
