/*
 * Sends an advanced share-code request for one file or folder entry to the info relay host in the
 * ApiConfig, naming the user ids to share with. The constructor stores ten values. doApi puts the
 * config's token and user id in front of them, keeping the constructor's argument order.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeRequest;

import org.xml.sax.SAXException;

public class SetAdvancedSharecodeHelper extends BaseHelper
{
	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected String password;
	protected String validityDuration;
	protected boolean isGroupWare;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	protected ArrayList<String> shareForUserId;
	protected long folderQuota;

	public SetAdvancedSharecodeHelper(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
			boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare,
			ArrayList<String> shareForUserId, long folderQuota)
	{
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		// The user id list is kept by reference, so changes the caller makes to it before doApi
		// runs become part of the request.
		this.shareForUserId = shareForUserId;
		this.folderQuota = folderQuota;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		// The clear flags go before password and validityDuration here, matching the constructor's
		// order rather than the field order.
		SetAdvancedShareCodeRequest request = new SetAdvancedShareCodeRequest(apicfg.token, apicfg.userid, isFolder, entryId,
				clearShare, clearPassword, clearValidityDuration, password, validityDuration, isGroupWare, shareForUserId,
				folderQuota);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://proxy.storage.example/api/");
		return ir.setAdvancedSharecode(request);
	}
}
