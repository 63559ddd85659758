/*
 * Moves a file to a new parent. The constructor stores the file id and target parent, and doApi
 * combines them with the user id and token from the ApiConfig into a FileMoveRequest. It sends
 * that through a new InfoRelayApi built from apicfg.infoRelay and returns the response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FileMoveRequest;

import org.xml.sax.SAXException;

public class FileMoveHelper extends BaseHelper {
	private String fileid;
	private String parent;

	public FileMoveHelper(String fileid, String parent){
		this.fileid = fileid;
		this.parent = parent;
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FileMoveRequest request = new FileMoveRequest(apicfg.userid, apicfg.token, fileid, parent);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.fileMove(request);
	}
}
