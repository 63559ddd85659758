/*
 * Checks a password through the info relay: doApi builds a request from the config's user id and
 * token plus the suri given at construction, and returns the relay's response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.CheckPasswordRequest;

import org.xml.sax.SAXException;

public class CheckPasswordHelper extends BaseHelper {

	private String token;
	private String userid;
	private String suri;
	
	public CheckPasswordHelper(String token, String userid, String suri){
		this.token = token;
		this.userid = userid;
		this.suri = suri;
	}
	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException {
		// The user id and token come from apicfg, not from this object's fields; only suri is
		// taken from the constructor.
		CheckPasswordRequest req = new CheckPasswordRequest(apicfg.userid,apicfg.token,suri);

		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://proxy.storage.example/api/");
		return ir.checkPassword(req);
	}

}
