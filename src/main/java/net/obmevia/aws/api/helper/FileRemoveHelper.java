/*
 * Removes a file. doApi builds a FileRemoveRequest from the config's user id and token plus the
 * stored file id and group-aware flag, then returns the InfoRelayApi response. Each doApi call
 * creates a new InfoRelayApi client from apicfg.infoRelay and a fixed gateway base address.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileRemoveRequest;

import org.xml.sax.SAXException;

public class FileRemoveHelper extends BaseHelper {
	private String fileid;
	private boolean isGroupAware;
	
	public FileRemoveHelper(String fileid, boolean isGroupAware){
		this.fileid = fileid;
		this.isGroupAware = isGroupAware;
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FileRemoveRequest request = new FileRemoveRequest(apicfg.userid, apicfg.token, fileid, isGroupAware);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.fileRemove(request);
	}
}
