package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetShareCodeRequest;

import org.xml.sax.SAXException;

/**
 * Asks for the share link of one entry; entrytype "0" is a folder, "1" a file.
 */
public class GetShareCodeHelper extends BaseHelper {
	private String entrytype;
	private String entryid;
	private boolean isGroupAware;

	public GetShareCodeHelper(String entrytype, String entryid, boolean isGroupAware){
		this.entrytype = entrytype;
		this.entryid = entryid;
		this.isGroupAware = isGroupAware;
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		GetShareCodeRequest request = new GetShareCodeRequest(apicfg.userid, apicfg.token, entrytype, entryid, isGroupAware);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.getShareCode(request);
	}
}
