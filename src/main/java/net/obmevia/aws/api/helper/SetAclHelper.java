/*
 * Sends a set-ACL request for one file or folder entry to the info relay host in the ApiConfig.
 * The constructor only stores its thirteen arguments. doApi puts the config's token and user id in
 * front of them and passes everything in one request, and the helper itself checks none of the
 * values.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAclRequest;

import org.xml.sax.SAXException;

public class SetAclHelper extends BaseHelper
{
	/**
	 * These fields are protected, so subclasses can read or change them before doApi builds the
	 * request.
	 */
	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected String password;
	protected String validityDuration;
	protected boolean isGroupWare;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	protected ArrayList<Acl> acls;
	protected int nonMemberPrivilege;
	protected long folderQuota;
	protected int releaseQuotaLimit;
	protected String clientset;

	/**
	 * The parameter order differs from the field order: the three clear flags come before password
	 * and validityDuration. doApi passes the values to SetAclRequest in this constructor order, so
	 * any change must keep both lists in step.
	 */
	public SetAclHelper(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
			boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare, ArrayList<Acl> acls,
			int nonMemberPrivilege, long folderQuota, int releaseQuotaLimit, String clientset)
	{
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		this.folderQuota = folderQuota;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
		// The list is kept by reference, so changes the caller makes to it before doApi runs
		// become part of the request.
		this.acls = acls;
		this.nonMemberPrivilege = nonMemberPrivilege;
		this.releaseQuotaLimit = releaseQuotaLimit;
		this.clientset = clientset;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		SetAclRequest request = new SetAclRequest(apicfg.token, apicfg.userid, isFolder, entryId,
				clearShare, clearPassword, clearValidityDuration, password, validityDuration, isGroupWare, acls, nonMemberPrivilege,
				folderQuota, releaseQuotaLimit, clientset);
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://proxy.storage.example/api/");
		return ir.setAcl(request);
	}
}
