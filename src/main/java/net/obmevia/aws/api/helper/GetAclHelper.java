/*
 * Reads the access-control list of a file or folder. It reuses the isFolder and entryid values set
 * through the GetAdvancedSharecodeHelper constructor and adds a clientset string. doApi sends
 * these to InfoRelayApi.getAcl, using a client built from apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAclRequest;

import org.xml.sax.SAXException;

public class GetAclHelper extends GetAdvancedSharecodeHelper {
	private String clientset;
	
	public GetAclHelper(boolean isFolder, String entryid, String clientset){
		super(isFolder, entryid);
		this.clientset = clientset;
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		// The token comes before the user id here, the reverse of the order used by the other
		// request constructors in these helpers.
		GetAclRequest request = new GetAclRequest(
				apicfg.token, apicfg.userid, isFolder, entryid, clientset);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.getAcl(request);
	}
}
