/*
 * Holds the folders shared with a user and the echoed scrip. The list starts as an empty
 * LinkedList, so callers can read or add to it without a null check until setFolderList replaces
 * it.
 */
package net.obmevia.aws.api.entity;

import java.util.LinkedList;
import java.util.List;

/**
 * 取得所有與我分享的資料夾資訊
 *
 */
public class GetSharedFolderListResponse extends ApiResponse {
	private List<UserSharedFolderInfo> folderList;
	private String _scrip;
	
	public GetSharedFolderListResponse(){
		folderList = new LinkedList<UserSharedFolderInfo>();
	}

	public List<UserSharedFolderInfo> getFolderList() {
		return folderList;
	}
	public void setFolderList(List<UserSharedFolderInfo> folderList) {
		this.folderList = folderList;
	}

	public String getScrip() {
		return this._scrip;
	}
	public void setScrip(String value) {
		this._scrip = value;
	}
}
