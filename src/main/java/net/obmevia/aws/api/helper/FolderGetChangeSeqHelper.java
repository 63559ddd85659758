/*
 * Asks InfoRelayApi for a folder's change sequence through folderGetChangeSeq. Unlike the other
 * InfoRelay helpers here, its GetChangeSeqRequest carries only the token and the stored folder id,
 * with no user id; each call builds a new client from apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetChangeSeqRequest;

import org.xml.sax.SAXException;

public class FolderGetChangeSeqHelper extends BaseHelper {
	private String folderId;
	
	public FolderGetChangeSeqHelper(String folderId){
		this.folderId = folderId;
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		GetChangeSeqRequest request = new GetChangeSeqRequest(apicfg.token, folderId);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.folderGetChangeSeq(request);
	}
}
