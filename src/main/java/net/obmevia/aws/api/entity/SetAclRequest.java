/*
 * Builds a setacl request that changes the sharing settings of one entry. The constructor takes
 * every value and stamps scrip with the current time in milliseconds. toXml always writes the
 * identifying fields and flags. Each optional element is written only when its value passes a
 * check: the clear flags must be true, the strings non-null, the two int settings other than -1,
 * and the quota above zero.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class SetAclRequest extends ApiResponse {
	protected String token;
	protected String userId;
	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	protected boolean isGroupWare;
	/**
	 * Current time in milliseconds as text, set once by the constructor and sent as the scrip
	 * element unless replaced through setScrip.
	 */
	protected String scrip;
	protected long folderQuota;
	protected String password;
	protected String validityDuration;
	/**
	 * Each Acl supplies a shareForUserid and a privilege. They are written in list order, one acl
	 * element per entry.
	 */
	private ArrayList<Acl> acls;
	/**
	 * A value of -1 means no nonmemberprivilege element is written. The element is also left out
	 * whenever isGroupWare is false.
	 */
	private int nonMemberPrivilege;
	private String clientset;
	/**
	 * A value of -1 means no releasequotalimit element is written; any other value, including 0,
	 * is sent.
	 */
	private int releaseQuotaLimit;

	/**
	 * Stores the acls list reference as passed, so changes the caller makes to that list later
	 * still show up in toXml output.
	 */
	public SetAclRequest(String token, String userId, boolean isFolder,
			String entryId, boolean clearShare, boolean clearPassword,
			boolean clearValidityDuration, String password,
			String validityDuration, boolean isGroupWare, ArrayList<Acl> acls, 
			int nonMemberPrivilege, long folderQuota, int releaseQuotaLimit, String clientset) {
		scrip = String.valueOf(System.currentTimeMillis());
		this.token = token;
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		this.acls = acls;
		this.folderQuota = folderQuota;
		this.userId = userId;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
		this.nonMemberPrivilege = nonMemberPrivilege;
		this.clientset = clientset;
		this.releaseQuotaLimit = releaseQuotaLimit;
	}

	public String getValidityDuration() {
		return validityDuration;
	}

	public void setValidityDuration(String validityDuration) {
		this.validityDuration = validityDuration;
	}

	public long getFolderQuota() {
		return folderQuota;
	}

	public void setFolderQuota(long folderQuota) {
		this.folderQuota = folderQuota;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getScrip() {
		return scrip;
	}

	public void setScrip(String scrip) {
		this.scrip = scrip;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isGroupWare() {
		return isGroupWare;
	}

	public void setGroupWare(boolean isGroupWare) {
		this.isGroupWare = isGroupWare;
	}

	public boolean isClearShare() {
		return clearShare;
	}

	public void setClearShare(boolean clearShare) {
		this.clearShare = clearShare;
	}

	public boolean isClearPassword() {
		return clearPassword;
	}

	public void setClearPassword(boolean clearPassword) {
		this.clearPassword = clearPassword;
	}

	public boolean isClearValidityDuration() {
		return clearValidityDuration;
	}

	public void setClearValidityDuration(boolean clearValidityDuration) {
		this.clearValidityDuration = clearValidityDuration;
	}

	public String toXml() {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter sw = new StringWriter();

		try {

			ser.setOutput(sw);
			ser.startDocument("UTF-8", true);
			ser.startTag("", "setacl");

			ser.startTag("", "token");
			ser.text(token);
			ser.endTag("", "token");

			ser.startTag("", "scrip");
			ser.text(scrip);
			ser.endTag("", "scrip");

			ser.startTag("", "userid");
			ser.text(userId);
			ser.endTag("", "userid");

			ser.startTag("", "isfolder");
			ser.text(isFolder ? "1" : "0");
			ser.endTag("", "isfolder");

			ser.startTag("", "entryid");
			ser.text(entryId);
			ser.endTag("", "entryid");

			ser.startTag("", "clearshare");
			ser.text(clearShare ? "1" : "0");
			ser.endTag("", "clearshare");

			// The two clear flags are sent only when true, as "1". A false flag leaves the element
			// out instead of sending "0", unlike clearshare just above.
			if (clearPassword) {
				ser.startTag("", "clearpassword");
				ser.text("1");
				ser.endTag("", "clearpassword");
			}

			if (clearValidityDuration) {
				ser.startTag("", "clearvalidityduration");
				ser.text("1");
				ser.endTag("", "clearvalidityduration");
			}
			
			// Example: releaseQuotaLimit 0 writes a releasequotalimit element containing "0",
			// while -1 writes none.
			if(releaseQuotaLimit != -1){
				ser.startTag("", "releasequotalimit");
				ser.text(Integer.toString(releaseQuotaLimit));
				ser.endTag("", "releasequotalimit");
			}

			// A null password or a null validity duration leaves that element out entirely.
			if (password != null) {
				ser.startTag("", "password");
				ser.text(password);
				ser.endTag("", "password");
			}

			if (validityDuration != null) {
				ser.startTag("", "validityduration");
				ser.text(validityDuration);
				ser.endTag("", "validityduration");
			}

			ser.startTag("", "isgroupaware");
			ser.text(isGroupWare ? "1" : "0");
			ser.endTag("", "isgroupaware");

			// A null or empty list writes no acl elements. Otherwise each entry becomes an acl
			// element holding shareforuserid, then privilege.
			if (acls != null && !acls.isEmpty()) {
				for (int i = 0; i < acls.size(); i++) {
					ser.startTag("", "acl");
					{

						ser.startTag("", "shareforuserid");
						ser.text(acls.get(i).shareForUserid);
						ser.endTag("", "shareforuserid");
						ser.startTag("", "privilege");
						ser.text(acls.get(i).privilege);
						ser.endTag("", "privilege");

					}
					ser.endTag("", "acl");
				}
			}
			
			// Example: isGroupWare true with nonMemberPrivilege 2 writes "2". With isGroupWare
			// false, nothing is written whatever the privilege is.
			if(isGroupWare && nonMemberPrivilege != -1){
				ser.startTag("", "nonmemberprivilege");
				ser.text(Integer.toString(nonMemberPrivilege));
				ser.endTag("", "nonmemberprivilege");
			}

			// Only a positive quota is sent, so 0 and negative values both leave folderquota out.
			// A quota of 1048576 is written as that decimal text.
			if (folderQuota > 0) {
				ser.startTag("", "folderquota");
				ser.text(Long.toString(folderQuota));
				ser.endTag("", "folderquota");
			}

			// When non-null, clientset is the last element before the closing setacl tag.
			if(clientset != null){
				ser.startTag("", "clientset");
				ser.text(clientset);
				ser.endTag("", "clientset");
			}			
			
			ser.endTag("", "setacl");
			ser.endDocument();
			return sw.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
