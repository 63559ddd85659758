/*
 * Removes a folder. doApi wraps the config's user id and token with the stored folder id and
 * group-aware flag in a FolderRemoveRequest, and returns the response from
 * InfoRelayApi.folderRemove. Each call creates the client anew from apicfg.infoRelay and a fixed
 * gateway base address.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderRemoveRequest;

import org.xml.sax.SAXException;

public class FolderRemoveHelper extends BaseHelper {
	private String folderid;
	private boolean isGroupAware;
	
	public FolderRemoveHelper(String folderid, boolean isGroupAware){
		this.folderid = folderid;
		this.isGroupAware = isGroupAware;
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FolderRemoveRequest request = new FolderRemoveRequest(apicfg.userid, apicfg.token, folderid, isGroupAware);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.folderRemove(request);
	}
}
