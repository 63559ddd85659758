package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FindPropfindRequest;

import org.xml.sax.SAXException;

/**
 * Looks up the child named name of the given type ("system.folder" or "system.file") under parent.
 */
public class FindPropfindHelper extends BaseHelper {
	private String parent;
	private String name;
	private String type;

	public FindPropfindHelper(String parent, String name, String type){
		this.parent = parent;
		this.name = name;
		this.type = type;
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FindPropfindRequest request = new FindPropfindRequest(apicfg.userid, apicfg.token, parent, name, type);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.findPropfind(request);
	}
}
