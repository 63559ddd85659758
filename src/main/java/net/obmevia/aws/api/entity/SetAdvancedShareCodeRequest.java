/*
 * Builds a setadvancedsharecode request that sets or clears the share settings of one entry,
 * including a list of plain user ids. Both constructors stamp scrip with the current time in
 * milliseconds. toXml writes the fixed fields and flags, then adds each optional element only when
 * its value is present. That means the clear flags must be true, the strings non-null, the user
 * list non-empty, and the quota positive.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class SetAdvancedShareCodeRequest extends ApiResponse {
	protected String token;
	protected String userId;
	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	protected boolean isGroupWare;
	protected String scrip;
	protected long folderQuota;
	protected String password;
	protected String validityDuration;
	protected ArrayList<String> shareForUserId;

	/**
	 * Only scrip is set here. Booleans stay false, folderQuota stays 0 and the strings and list
	 * stay null, so toXml leaves out every optional element until a setter fills it.
	 */
	public SetAdvancedShareCodeRequest() {
		scrip = String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Unlike SetAclRequest, this takes no ACL list, non-member privilege, release limit or
	 * clientset; users are given as plain ids. The list reference is stored as passed.
	 */
	public SetAdvancedShareCodeRequest(String token, String userId,
			boolean isFolder, String entryId, boolean clearShare,
			boolean clearPassword, boolean clearValidityDuration,
			String password, String validityDuration, boolean isGroupWare,
			ArrayList<String> shareForUserId, long folderQuota) {
		scrip = String.valueOf(System.currentTimeMillis());
		this.token = token;
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		this.shareForUserId = shareForUserId;
		this.folderQuota = folderQuota;
		this.userId = userId;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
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

	public ArrayList<String> getShareForUserId() {
		return shareForUserId;
	}

	public void setShareForUserId(ArrayList<String> userIds) {
		this.shareForUserId = userIds;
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

	/**
	 * Follows the same element order as SetAclRequest.toXml up to isgroupaware, under a different
	 * root tag. The user ids then follow as repeated shareforuserid elements directly under the
	 * root, not wrapped in acl elements. Any exception comes back as a RuntimeException.
	 */
	public String toXml() {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter sw = new StringWriter();

		try {

			ser.setOutput(sw);
			ser.startDocument("UTF-8", true);
			ser.startTag("", "setadvancedsharecode");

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
			// True becomes "1" and false "0"; isfolder and clearshare are always written this way.
			ser.text(isFolder ? "1" : "0");
			ser.endTag("", "isfolder");

			ser.startTag("", "entryid");
			ser.text(entryId);
			ser.endTag("", "entryid");

			ser.startTag("", "clearshare");
			ser.text(clearShare ? "1" : "0");
			ser.endTag("", "clearshare");

			// Sent only when true, as "1"; false omits the element.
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

			// Example: ids "a" and "b" yield two shareforuserid elements in that order, while a
			// null or empty list yields none.
			if (shareForUserId != null && !shareForUserId.isEmpty()) {
				for (int i = 0; i < shareForUserId.size(); i++) {
					ser.startTag("", "shareforuserid");
					ser.text(shareForUserId.get(i));
					ser.endTag("", "shareforuserid");
				}
			}

			// A quota of 0 or below leaves folderquota out.
			if (folderQuota > 0) {
				ser.startTag("", "folderquota");
				ser.text(Long.toString(folderQuota));
				ser.endTag("", "folderquota");
			}

			ser.endTag("", "setadvancedsharecode");
			ser.endDocument();
			return sw.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
