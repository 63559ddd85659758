/*
 * Holds the parameters of one listing request (a folder browse, a search, shares or recent items)
 * and turns them into a key for cached listing files. Constructors take the type, folder id, name
 * and flags from an ApiConfig, an FsInfo, a Search or a BrowseVo. Paging is then set with
 * setBrowsePaging or setSearchPaging: Browse listings count by page number, while other types
 * count by item offset. toString joins the userid, type id, folder id, paging flag, offset, page,
 * size and sort direction through AWSMemo.concatenateFileName, and fromString reads those fields
 * back. removeBtoCache deletes the matching XML file under the browse cache root.
 */
package net.obmevia.aws.dto;

import com.brireria.memo.AWSMemo;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseToObject {
	
	private BrowseType browseType = BrowseType.Browse;
	private boolean isBackup = false;
	private boolean isReadOnly = false;
	private boolean pageEnable = false;
	private int searchOffset = 0;
	private int browsePage = 1;
	/**
	 * Default page size. It is also the divisor and multiplier used when converting between page
	 * numbers and offsets.
	 */
	private int pageSize = 20;
	private SortBy sortBy = SortBy.LastChangeTime;
	private SortDirection sortDirection = SortDirection.ASC;
	private EntryType entryType = EntryType.Folder;
	/**
	 * Only the first two constructors set this; every other constructor leaves it at 0, and there
	 * is no setter.
	 */
	private int area = 0;
	
	private String browseId;
	private String browseName;
	private ApiConfig apicfg;
	private Search search;
	/**
	 * Only the eight-argument constructor and the setter assign this; otherwise it stays null.
	 */
	private String needToSaveShareCode; 

	/**
	 * No ApiConfig is given here, so toString writes an empty userid segment unless setApicfg is
	 * called first.
	 */
	public BrowseToObject(int area, BrowseType browseType, String fileId, String fileName, boolean isBackup, boolean isReadOnly, EntryType entryType) {
		this.area = area;
		this.browseType = browseType;
		this.browseId = fileId;
		this.browseName = fileName;
		this.isBackup = isBackup;
		this.isReadOnly = isReadOnly;
		this.entryType = entryType;
	}
	
	public BrowseToObject(int area, BrowseType browseType, String fileId, String fileName, boolean isBackup, boolean isReadOnly, EntryType entryType, String needToSaveShareCode){
		this.area = area;
		this.browseType = browseType;
		this.browseId = fileId;
		this.browseName = fileName;
		this.isBackup = isBackup;
		this.isReadOnly = isReadOnly;
		this.entryType = entryType;
		this.needToSaveShareCode = needToSaveShareCode;
	}
	
	public BrowseToObject(ApiConfig apicfg, BrowseType browseType) {
		this.apicfg = apicfg;
		this.browseType = browseType;
		
		// Switching on a null browseType throws NullPointerException. The listed share, search and
		// recent types become read-only. SavedSearch and ShareCollection keep paging off, and any
		// other type keeps the field defaults.
		switch (browseType) {
		case Search:
		case AllShares:
		case RecentChanges:
		case RecentUpload:
		case ShareDataBrowse:
			this.isReadOnly = true;
			break;
		case SavedSearch:
		case ShareCollection:
			this.pageEnable = false;
			break;
		}
	}
	
	/**
	 * entryType is not a parameter and keeps its default, Folder.
	 */
	public BrowseToObject(ApiConfig apicfg, BrowseType browseType, String fileId, String fileName, boolean isBackup, boolean isReadOnly) {
		this.apicfg = apicfg;
		this.browseType = browseType;
		this.browseId = fileId;
		this.browseName = fileName;
		this.isBackup = isBackup;
		this.isReadOnly = isReadOnly;
	}
	
	public BrowseToObject(ApiConfig apicfg, FsInfo fi) {
		this.apicfg = apicfg;
		this.browseType = BrowseType.Browse;
		this.browseId = fi.id;
		this.browseName = fi.display;
		// Only the exact string "1" marks a backup folder; null or any other value gives false.
		this.isBackup = (fi.isbackup != null && fi.isbackup.equals("1")) ? true: false;
		this.isReadOnly = fi.isReadOnly;
	}
	
	//= BrowseType.Search
	public BrowseToObject(ApiConfig apicfg, Search search) {
		this.apicfg = apicfg;
		this.browseType = BrowseType.Search;
		this.search = search;
	}
	
	public BrowseToObject(ApiConfig apicfg, Search search, BrowseType browseType) {
		this.apicfg = apicfg;
		
		// A null type falls back to Search, the same as the two-argument Search constructor.
		if(browseType != null){
			this.browseType = browseType;
		}else{
			this.browseType = BrowseType.Search;
		}
		this.search = search;
	}

	public BrowseToObject(ApiConfig apicfg, BrowseVo bv) {
		this.apicfg = apicfg;
		this.browseType = BrowseType.Browse;
		this.browseId = bv.getBrowseFolderId();
		this.browseName = bv.getBrowseFolderName();
		this.isBackup = bv.isBackup();
		this.isReadOnly = bv.isReadOnly();
	}
	
	/**
	 * Fills this object from a "!"-separated
	 * string whose fields come in the same order toString writes them. A missing, empty or "-"
	 * numeric field yields null and throws NumberFormatException.
	 */
	public void fromString(String value){
		String paging;
		String[] attrs = value.split("!");
		//userid
		if(this.apicfg == null){
			this.apicfg = new ApiConfig();
		}
		this.apicfg.userid = getKeywordAttr(attrs, 0);
		//browseType
		this.browseType = BrowseType.getType( Integer.parseInt( getKeywordAttr(attrs, 1) ) );
		//browseId
		this.browseId = getKeywordAttr(attrs, 2);
		//pagingEnable
		paging = getKeywordAttr(attrs, 3);
		// Only "1" enables paging, matching the "1"/"0" flag that toString writes.
		this.pageEnable = (paging != null && paging.equals("1")) ? true: false;
		//searchOffset
		this.searchOffset = Integer.valueOf( getKeywordAttr(attrs, 4) );
		//browsePage
		this.browsePage = Integer.valueOf( getKeywordAttr(attrs, 5) );
		//pageSize
		this.pageSize = Integer.valueOf( getKeywordAttr(attrs, 6) );
		//sortDirection
		this.sortDirection = SortDirection.getType( Integer.valueOf( getKeywordAttr(attrs, 7) ) );
	}
	
	public BrowseType getBrowseType() {
		return browseType;
	}
	public void setBrowseType(BrowseType browseType) {
		this.browseType = browseType;
	}
	public String getBrowseId() {
		return browseId;
	}
	public void setBrowseId(String browseId) {
		this.browseId = browseId;
	}
	public String getBrowseName() {
		return browseName;
	}
	public void setBrowseName(String browseName) {
		this.browseName = browseName;
	}
	public ApiConfig getApicfg() {
		return apicfg;
	}
	public void setApicfg(ApiConfig apicfg) {
		this.apicfg = apicfg;
	}
	public boolean isPageEnable() {
		return pageEnable;
	}
	public void setPageEnable(boolean pageEnable) {
		this.pageEnable = pageEnable;
	}
	public Search getSearch() {
		return search;
	}
	public boolean isBackup() {
		return isBackup;
	}
	public void setBackup(boolean isBackup) {
		this.isBackup = isBackup;
	}
	public boolean isReadOnly() {
		return isReadOnly;
	}
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
	public int getSearchOffset() {
		return searchOffset;
	}

	public void setSearchOffset(int searchOffset) {
		// For Search the offset is stored as given. Every other type converts it to a page instead
		// and leaves searchOffset unchanged: offset 40 with pageSize 20 gives page 40/20+1 = 3. A
		// pageSize of zero or less falls back to page 1.
		if(this.browseType == BrowseType.Search){
			this.searchOffset = searchOffset;
		}else{
			if(pageSize > 0){
				this.browsePage = (searchOffset / pageSize) + 1;
			}else{
				this.browsePage = 1;
			}
		}
	}

	public int getBrowsePage() {
		return browsePage;
	}

	public void setBrowsePage(int browsePage) {
		// Only Browse stores the page directly. Every other type, including Search, converts it to
		// an offset using the current pageSize, so setPageSize must be called first: page 3 with
		// size 20 gives offset 40.
		if(this.browseType==BrowseType.Browse){
			this.browsePage = browsePage;
		}else{
			this.searchOffset = 0 + (this.pageSize * (browsePage - 1));
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * With paging off, the given page and size are ignored and the listing resets to page 1 with
	 * size 500.
	 */
	public void setBrowsePaging(boolean pageEnable, int browsePage, int pageSize){
		this.pageEnable = pageEnable;
		
		if(pageEnable == true){
		    this.browsePage = browsePage;
		    this.pageSize = pageSize;
		}else{
		    this.browsePage = 1;
		    this.pageSize = 500;
		}
	}
	
	// Search paging is always enabled; the pageEnable argument is ignored
	public void setSearchPaging(boolean pageEnable, int searchOffset, int pageSize){
		this.pageEnable=true;
		if(this.pageEnable == true){
			this.searchOffset = searchOffset;
			this.pageSize = pageSize;
		}else{
			this.searchOffset = 0;
			this.pageSize = 500;
		}
	}

	public SortBy getSortBy() {
		return sortBy;
	}

	public void setSortBy(SortBy sortBy) {
		this.sortBy = sortBy;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}

	public EntryType getEntryType() {
		return entryType;
	}

	public void setEntryType(EntryType entryType) {
		this.entryType = entryType;
	}

	public void setSort(SortBy sortBy, SortDirection direction){
		this.sortBy = sortBy;
		this.sortDirection = direction;
	}
	
	public String getNeedToSaveShareCode() {
		return needToSaveShareCode;
	}

	public void setNeedToSaveShareCode(String needToSaveShareCode) {
		this.needToSaveShareCode = needToSaveShareCode;
	}
	
	/**
	 * The key is built the same way toString builds it, except the offset slot is always "0". It
	 * names the same file only when searchOffset is 0; with offset 40 toString writes "40" and the
	 * keys differ. A missing file or any exception during delete is ignored.
	 */
	public void removeBtoCache(){
		StringBuffer sb = new StringBuffer();
		if(apicfg != null && apicfg.userid != null){
			AWSMemo.concatenateFileName(sb, apicfg.userid);	
		}else{
			AWSMemo.concatenateFileName(sb, "");
		}
		
		AWSMemo.concatenateFileName(sb, String.valueOf(this.browseType.getInt()));
		AWSMemo.concatenateFileName(sb, this.browseId);
		AWSMemo.concatenateFileName(sb, pageEnable?"1":"0");
		AWSMemo.concatenateFileName(sb, "0");
		AWSMemo.concatenateFileName(sb, String.valueOf(this.browsePage));
		
		// The real pageSize appears in the key only with paging on; otherwise the fixed "5000" is
		// written.
		if(pageEnable){
			AWSMemo.concatenateFileName(sb, String.valueOf(this.pageSize));
		}else{
			AWSMemo.concatenateFileName(sb, "5000");
		}
		AWSMemo.concatenateFileName(sb, String.valueOf(this.sortDirection.getInt()));
		
		try{
			File tmp = new File(ExternalStorageHandler.getBrowseCacheRoot(), sb.toString()+".xml");
			tmp.delete();
		}catch(Exception e){
			
		}
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		if(apicfg != null && apicfg.userid != null){
			AWSMemo.concatenateFileName(sb, apicfg.userid);	
		}else{
			AWSMemo.concatenateFileName(sb, "");
		}
		
		AWSMemo.concatenateFileName(sb, String.valueOf(this.browseType.getInt()));
		AWSMemo.concatenateFileName(sb, this.browseId);
		AWSMemo.concatenateFileName(sb, pageEnable?"1":"0");
		AWSMemo.concatenateFileName(sb, String.valueOf(this.searchOffset));
		AWSMemo.concatenateFileName(sb, String.valueOf(this.browsePage));
		
		if(pageEnable){
			AWSMemo.concatenateFileName(sb, String.valueOf(this.pageSize));
		}else{
			AWSMemo.concatenateFileName(sb, "5000");
		}
		AWSMemo.concatenateFileName(sb, String.valueOf(this.sortDirection.getInt()));
		return sb.toString();
	}
	
	/**
	 * The ids are the integers written into cache keys and parsed back by fromString.
	 */
	public enum BrowseType{
		Browse(0), Search(1), SavedSearch(2), AllShares(3), 
		RecentChanges(4), RecentUpload(5), RecentPhotos(6),
		RecentMusic(7), ShareCollection(8), ShareDataBrowse(9);
		 
		private final int key_id;
		private BrowseType(int id){
			key_id = id;
		}
		
		/**
		 * Any id outside 0 to 9 maps to Browse; for example, getType(42) returns Browse.
		 */
		public static BrowseType getType(int id){
			BrowseType type;
			
			switch(id){
			case 0:
				type = Browse;
				break;
			case 1:
				type = Search;
				break;
			case 2:
				type = SavedSearch;
				break;
			case 3:
				type = AllShares;
				break;
			case 4:
				type = RecentChanges;
				break;
			case 5:
				type = RecentUpload;
				break;
			case 6:
				type = RecentPhotos;
				break;
			case 7:
				type = RecentMusic;
				break;
			case 8:
				type = ShareCollection;
				break;
			case 9:
				type = ShareDataBrowse;
				break;
			default:
				type = Browse;
			}
			
			return type;
		}

		public int getInt(){
			return key_id;
		}
	}
	
	/**
	 * Ids run from 1 to 3; getType maps any other id to LastChangeTime, the field's default.
	 */
	public enum SortBy{
		RawEntryName(1), LastChangeTime(2), None(3);
		 
		private final int key_id;
		private SortBy(int id){
			key_id = id;
		}
		
		public static SortBy getType(int id){
			SortBy type;
			
			switch(id){
			case 1:
				type = RawEntryName;
				break;
			case 2:
				type = LastChangeTime;
				break;
			case 3:
				type = None;
				break;
			default:
				type = LastChangeTime;
			}
			
			return type;
		}

		public int getInt(){
			return key_id;
		}
	}
	
	/**
	 * getType maps any id other than 0 or 1 to ASC, the field's default.
	 */
	public enum SortDirection{

		ASC(0), DESC(1);
		 
		private final int key_id;
		private SortDirection(int id){
			key_id = id;
		}
		
		public static SortDirection getType(int id){
			SortDirection type;
			
			switch(id){
			case 0:
				type = ASC;
				break;
			case 1:
				type = DESC;
				break;
			default:
				type = ASC;
			}
			
			return type;
		}

		public int getInt(){
			return key_id;
		}
		
	}
	
    // Returns null for a missing, empty or "-" attribute
    private static String getKeywordAttr(String[] attrs, int i){
	String result = null, s = null;
	// A null array yields null. An index past the end, or a negative one, is caught below instead
	// of being checked against the length. String.split drops trailing empty strings, so in "u!1!"
	// only two fields exist and index 2 lands here.
	try{
	    if(attrs != null){
		s = attrs[i];
		// A null element is treated as empty, which also yields null.
		s = (s==null) ? "": s;

		if(s.length() > 0){
		    if( "-".equals(s) ){
			result = null;
		    }else{
			result = s;
		    }
		}
	    }
	}catch(ArrayIndexOutOfBoundsException e){
	    result = null;
	}catch(IndexOutOfBoundsException e){
	    result = null;	    
	}
	return result;
    }

	/**
	 * Returns 0 unless one of the first two constructors supplied an area.
	 */
	public int getArea() {
		return area;
	}

}
