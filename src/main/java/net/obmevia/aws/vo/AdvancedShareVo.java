/*
 * Holds the options of one advanced share request for a single entry: whether it is a folder,
 * flags to clear the share, the password or the validity duration, a new password and validity
 * duration as text, a group-ware flag, the user IDs to share with and a folder quota. Every field
 * is set by the one constructor and exposed through plain getters and setters, with no checks or
 * derived values.
 */
package net.obmevia.aws.vo;

import java.util.ArrayList;

public class AdvancedShareVo {
	private String entryId;
	private boolean isFolder;
	private boolean clearShare;
	private boolean clearPassword;
	private boolean clearValidityDuration;
	private String password;
	private String validityDuration;
	private boolean isGroupWare;
	private ArrayList<String> shareForUserId;
	private long folderQuota;
	
	/**
	 * Arguments are stored as given, but the order puts isFolder before entryId and the three
	 * clear flags before password, so swapping two adjacent booleans or strings still compiles and
	 * fills the wrong fields.
	 */
	public AdvancedShareVo(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword, boolean clearValidityDuration, String password, String validityDuration,boolean isGroupWare, ArrayList<String> shareForUserId, long folderQuota){
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		// The list reference is kept, not copied, so later changes the caller makes to it show
		// through getShareForUserId.
		this.shareForUserId = shareForUserId;
		this.folderQuota = folderQuota;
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

	public boolean isClearShare() {
		return clearShare;
	}

	public void setClearShare(boolean clearShare) {
		this.clearShare = clearShare;
	}

	public boolean isGroupWare() {
		return isGroupWare;
	}

	public void setGroupWare(boolean isGroupWare) {
		this.isGroupWare = isGroupWare;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ArrayList<String> getShareForUserId() {
		return shareForUserId;
	}

	public void setShareForUserId(ArrayList<String> shareForUserId) {
		this.shareForUserId = shareForUserId;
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

}
