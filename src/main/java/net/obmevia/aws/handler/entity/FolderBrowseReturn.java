/*
 * Carries the result of browsing a folder: a list of FsInfo entries, the parent folder's id and
 * name, a total count, a status code, a share string, a public flag and a display string. Each
 * constructor fills a different subset and leaves the rest at their initial values, so callers
 * should read only the fields that their constructor or later setters actually set.
 */
package net.obmevia.aws.handler.entity;

import java.util.List;

public class FolderBrowseReturn {
	/**
	 * Public as well as exposed through getFsInfos and setFsInfos, so callers may read or replace
	 * the list directly; it stays null unless a list-taking constructor or the setter supplies
	 * one.
	 */
	public List<FsInfo> fsInfos = null;
	private String parentFolderId = null;
	private String parentFolderName = null;
	private int fbTotal = 0;
	private int status = 0;
	private String shareSavedStr = null;
	private boolean ispublic = false;
	
	private String display;

	public FolderBrowseReturn() {
		super();
	}

	/**
	 * Sets only the status; the list and parent fields stay null, fbTotal stays 0 and ispublic
	 * stays false.
	 */
	public FolderBrowseReturn(int status) {
		super();
		this.status = status;
	}
	
	public FolderBrowseReturn(String display, boolean ispublic, List<FsInfo> fsInfos, 
			String parentFolderId, String parentFolderName, int fbTotal) {
		super();
		this.display = display;
		this.ispublic = ispublic;

		this.fsInfos = fsInfos;
		this.parentFolderId = parentFolderId;
		this.parentFolderName = parentFolderName;
		this.fbTotal = fbTotal;
	
	}
	/**
	 * fbTotal is stored as given and is never checked against fsInfos.size().
	 */
	public FolderBrowseReturn(List<FsInfo> fsInfos, int fbTotal) {
		super();
		this.fsInfos = fsInfos;
		this.fbTotal = fbTotal;
	}

	public FolderBrowseReturn(List<FsInfo> fsInfos, String parentFolderId,
			String parentFolderName, int fbTotal) {
		super();
		this.fsInfos = fsInfos;
		this.parentFolderId = parentFolderId;
		this.parentFolderName = parentFolderName;
		this.fbTotal = fbTotal;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getParentFolderName() {
		return parentFolderName;
	}

	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
	}

	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}

	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}

	public int getFbTotal() {
		return fbTotal;
	}

	public void setFbTotal(int fbTotal) {
		this.fbTotal = fbTotal;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getShareSavedStr() {
		return shareSavedStr;
	}

	public void setShareSavedStr(String shareSavedStr) {
		this.shareSavedStr = shareSavedStr;
	}

	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public boolean getIspublic() {
		return ispublic;
	}
	public void setIspublic(boolean ispublic) {
		this.ispublic = ispublic;
	}	
}
