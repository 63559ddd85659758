/*
 * Turns calls to the storage service's API into FolderBrowseReturn lists for the screens that show
 * them: folder browsing online and offline, shared entries, saved searches, full-text and SQL
 * search, recent changes and recent uploads. The constructor checks the given ApiConfig through
 * LoginHandler, and on success or freeze it swaps in the config that AWSMemo holds for area "0".
 * Most methods then send their requests with that apicfg field. Failures come back as errMsg keys,
 * as FolderBrowseReturn status codes (2 for auth errors, 252 for unconfirmed email, 219 for a
 * shared entry that can't be reached), or as null. On page 1 of a normal folder, entries still
 * waiting in the local upload queue are listed before the server's entries.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.util.Log;

import com.brireria.memo.AWSMemo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.FulltextQueryRequest.Kind;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderBrowseHelper;
import net.obmevia.aws.api.helper.FulltextQueryHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.GetLatestChangeFilesHelper;
import net.obmevia.aws.api.helper.GetLatestUploadsHelper;
import net.obmevia.aws.api.helper.GetSharedEntriesHelper;
import net.obmevia.aws.api.helper.OfflineFolderBrowseHelper;
import net.obmevia.aws.api.helper.OfflineGetLatestChangeFilesHelper;
import net.obmevia.aws.api.helper.SqlQueryHelper;
import net.obmevia.aws.handler.LoginHandler.AAAStatus;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class FolderBrowseHandler {

	private static final String TAG = "FolderBrowseHandler";
	/**
	 * Holds a message key such as "err.login.fail" or a ">>"-prefixed exception message. Only
	 * validateApicfg and getSavedSearchListRty clear it; the other methods write it on failure
	 * alone, so read it right after the call of interest.
	 */
	public String errMsg = "";

	private Context ctx = null;
	private ApiConfig apicfg = null;

	/**
	 * Leaves ctx and apicfg null. Methods that read them, such as getFolderBrowseReturn or
	 * getUploadFileDir, need the two-argument constructor.
	 */
	public FolderBrowseHandler() {

	}

	public FolderBrowseHandler(Context ctx, ApiConfig apicfg) {
		this.errMsg = "";
		this.ctx = ctx;
		this.apicfg = apicfg;
		// Runs after the fields are set, because a successful check replaces this.apicfg with the
		// area "0" config from AWSMemo.
		this.validateApicfg(ctx, apicfg, 0);
	}

	/**
	 * Retries by recursion only on AAAStatus.Err, for at most three checks in all. NG and
	 * WAIT_FOR_EMAIL_COMFIRM set err.login.fail and keep apicfg as passed. Any other status leaves
	 * both errMsg and apicfg unchanged.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
		AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if (aaastat == AAAStatus.OK || aaastat == AAAStatus.FREEZE) {
			if (aaastat == AAAStatus.FREEZE) {
				this.errMsg = "err.login.freeze";
			} else {
				this.errMsg = "";
			}
			// The field takes the memo's area "0" config, not the apicfg argument that was
			// validated.
			this.apicfg = AWSMemo.getApiCfg("0");
		} else if (aaastat == AAAStatus.NG || aaastat == AAAStatus.WAIT_FOR_EMAIL_COMFIRM) {
			this.errMsg = "err.login.fail";
		} else if (aaastat == AAAStatus.Err) {
			// With rtyCnt 0 the retries run with 1 and then 2. When the third check also returns
			// Err, nRC reaches 3 and err.connect is set instead of retrying again.
			int nRC = rtyCnt + 1;
			if (nRC >= 3)
				this.errMsg = "err.connect";
			else {
				validateApicfg(ctx, apicfg, nRC);
			}
		}
	}


    public FolderBrowseReturn getSavedSearchList() {
		return getSavedSearchListRty(this.apicfg, 0);
    }

    /**
     * Uses the same three-attempt retry as validateApicfg. The apicfg argument is only validated;
     * the browse request itself goes out with AWSMemo's area "0" config. WAIT_FOR_EMAIL_COMFIRM
     * falls into the last else and returns null without setting errMsg.
     */
    public FolderBrowseReturn getSavedSearchListRty(ApiConfig apicfg, int rtyCnt){
  		FolderBrowseReturn fbr = null;
  		AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
  		if (aaastat == AAAStatus.OK || aaastat == AAAStatus.FREEZE) {
  			if (aaastat == AAAStatus.FREEZE) {
  				this.errMsg = "err.login.freeze";
  			} else {
  				this.errMsg = "";
  			}
  		} else if (aaastat == AAAStatus.NG){
  			this.errMsg = "err.login.fail";
  			return fbr;
  		} else if (aaastat == AAAStatus.Err) {
  			int nRC = rtyCnt + 1;
  			if (nRC >= 3) {
  				this.errMsg = "err.connect";
  				return fbr;
  			} else {
  				return getSavedSearchListRty(apicfg, nRC);
  			}
  		} else {
  			return fbr;
  		}
  		
  		ApiConfig apiCfg = AWSMemo.getApiCfg("0");
  		FolderBrowseResponse response = null;
  		// Lists this reserved folder id as one unpaged request of up to 500 entries, sorted by the
  		// account's browse settings.
  		String targetid = "system.searchcriteria.root";
  		int sort = AWSMemo.accSetting.browseSort;
  		int sortByDesc = AWSMemo.accSetting.browseSortByDesc;
  		boolean pageEnable = false;
  		int pagesize = 500;
  		int page = 1;
  		BaseHelper apihelper = new FolderBrowseHelper(targetid, sort, sortByDesc, pageEnable, pagesize, page);
  		// Any exception is printed and swallowed. The response stays null, so the method returns
  		// null with errMsg still holding whatever the login check set.
  		try {
  			response = (FolderBrowseResponse) apihelper.process(apiCfg);
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		
   		if (response != null){
   			fbr = parseSaveSearchFolderInfoList(response.getFileList());
   		}
  		return fbr;
  	}

    /**
     * Skips entries flagged as originally deleted and keeps only those whose display text yields a
     * Search with a non-null name. The total passed on is the size of the kept list, not a server
     * count.
     */
    private FolderBrowseReturn parseSaveSearchFolderInfoList(List<FileInfo> finfolist){
		List<FsInfo> savedsearchlist = new ArrayList<FsInfo>();
		FileInfo fi = null;
		Search search = null;
		FsInfo fsinfo = null;
		Iterator<FileInfo> fitm = finfolist.iterator();
		while (fitm.hasNext()){
			fi = fitm.next();
			if (fi.getIsorigdeleted() != true){
				search = new Search(fi.getDisplay());
				fsinfo = new FsInfo(fi, EntryType.SavedSearch);
				fsinfo.entryType = EntryType.SavedSearch;
				if (search.getName() != null){
					savedsearchlist.add(fsinfo);
				}
			}
		}
		return new FolderBrowseReturn(savedsearchlist, savedsearchlist.size());
	}

    /**
     * Keeps every entry not flagged as originally deleted and tags it ShareCollection. The total
     * equals the number of entries kept.
     */
    private FolderBrowseReturn parseShareCollectionFolderInfoList(List<FolderInfo> finfolist){
		List<FsInfo> shareCollectionlist = new ArrayList<FsInfo>();
		FolderInfo fi = null;
		ShareCollection shareCollection = null;
		FsInfo fsinfo = null;
		Iterator<FolderInfo> fitm = finfolist.iterator();
		while (fitm.hasNext()){
			fi = fitm.next();
			if (fi.getIsorigdeleted() != true){
				shareCollection = new ShareCollection(fi.getDisplay());
				fsinfo = new FsInfo(fi, EntryType.ShareCollection);
				fsinfo.entryType = EntryType.ShareCollection;
				if (shareCollection != null){
					shareCollectionlist.add(fsinfo);
				}
			}
		}
		return new FolderBrowseReturn(shareCollectionlist, shareCollectionlist.size());
	}

	/**
	 * Passing ext as null means that in SQL mode both the folder query and the file query run.
	 */
	public FolderBrowseReturn quickSearchFileDir(boolean isFullTextSearch, String keyword,
			String markid, int pagesize, int offset, boolean orderByTime,
			boolean orderDescending, String... xmlSavePath) {

		return searchFileDir(isFullTextSearch, keyword, markid, null, pagesize,
				offset, orderByTime, orderDescending, xmlSavePath);

	}

	/**
	 * <br>
	 * Full-text search or SQL query.
	 * 
	 * @param isFullTextSearch
	 *            如果true 則為全文,反之為SQL
	 * @param keyword
	 * @param markid
	 * @param ext
	 *            like "jpg or doc"
	 * @param pagesize
	 * @param offset
	 * @param orderByTime
	 * @param orderDescending
	 * @param xmlSavePath
	 *            only used by the SQL query
	 * @return
	 */
	public FolderBrowseReturn searchFileDir(boolean isFullTextSearch, String keyword, String markid, String ext, int pagesize, int offset, boolean orderByTime, boolean orderDescending, String... xmlSavePath) {
		// naviTotal starts at -1 to mean "no successful query yet". A later successful file query
		// resets it to 0 before adding its own total.
		FulltextQueryResponse response = null;
		List<EntryInfo> elist = null;
		int naviTotal = -1;
		String fileXmlPath = null;
		String folderXmlPath = null;
		// Full-text mode makes one query. An AAAException returns status 2 at once, while a null
		// or non-zero-status response only sets errMsg and falls through with no entries.
		if (isFullTextSearch) {
			try {
				response = SearchHandler.getFulltextQuery(apicfg, keyword, markid, ext, pagesize, offset);

				if (null == response) {
					errMsg = "err.full.text.null";
					Log.w(TAG, "getDefaultFulltextQuery null");
				} else if (response.getStatus() != 0) {
					errMsg = "err.full.text.ngstatus";
					Log.w(TAG, "getDefaultFulltextQuery status!=0");
				} else {
					naviTotal = response.getTotal();
					elist = response.getEntries();
				}

			} catch (AAAException e) {
				return new FolderBrowseReturn(AAAERROR_2);
			}
		} else {

			// With an extension filter such as "jpg or doc", the folder query is skipped and the
			// count starts from 0 with an empty list, so only matching files are returned.
			if (ext != null && ext.length() != 0) { // if search FILE_KIND
				naviTotal = 0;
				elist = new LinkedList<EntryInfo>();
			} else { // if search FOLDER_KIND
				try {

					// The ".folder" and ".file" suffixes let the two queries save their XML to
					// separate files. A null or blank first path passes null instead.
					if (xmlSavePath != null && xmlSavePath[0] != null && xmlSavePath[0].trim().length() > 0) {
						folderXmlPath = xmlSavePath[0] + ".folder";
					}
					response = SearchHandler.getSqlQuery(apicfg, keyword, markid, ext, pagesize, offset, Kind.FOLDER, orderByTime, orderDescending, folderXmlPath);

					if (null == response) {
						errMsg = "err.sql.folder.null";
						Log.d(TAG, "getDefaultSqlQuery: response is null(query folder)");
					} else if (response.getStatus() != 0) {
						errMsg = "err.sql.folder.ngstatus";
						Log.d(TAG, "getDefaultSqlQuery: response folder status is not 0");
					} else {
						naviTotal = response.getTotal();
						elist = response.getEntries();
					}

				} catch (AAAException aae) {
					return new FolderBrowseReturn(AAAERROR_2);
				}
			}

			try {
				if (xmlSavePath != null && xmlSavePath[0] != null && xmlSavePath[0].trim().length() > 0) {
					fileXmlPath = xmlSavePath[0] + ".file";
				}
				// The file query always runs in SQL mode, after the folder query when there was
				// one. Its failures use the same err.sql.folder keys, so errMsg does not tell
				// which of the two queries failed.
				response = SearchHandler.getSqlQuery(apicfg, keyword, markid, ext, pagesize, offset, Kind.FILE, orderByTime, orderDescending, fileXmlPath);

				if (null == response) {
					errMsg = "err.sql.folder.null";
					Log.d(TAG, "getDefaultSqlQuery: response is null(query file)");
				} else if (response.getStatus() != 0) {
					errMsg = "err.sql.folder.ngstatus";
					Log.d(TAG, "getDefaultSqlQuery: response file status is not 0");
				} else {
					// Example: the folder query reports 12 and the file query 30, so naviTotal
					// becomes 42. If the folder query had failed, -1 is first reset to 0 and the
					// result is 30.
					if (naviTotal < 0)
						naviTotal = 0;
					naviTotal += response.getTotal();
					if (elist == null)
						elist = new LinkedList<EntryInfo>();
					if (response.getEntries() != null)
						elist.addAll(response.getEntries());
				}
			} catch (AAAException e) {
				return new FolderBrowseReturn(AAAERROR_2);
			}
		}
		// If every query failed, elist is null and naviTotal is -1, which yields an empty list
		// with total -1.
		return EntryInfoList2Browse(elist, naviTotal);
	}

	/**
	 * Converts entries only when the list is non-null and the total is positive. Each entry
	 * flagged as originally deleted is dropped and taken off the total: a server total of 5 with 2
	 * such entries on this page gives 3.
	 */
	private FolderBrowseReturn EntryInfoList2Browse(List<EntryInfo> elist, int total) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		if (elist != null && total > 0) {
			Iterator<EntryInfo> itms = elist.iterator();
			while (itms.hasNext()) {
				EntryInfo ei = itms.next();
				if (ei.getIsorigdeleted()) {
					// Skip isorigdeleted=1 file
					total--;
					continue;
				}
				FsInfo fsi = new FsInfo(ei);
				fsInfos.add(fsi);
			}
		}
		// Search results have no parent folder, so the parent id and name are null.
		return new FolderBrowseReturn(fsInfos, null, null, total);
	}

	// share//

	public FolderBrowseReturn getSharedBrowseReturn(long fid, int area, EntryType entryType, int sort, int sortByDesc,
			boolean pageEnable, int pagesize, int page, String... xmlSavePath) {

		// The shadowing local apicfg is the config for the requested area, so the request goes to
		// that area and not to this.apicfg.
		FolderBrowseReturn fbrtn = null;
		ApiConfig apicfg = null;

		apicfg = AWSMemo.getApiCfg(String.valueOf(area));

		// When the memo has no config for the area yet, a token is requested and the lookup is
		// repeated only if that request returns OK.
		if (apicfg == null) {
			AAAStatus as = AWSMemo.requestAreaToken(String.valueOf(area));
			if (as == AAAStatus.OK) {
				apicfg = AWSMemo.getApiCfg(String.valueOf(area));
			}
		}

		// Only the first page checks the shared entry through GetEntryInfo: it must exist, have
		// status 0 and not be infected. Later pages go straight to the folder listing.
		if (page <= 1) {

			// CheckResource
			BaseHelper apihelper = new GetEntryInfoHelper(entryType == EntryType.Folder, fid);
			if (apicfg != null) {
				try {
					GetEntryInfoResponse response = (GetEntryInfoResponse) apihelper.process(apicfg);
					if (response != null && response.getStatus() == 0 && !response.getIsInfected()) {
						fbrtn = new FolderBrowseReturn();
						// Inside this branch page is at most 1, so the list is always created
						// here.
						if (page <= 1) {
							fbrtn.fsInfos = new ArrayList<FsInfo>();
						}
						fbrtn.setStatus(response.getStatus());
						// A shared file becomes a one-entry list with total 1, marked not owned.
						// Its parent id is the memo folder from the account settings of the area
						// "0" user.
						if (entryType != EntryType.Folder) {
							FsInfo fs = new FsInfo();
							fs.id = String.valueOf(fid);
							fs.area = area;
							fs.display = response.getDisplay();
							fs.entryType = entryType;
							fs.fsize = response.getFileSize();
							fs.attribute = response.getAttribute();
							fs.isowner = "0";
							// Infected responses were already rejected above, so this always
							// stores "0" here.
							fs.isinfected = (response.getIsInfected() ? "1" : "0");
							fs.icon = fs.getBrowseRawIcon(fs.display, fs.entryType);
							fbrtn.fsInfos.add(fs);
							fbrtn.setFbTotal(1);
							fbrtn.setParentFolderId(String.valueOf(AWSMemo.getAccSetting(AWSMemo.getApiCfg("0").userid).memoFolder));
						} else {
							// The folder listing replaces the object built above, so only its own
							// fields and the shared display name set next remain.
							fbrtn = getFolderBrowseReturn(String.valueOf(fid), area, sort, sortByDesc, pageEnable, pagesize,
									page, xmlSavePath);
						}
						fbrtn.setShareSavedStr(response.getDisplay());
					} else {
						// A failed check returns the server status when there is a response and
						// 219 when there is none. A missing entry, a missing backup PC or a
						// missing area config also give 219.
						if (response != null) {
							fbrtn = new FolderBrowseReturn(response.getStatus());
						} else {
							fbrtn = new FolderBrowseReturn(219);
						}
					}
				} catch (EntryNotExistException e) {
					fbrtn = new FolderBrowseReturn(219);
				} catch (BackupPCNotExistException e) {
					fbrtn = new FolderBrowseReturn(219);
				} catch (Exception e) {
					if (e != null && e.getMessage() != null) {
						errMsg = ">>" + e.getMessage();
						e.printStackTrace();
					}
					fbrtn = null;
				}
			} else {
				fbrtn = new FolderBrowseReturn(219);
			}
		} else {

			// NOT The first page then get folder
			fbrtn = getFolderBrowseReturn(String.valueOf(fid), area, sort, sortByDesc, pageEnable, pagesize, page,
					xmlSavePath);
		}
		return fbrtn;
	}

	// end share//

	public FolderBrowseReturn getFolderBrowseReturn(String fid, int area, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page, String... xmlSavePath) {
		// A null folder id returns null. The backup root marks every entry as a backup and never
		// lists queued uploads.
		if (fid == null) {
			return null;
		}
		boolean isBackUp = fid.equals("system.backup.root");
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();

		// Queued uploads are listed only on page 1. The home root maps to upload folder 0 and a
		// positive numeric id to that folder. A non-numeric id throws from Long.valueOf, is
		// ignored, and adds no uploads.
		if (!isBackUp && page == 1) {
			if (fid.equals("system." + this.apicfg.packageDisplay + ".home.root")) {
				fsInfos = getUploadFileDir(0);
			} else {
				try {
					long uploadFolder = Long.valueOf(fid);
					if (uploadFolder > 0) {
						fsInfos = getUploadFileDir(uploadFolder);
					}
				} catch (Exception e) {
				}
			}
		}

		BaseHelper apihelper = new FolderBrowseHelper(fid, sort, sortByDesc, pageEnable, pagesize, page, xmlSavePath);
		FolderBrowseResponse response = null;
		try {
			// Area 0 uses this.apicfg; any other area uses the memo's config for that area.
			if (area != 0) {
				response = (FolderBrowseResponse) apihelper.process(AWSMemo.getApiCfg(String.valueOf(area)));
			} else {
				response = (FolderBrowseResponse) apihelper.process(apicfg);
			}

		} catch (AAAException e) {
			return new FolderBrowseReturn(AAAERROR_2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(NOTCONFIRMEMAIL_252);
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				errMsg = ">>" + e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		// Encrypted entries and entries flagged as originally deleted are left out. Each entry
		// kept is tagged with the area it came from.
		Iterator<FileInfo> fileItems = response.getFileList().iterator();
		while (fileItems.hasNext()) {
			FileInfo fi = fileItems.next();
			if (!fi.getIsencrypted() && !fi.getIsorigdeleted()) {
				if (isBackUp)
					fi.setIsbackup(true);
				FsInfo fsi = new FsInfo(fi);
				fsi.area = area;
				fsInfos.add(fsi);
			}
		}
		// Both branches read the parent folder, so the response is expected to carry one. The
		// total is the server's count and does not include the queued uploads placed at the front
		// of the list.
		return (response.getSelfFolder() != null) ? new FolderBrowseReturn(response.getSelfFolder().getDisplay(), response.getSelfFolder().getIspublic(),
				fsInfos, response.getParentFolder().getId(), response.getParentFolder().getName(), response.getTotalcount()) : new FolderBrowseReturn(fsInfos, response.getParentFolder().getId(),
				response.getParentFolder().getName(), response.getTotalcount());
	}

	// Offline mode
	public FolderBrowseReturn getOffLineFolderBrowseReturn(String fid, int sort, int sortByDesc,
			boolean pageEnable, int pagesize, int page, String savePath) {

		// Works like getFolderBrowseReturn but through the offline helper with a single save path.
		// It always uses this.apicfg and leaves the area of each entry unset. fid must not be
		// null, since it is dereferenced at once.
		boolean isBackUp = fid.equals("system.backup.root");
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();

		if (!isBackUp && page == 1) {
			if (fid.equals("system." + this.apicfg.packageDisplay + ".home.root")) {
				fsInfos = getUploadFileDir(0);
			} else {
				try {
					long uploadFolder = Long.valueOf(fid);
					if (uploadFolder > 0) {
						fsInfos = getUploadFileDir(uploadFolder);
					}
				} catch (Exception e) {
				}
			}
		}

		BaseHelper apihelper = new OfflineFolderBrowseHelper(fid, sort, sortByDesc, pageEnable, pagesize, page, savePath);
		FolderBrowseResponse response = null;
		try {
			response = (FolderBrowseResponse) apihelper.process(apicfg);
		} catch (AAAException e) {
			return new FolderBrowseReturn(AAAERROR_2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(NOTCONFIRMEMAIL_252);
		} catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				errMsg = ">>" + e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		Iterator<FileInfo> fileItems = response.getFileList().iterator();
		while (fileItems.hasNext()) {
			FileInfo fi = fileItems.next();
			if (!fi.getIsencrypted() && !fi.getIsorigdeleted()) {
				if (isBackUp)
					fi.setIsbackup(true);
				FsInfo fsi = new FsInfo(fi);
				fsInfos.add(fsi);
			}
		}

		return (response.getSelfFolder() != null) ? new FolderBrowseReturn(
				response.getSelfFolder().getDisplay(), response.getSelfFolder().getIspublic(), fsInfos,
				response.getParentFolder().getId(), response.getParentFolder().getName(),
				response.getTotalcount()) : new FolderBrowseReturn(fsInfos, response.getParentFolder().getId(), response.getParentFolder()
				.getName(), response.getTotalcount());
	}

	/**
	 * Pages through shared entries of every kind, starting after firstentrybound. Every entry is
	 * kept without filtering. The total is -1 and the parent id and name are empty strings.
	 */
	public FolderBrowseReturn getSharedEntries(int sortby, int sortdirection, int pagesize, String firstentrybound) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		BaseHelper apihelper = new GetSharedEntriesHelper(EntryInfo.KIND.ALL, pagesize, sortby, sortdirection, firstentrybound);
		GetSharedEntriesResponse response = null;
		try {
			response = (GetSharedEntriesResponse) apihelper.process(apicfg);
		} catch (AAAException e) {
			return new FolderBrowseReturn(AAAERROR_2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(NOTCONFIRMEMAIL_252);
		} catch (Exception e) {
			// A message-less exception still sets errMsg, to ">>null".
			errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}

		Iterator<SharedEntry> seItems = response.getSharedEntryList().iterator();
		while (seItems.hasNext()) {
			SharedEntry se = seItems.next();
			FsInfo fsi = new FsInfo(se);
			fsInfos.add(fsi);
		}

		return new FolderBrowseReturn(fsInfos, "", "", -1);
	}

	// getLatestChangeFiles//

	public FolderBrowseReturn getRecentChanges(int top, int sortdirection, String... xmlSavePath) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		// Uses the same fixed root list as the other recent-file queries in this class.
		String targetroot = "0,-3,-5";
		BaseHelper apihelper = new GetLatestChangeFilesHelper(top, targetroot, sortdirection, xmlSavePath);
		GetLatestChangeFilesResponse response = null;
		try {
			response = (GetLatestChangeFilesResponse) apihelper.process(apicfg);
		} catch (AAAException e) {
			return new FolderBrowseReturn(AAAERROR_2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(NOTCONFIRMEMAIL_252);
		} catch (Exception e) {
			errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}

		Iterator<BaseEntry> fileItems = response.getLatestChangeFileList().iterator();
		while (fileItems.hasNext()) {
			BaseEntry fi = fileItems.next();
			// Infected entries and entries flagged as originally deleted are dropped.
			if (!fi.getIsInfected() && !fi.getIsOrigdeleted()) {
				FsInfo fsi = new FsInfo(fi);
				fsInfos.add(fsi);
			}
		}
		// The total reported is the requested top, not the number of entries kept: top 20 with 15
		// entries left still reports 20.
		return new FolderBrowseReturn(fsInfos, "", "", top);
	}

	// end getLatestChangeFiles//

	/**
	 * Quick search for Offline Mode
	 * 
	 * @param isFullTextSearch
	 * @param keyword
	 * @param markid
	 * @param pagesize
	 * @param offset
	 * @param orderByTime
	 * @param orderDescending
	 * @param xmlSavePath
	 * @return
	 */
	public FolderBrowseReturn getOfflineQuickSearchFileDir(boolean isFullTextSearch, String keyword,
			String markid, int pagesize, int offset, boolean orderByTime,
			boolean orderDescending, String... xmlSavePath) {

		// Passing ext as null makes the offline SQL path run both the folder query and the file
		// query.
		return getOfflineSearchFileDir(isFullTextSearch, keyword, markid, null, pagesize,
				offset, orderByTime, orderDescending, xmlSavePath);

	}

	/**
	 * Search for Offline Mode
	 * 
	 * @param isFullTextSearch
	 * @param keyword
	 * @param markid
	 * @param ext
	 * @param pagesize
	 * @param offset
	 * @param orderByTime
	 * @param orderDescending
	 * @param xmlSavePath
	 * @return
	 */
	public FolderBrowseReturn getOfflineSearchFileDir(boolean isFullTextSearch, String keyword, String markid, String ext, int pagesize, int offset, boolean orderByTime, boolean orderDescending, String... xmlSavePath) {
		// Mirrors searchFileDir, but SQL queries go through SearchHandler.getOfflineSqlQuery, and
		// any other exception returns null with errMsg set. The full-text branch calls the same
		// SearchHandler.getFulltextQuery as the online search.
		FulltextQueryResponse response = null;
		List<EntryInfo> elist = null;
		int naviTotal = -1;
		String fileXmlPath = null;
		String folderXmlPath = null;
		if (isFullTextSearch) {
			try {
				response = SearchHandler.getFulltextQuery(apicfg, keyword, markid, ext, pagesize, offset);

				if (null == response) {
					errMsg = "err.full.text.null";
					Log.w(TAG, "getDefaultFulltextQuery null");
				} else if (response.getStatus() != 0) {
					errMsg = "err.full.text.ngstatus";
					Log.w(TAG, "getDefaultFulltextQuery status!=0");
				} else {
					naviTotal = response.getTotal();
					elist = response.getEntries();
				}

			} catch (AAAException e) {
				return new FolderBrowseReturn(AAAERROR_2);
			}
		} else {

			// With an extension filter the folder query is skipped, and the count starts from 0
			// with an empty list.
			if (ext != null && ext.length() != 0) { // if search FILE_KIND
				naviTotal = 0;
				elist = new LinkedList<EntryInfo>();
			} else { // if search FOLDER_KIND
				try {

					if (xmlSavePath != null && xmlSavePath[0] != null && xmlSavePath[0].trim().length() > 0) {
						folderXmlPath = xmlSavePath[0] + ".folder";
					}
					response = SearchHandler.getOfflineSqlQuery(apicfg, keyword, markid, ext, pagesize, offset, Kind.FOLDER, orderByTime, orderDescending, folderXmlPath);

					if (null == response) {
						errMsg = "err.sql.folder.null";
						Log.d(TAG, "getDefaultSqlQuery: response is null(query folder)");
					} else if (response.getStatus() != 0) {
						errMsg = "err.sql.folder.ngstatus";
						Log.d(TAG, "getDefaultSqlQuery: response folder status is not 0");
					} else {
						naviTotal = response.getTotal();
						elist = response.getEntries();
					}

				} catch (AAAException aae) {
					return new FolderBrowseReturn(AAAERROR_2);
				} catch (Exception e) {
					errMsg = ">>" + e.getMessage();
					e.printStackTrace();
					return null;
				}
			}

			try {
				if (xmlSavePath != null && xmlSavePath[0] != null && xmlSavePath[0].trim().length() > 0) {
					fileXmlPath = xmlSavePath[0] + ".file";
				}
				response = SearchHandler.getOfflineSqlQuery(apicfg, keyword, markid, ext, pagesize, offset, Kind.FILE, orderByTime, orderDescending, fileXmlPath);

				if (null == response) {
					errMsg = "err.sql.folder.null";
					Log.d(TAG, "getDefaultSqlQuery: response is null(query file)");
				} else if (response.getStatus() != 0) {
					errMsg = "err.sql.folder.ngstatus";
					Log.d(TAG, "getDefaultSqlQuery: response file status is not 0");
				} else {
					// Folder and file totals are added as in searchFileDir: folder 12 plus file 30
					// gives 42, and a failed folder query counts as 0.
					if (naviTotal < 0)
						naviTotal = 0;
					naviTotal += response.getTotal();
					if (elist == null)
						elist = new LinkedList<EntryInfo>();
					if (response.getEntries() != null)
						elist.addAll(response.getEntries());
				}
			} catch (AAAException e) {
				return new FolderBrowseReturn(AAAERROR_2);
			} catch (Exception e) {
				errMsg = ">>" + e.getMessage();
				e.printStackTrace();
				return null;
			}
		}
		return EntryInfoList2Browse(elist, naviTotal);
	}

	/**
	 * Recent changes for Offline Mode
	 */
	public FolderBrowseReturn getOfflineRecentChanges(int top, int sortdirection, String xmlSavePath) {
		// Same filtering and totals as getRecentChanges, but it reads through the offline helper
		// with a single save path.
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		String targetroot = "0,-3,-5";
		BaseHelper apihelper = new OfflineGetLatestChangeFilesHelper(top, targetroot, sortdirection, xmlSavePath);
		GetLatestChangeFilesResponse response = null;
		try {
			response = (GetLatestChangeFilesResponse) apihelper.process(apicfg);
		} catch (AAAException e) {
			return new FolderBrowseReturn(AAAERROR_2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(NOTCONFIRMEMAIL_252);
		} catch (Exception e) {
			errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}

		Iterator<BaseEntry> fileItems = response.getLatestChangeFileList().iterator();
		while (fileItems.hasNext()) {
			BaseEntry fi = fileItems.next();
			if (!fi.getIsInfected() && !fi.getIsOrigdeleted()) {
				FsInfo fsi = new FsInfo(fi);
				fsInfos.add(fsi);
			}
		}
		return new FolderBrowseReturn(fsInfos, "", "", top);
	}

	/**
	 * Get latest uploads
	 */
	public FolderBrowseReturn getRecentUploads(int top, int sortdirection) {
		// Unlike the recent-changes methods, it keeps every returned entry without checking
		// infected or deleted flags. The total is again the requested top.
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		String targetroot = "0,-3,-5";
		BaseHelper apihelper = new GetLatestUploadsHelper(top, targetroot, sortdirection);
		GetLatestUploadsResponse response = null;
		try {
			response = (GetLatestUploadsResponse) apihelper.process(apicfg);
		} catch (AAAException e) {
			return new FolderBrowseReturn(AAAERROR_2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(NOTCONFIRMEMAIL_252);
		} catch (Exception e) {
			errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}

		Iterator<BaseEntry> fileItems = response.getLLastestUploadsList().iterator();
		while (fileItems.hasNext()) {
			BaseEntry fi = fileItems.next();
				FsInfo fsi = new FsInfo(fi);
				fsInfos.add(fsi);
		}
		return new FolderBrowseReturn(fsInfos, "", "", top);
	}

	/**
	 * Reads upload-queue items for the current user and folder from the local database through
	 * UploadQueueHelper and wraps each one as an FsInfo. ctx must be set, and folder 0 stands for
	 * the home root.
	 */
	private List<FsInfo> getUploadFileDir(long folderid) {

		LinkedList<UploadItem> uiList = UploadQueueHelper.getAllUploadNoReadyQueueByUploadFolder(ctx, apicfg.userid, folderid);
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		Iterator<UploadItem> uploadItems = uiList.iterator();
		while (uploadItems.hasNext()) {
			UploadItem ui = uploadItems.next();
			FsInfo fsi = new FsInfo(ui);
			fsInfos.add(fsi);
		}
		return fsInfos;
	}

	/**
	 * Status codes placed in a FolderBrowseReturn: 2 when an AAAException is caught, 252 when the
	 * email is not confirmed.
	 */
	private static final int AAAERROR_2 = 2;
	private static final int NOTCONFIRMEMAIL_252 = 252;
	public boolean isBackup = false;
	public boolean isOriginalDel = false;
	public boolean isReadOnly = false;

	/**
	 * Builds the kind and the extension string from the file types. An AAAException requests a new
	 * token but still returns null, so the caller has to retry. An APIException is printed and
	 * gives null.
	 */
	private FulltextQueryResponse getSqlQuery(ApiConfig apicfg, String keyword, String markid, FileType[] fts, int pagesize, int offset) {
		Kind kind = getKind(fts);
		String extStr = makeExtStr(fts);

		SqlQueryHelper apihelper = new SqlQueryHelper(keyword, markid, pagesize, offset, kind, extStr, null);
		FulltextQueryResponse response = null;

		try {
			response = (FulltextQueryResponse) apihelper.process(apicfg);
		} catch (AAAException e) {
			LoginHandler.requestToken(apicfg);
		} catch (APIException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Same flow as getSqlQuery, but with an empty markid and no XML save path.
	 */
	private FulltextQueryResponse getFulltextQuery(ApiConfig apicfg, String keyword, FileType[] fts, int pagesize, int offset) {
		Kind kind = getKind(fts);
		String extStr = makeExtStr(fts);

		FulltextQueryHelper apihelper = new FulltextQueryHelper(keyword, "", pagesize, offset, kind, extStr);
		FulltextQueryResponse response = null;

		try {
			response = (FulltextQueryResponse) apihelper.process(apicfg);
		} catch (AAAException e) {
			LoginHandler.requestToken(apicfg);
		} catch (APIException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns ALL as soon as any element is ALL, otherwise FILE. The array must be non-null, since
	 * it is iterated directly.
	 */
	private Kind getKind(FileType[] fts) {
		Kind rtn = Kind.FILE;

		for (FileType ft : fts) {
			if (ft == FileType.ALL) {
				rtn = Kind.ALL;
				break;
			}
		}

		return rtn;
	}

	/**
	 * The separator that joins extensions in the filter strings, matching the "jpg or doc" format
	 * that searchFileDir takes.
	 */
	private final String OR = " or ";

	/**
	 * Example: PIC gives "jpeg or jpg or bmp or png". ALL joins the document, picture, video and
	 * music lists with the same separator.
	 */
	private String FileType2Ext(FileType ft) {
		String rtn = "";
		switch (ft) {
			case ALL:
				rtn = DOC_EX + OR + PIC_EX + OR + VID_EX + OR + MUS_EX;
				break;
			case DOC:
				rtn = DOC_EX;
				break;
			case PIC:
				rtn = PIC_EX;
				break;
			case VIDEO:
				rtn = VID_EX;
				break;
			case MUSIC:
				rtn = MUS_EX;
				break;
		}
		return rtn;
	}

	/**
	 * Example: {DOC, VIDEO} gives the document list, then " or ", then "flv or 3gp". A null or
	 * empty array gives "".
	 */
	private String makeExtStr(FileType[] ft) {
		StringBuffer sb = new StringBuffer();
		if (ft != null && ft.length > 0) {
			sb.append(FileType2Ext(ft[0]));
			for (int i = 1; i < ft.length; i++) {
				sb.append(OR).append(FileType2Ext(ft[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * Byte units, each 1024 times the one before. The long literal keeps the products in long
	 * arithmetic, so TB is 1099511627776.
	 */
	private final long KB = 1024l;
	private final long MB = 1024 * KB;
	private final long GB = 1024 * MB;
	private final long TB = 1024 * GB;

	/**
	 * Extension lists for each FileType, joined by the same " or " separator so that FileType2Ext
	 * can chain them.
	 */
	final String DOC_EX = "pdf" + OR + "doc" + OR + "docx" + OR + "html" + OR + "htm" + OR + "txt";
	final String PIC_EX = "jpeg" + OR + "jpg" + OR + "bmp" + OR + "png";
	final String VID_EX = "flv" + OR + "3gp";
	final String MUS_EX = "aac" + OR + "ac3" + OR + "aiff" + OR + "ape" + OR + "flac" + OR + "mp2" + OR + "mp3" + OR + "ogg" + OR + "wav" + OR + "wma";

	/**
	 * Chooses both the query kind in getKind and the extension filter in FileType2Ext.
	 */
	public enum FileType {
		ALL, DOC, PIC, VIDEO, MUSIC
	}

	public enum SearchType {

		FULL_TEXT, SQL
	}

}
