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
 * Fetches the latest uploaded files under targetroot.
 */
public class GetLatestUploadsHelper extends BaseHelper {
	private int top;
	private String targetroot;
	private int sortdirection;

	public GetLatestUploadsHelper(int top, String targetroot, int sortdirection){
		this.top = top;
		this.targetroot = targetroot;
		this.sortdirection = sortdirection;
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		GetLatestChangeFilesRequest request = new GetLatestChangeFilesRequest(apicfg.userid, apicfg.token, top, targetroot, sortdirection);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.getLatestUploads(request);
	}
}
