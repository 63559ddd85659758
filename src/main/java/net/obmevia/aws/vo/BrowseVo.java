/*
 * Carries the outcome of a folder browse or a search: a status and error message, the listed
 * FsInfo entries, the browsed and parent folder IDs and names, total, page and offset counters,
 * and backup, read-only, public and cached-data flags. BrowseStatus ties each named status to a
 * numeric code and maps codes back. Calling setSearch also switches browseType to Search, so the
 * type reflects whichever of setSearch and setBrowseType ran last.
 */
package net.obmevia.aws.vo;

import java.util.List;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;

public class BrowseVo {
	public enum BrowseStatus{
		Success(0),
		AuthFail(2),
		AccFrozen(226),
		ProcessPwdFail(229),
		GeneralErr(999);
		
		private final int key_id;
		BrowseStatus(int key_id){
			this.key_id = key_id;
		}
		/**
		 * Maps a numeric code to its status; any unlisted code, such as 1 or 500, becomes
		 * GeneralErr, and 999 reaches GeneralErr through the default branch too.
		 */
		public static BrowseStatus getType(int id){
			BrowseStatus status;	
			switch(id){
				case 0:
					status = Success;
					break;
				case 2:
					status = AuthFail;
					break;
				case 226:
					status = AccFrozen;
					break;
				case 229:
					status = ProcessPwdFail;
					break;
				default:
					status = GeneralErr;
					break;
			}
			return status;
		}
		public int getInt(){
			return this.key_id;
		}
		/**
		 * Decimal text of the code, for example "229" for ProcessPwdFail.
		 */
		public String getString(){
			return String.valueOf(key_id);
		}
	}
	private String errMsg;
	private Search search;
	/**
	 * The constructor always replaces this default, so passing null there leaves browseType null.
	 */
	private BrowseToObject.BrowseType browseType = BrowseToObject.BrowseType.Browse;
	/**
	 * Stays null until setStatus is called.
	 */
	private BrowseStatus status;
	/**
	 * Null until setFsInfos is called, so readers must tell no listing apart from an empty one.
	 */
	private List<FsInfo> fsInfos = null;
	private String browseFolderId = null;
	private String browseFolderName = null;
	private String parentFolderId = null;
	private String parentFolderName = null;
	private int browseTotal = 0;
	private int searchOffset = 0;
	/**
	 * Page numbering starts at 1 while searchOffset starts at 0.
	 */
	private int browsePage = 1;
	private boolean isBackup = false;
	private boolean isReadOnly = false;
	private boolean isPublic = false;
	private boolean isCachData = false;
	
	public BrowseVo(BrowseToObject.BrowseType browseType){
		this.browseType = browseType;
	}
	
	public BrowseToObject.BrowseType getBrowseType() {
		return browseType;
	}
	public void setBrowseType(BrowseToObject.BrowseType browseType) {
		this.browseType = browseType;
	}
	
	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}
	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}

	public String getBrowseFolderId() {
		return browseFolderId;
	}

	public void setBrowseFolderId(String browseFolderId) {
		this.browseFolderId = browseFolderId;
	}

	public String getBrowseFolderName() {
		return browseFolderName;
	}

	public void setBrowseFolderName(String browseFolderName) {
		this.browseFolderName = browseFolderName;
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

	public int getBrowseTotal() {
		return browseTotal;
	}

	public void setBrowseTotal(int browseTotal) {
		this.browseTotal = browseTotal;
	}

	public int getBrowsePage() {
		return browsePage;
	}

	public void setBrowsePage(int browsePage) {
		this.browsePage = browsePage;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public BrowseStatus getStatus() {
		return status;
	}

	public void setStatus(BrowseStatus status) {
		this.status = status;
	}

	public int getSearchOffset() {
		return searchOffset;
	}

	public void setSearchOffset(int searchOffset) {
		this.searchOffset = searchOffset;
	}

	public boolean isBackup() {
		return isBackup;
	}

	public void setBackup(boolean isBackup) {
		this.isBackup = isBackup;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public Search getSearch() {
		return search;
	}

	public void setSearch(Search search) {
		this.search = search;
		// A search always implies the Search type; a later setBrowseType call can override it,
		// leaving a search object under another type.
		this.browseType = BrowseToObject.BrowseType.Search;
	}

	public boolean isCachData() {
		return isCachData;
	}

	public void setCachData(boolean isCachData) {
		this.isCachData = isCachData;
	}
}
