package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OfflineApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;

import org.xml.sax.SAXException;

/**
 * Reads a folder browse reply that FolderBrowseHelper saved at savePath, without calling the
 * server. A missing file raises an IOException.
 */
public class OfflineFolderBrowseHelper extends BaseHelper {
	private String parent;
	private int sort;
	private int sortByDesc;
	private String savePath;

	public OfflineFolderBrowseHelper(String parent, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page, String savePath){
		this.parent = parent;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
		this.savePath = savePath;
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FolderBrowseRequest request = new FolderBrowseRequest(apicfg.userid, apicfg.token, parent, sort, sortByDesc);
		OfflineApi oa = new OfflineApi(apicfg.infoRelay, "https://gateway.example/api/");
		return oa.offlineFolderBrowse(request, savePath);
	}
}
