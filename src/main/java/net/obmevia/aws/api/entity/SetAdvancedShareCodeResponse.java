/*
 * Holds the values of a share-code reply: the code, password and group-aware flags, the shared and
 * invalid user id lists, an expiry time, a folder quota and the scrip. Every value is kept as text
 * or as a list of strings. With no constructor, every field, both lists included, stays null until
 * its setter runs, and SetAclResponse inherits them all.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

public class SetAdvancedShareCodeResponse extends ApiResponse {
	protected String shareCode;
	protected String isPassWordNeeded;
	protected String isGroupaAware;
	protected ArrayList<String> shareForUserId;
	protected ArrayList<String> invalidUserId;
	protected String expiredTime;
	/**
	 * Held as text here, while both request classes hold the quota as a long.
	 */
	protected String folderQuota;
	protected String scrip;

	public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

	public String getIsPassWordNeeded() {
		return isPassWordNeeded;
	}

	public void setIsPassWordNeeded(String isPassWordNeeded) {
		this.isPassWordNeeded = isPassWordNeeded;
	}

	public String getIsGroupaAware() {
		return isGroupaAware;
	}

	public void setIsGroupaAware(String isGroupaAware) {
		this.isGroupaAware = isGroupaAware;
	}

	public ArrayList<String> getShareForUserId() {
		return shareForUserId;
	}

	public void setShareForUserId(ArrayList<String> shareForUserId) {
		this.shareForUserId = shareForUserId;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getFolderQuota() {
		return folderQuota;
	}

	public void setFolderQuota(String folderQuota) {
		this.folderQuota = folderQuota;
	}

	public String getScrip() {
		return scrip;
	}

	public void setScrip(String scrip) {
		this.scrip = scrip;
	}

	public ArrayList<String> getInvalidUserId() {
		return invalidUserId;
	}

	public void setInvalidUserId(ArrayList<String> invalidUserId) {
		this.invalidUserId = invalidUserId;
	}
}
