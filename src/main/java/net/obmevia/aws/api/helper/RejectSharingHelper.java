/*
 * Asks the info relay host named in the ApiConfig to reject the sharing of one entry. The entry is
 * identified by the id given at construction, and the call is authorised by the config's token.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RejectSharingRequest;

import org.xml.sax.SAXException;

public class RejectSharingHelper extends BaseHelper
{
	private String entryid;

	public RejectSharingHelper(String entryid) {
		this.entryid = entryid;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		// Only the token identifies the caller here; the user id is not sent.
		RejectSharingRequest request = new RejectSharingRequest(apicfg.token, entryid);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://proxy.storage.example/api/");
		return ir.rejectSharing(request);
	}
}
