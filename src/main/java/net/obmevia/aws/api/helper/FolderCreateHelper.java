/*
 * Creates a folder under a given parent. The constructor stores the parent, display value, attr
 * string and group-aware flag. doApi passes these, with the config's user id and token, in a
 * FolderCreateRequest to InfoRelayApi.folderCreate and returns its ApiResponse; each call builds a
 * fresh client from apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderCreateRequest;

import org.xml.sax.SAXException;

public class FolderCreateHelper extends BaseHelper {
	private String parent;
	private String display;
	private String attr;
	private boolean isGroupAware;
	
	public FolderCreateHelper(String parent, String display, String attr, boolean isGroupAware){
		this.parent = parent;
		this.display = display;
		this.attr = attr;
		this.isGroupAware = isGroupAware;
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FolderCreateRequest request = new FolderCreateRequest(apicfg.userid, apicfg.token, parent, display, attr, isGroupAware);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.folderCreate(request);
	}
}
