/*
 * Asks the info relay to compare a password against a folder or file, taking the user id and token
 * from the config and the target and password from the constructor.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ComparePasswordRequest;

import org.xml.sax.SAXException;

public class ComparePasswordHelper extends BaseHelper {
	private String token;
	private String userid;
	private boolean isfolder = true;
	private long ffid = -999;
	private String passwd;
	
	public ComparePasswordHelper(String token,String userid,boolean isfolder,long ffid,String passwd){
		this.token = token;
		this.userid = userid;
		this.isfolder = isfolder;
		this.ffid = ffid;
		this.passwd = passwd;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// ffid is turned into text with String.valueOf, so 42 becomes "42". The -999 default never
		// reaches this line, because the only constructor always sets ffid.
		ComparePasswordRequest req = new ComparePasswordRequest(apicfg.userid, apicfg.token, isfolder, String.valueOf(ffid), passwd);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://proxy.storage.example/api/");
		return ir.comparePassword(req);
	}

}
