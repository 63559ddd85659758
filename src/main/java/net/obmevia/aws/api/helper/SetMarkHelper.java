/*
 * Sets a mark on one file or folder through the info relay host in the ApiConfig, authorised by
 * the config's token.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetMarkRequest;

import org.xml.sax.SAXException;

public class SetMarkHelper extends BaseHelper
{
	private boolean isFolder = false;
	private String fid;
	private String star;

	/**
	 * The mark argument is stored in the field named star and sent unchanged as the request's last
	 * argument.
	 */
	public SetMarkHelper(String fid, boolean isFolder, String mark)
	{
		this.fid = fid;
		this.isFolder = isFolder;
		this.star = mark;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		// Only the token identifies the caller; the user id is not sent.
		SetMarkRequest request = new SetMarkRequest(apicfg.token, fid, isFolder, star);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://proxy.storage.example/api/");
		return ir.setMark(request);
	}
}
