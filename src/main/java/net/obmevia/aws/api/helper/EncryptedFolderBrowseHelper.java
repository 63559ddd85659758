/*
 * Lists an encrypted folder's contents through the info relay: the parent and sort settings go
 * into a FolderBrowseRequest along with the config's user id and token, while the encrypted
 * password is passed alongside the request.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;

import org.xml.sax.SAXException;

public class EncryptedFolderBrowseHelper extends BaseHelper {
	
	private String parent = null;
	private String encryptedPwd = null;
	private int sort = 1;
	private int sortByDesc = 0;
	
	/**
	 * The only constructor overwrites every field, so the defaults of sort 1 and sortByDesc 0 hold
	 * only until it runs.
	 */
	public EncryptedFolderBrowseHelper(String parent, String encryptedPwd, int sort, int sortByDesc){
		this.parent = parent;
		this.encryptedPwd = encryptedPwd;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
	}


	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		FolderBrowseRequest req = new FolderBrowseRequest(apicfg.userid,apicfg.token,parent,sort,sortByDesc);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://proxy.storage.example/api/");
		return ir.encryptedFolderBrowse(req,encryptedPwd);
	}

}
