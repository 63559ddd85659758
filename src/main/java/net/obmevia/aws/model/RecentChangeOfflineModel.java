/*
 * Keeps a local offline folder in step with the account's recent cloud changes. startSync runs
 * only when offline use is allowed and the login checks out, and it fetches recent changes.
 * compareSync then queues downloads for eligible files that are missing locally or differ in size,
 * and starts the download service. After that it deletes local files whose names are absent from
 * the fetched list. Files are matched by display name alone, and eligibility depends on size and
 * the account's category filter.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.os.RemoteException;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.DownloadService;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;

public class RecentChangeOfflineModel {
	private static final String TP_IMAGE = " jpg gif png jpeg bmp";
	private static final String TP_VIDEO = " avi mp4 mpeg mpg m4v mov mkv vob vcd svcd rm rmvb divx wmv 3gp 3gpp flv";
	private static final String TP_MUSIC = " mp3";
	private static final String TP_DOCS = " html htm xml xls ppt doc xlsx pptx docx odt ods odp pdf epub rtf txt";

	private ApiConfig apicfg;

	private Context ctx;
	private File recentChangeDirectory;

	/**
	 * Holds a message key set by validateApicfg: "" on OK, a freeze, fail or connect key
	 * otherwise, and null when no branch matched.
	 */
	private String errMsg;

	public RecentChangeOfflineModel(Context ctx, ApiConfig apicfg) {
		this.apicfg = apicfg;
		this.ctx = ctx;
	}

	public boolean startSync() {
		boolean rtn = false;

		if (AWSMemo.canDoOffline()) {
			// valid apicfg
			validateApicfg(ctx, apicfg, 0);
			// validateApicfg may have replaced this.apicfg with the config stored under "0", so
			// this check applies to that config.
			if (apicfg != null && apicfg.token != null) {
				FolderBrowseHandler fbHandler = new FolderBrowseHandler(ctx, apicfg);
				FolderBrowseReturn fbRtn = fbHandler.getRecentChanges(20, 1);

				if (fbRtn != null && fbRtn.getStatus() == 0) {
					if (AWSMemo.downloadInterface != null) {
						// Comparison runs only while the download interface is set; otherwise
						// startSync returns false.
						rtn = compareSync(fbRtn.getFsInfos());
					}
				}
			}
		}

		return rtn;
	}

	private boolean compareSync(List<FsInfo> fsInfos) {
		recentChangeDirectory = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
		if (!recentChangeDirectory.exists()) {
			recentChangeDirectory.mkdirs();
		}

		Iterator<FsInfo> itms = fsInfos.iterator();
		// Null when the folder is empty or holds only .nomedia, and every check below treats null
		// as having no local files.
		Map<String, File> savedFileList = getFileList(recentChangeDirectory);
		Map<String, FsInfo> cloudFileMap = null;
		FsInfo ei;
		boolean rtn = true;
		final String savePath = recentChangeDirectory.getAbsolutePath();

		while (itms.hasNext()) {
			ei = itms.next();
			if (AWSMemo.offlineObj.canOffline) {
				if (canFileOffline(ei)) {
					// A file is queued when no local file has its display name or the local length
					// differs from fsize; an equal size counts as up to date.
					if (savedFileList == null || (!savedFileList.containsKey(ei.display))
							|| (savedFileList.containsKey(ei.display) && (savedFileList.get(ei.display).length() != ei.fsize))) {
						// add to download queue
						DownloadItem di = new DownloadItem();
						di.userid = apicfg.userid;
						di.autoRename = 0;
						di.fileid = Long.parseLong(ei.id);
						di.filename = ei.display;
						di.notifyOpenFile = 0;
						di.savepath = savePath;
						di.size = ei.fsize;

						DownloadQueueHelper.insertDownloadItem(ctx, di);
					}
				}
			}

			// add to cloud file map
			if (cloudFileMap == null) {
				cloudFileMap = new HashMap<String, FsInfo>();
			}
			// Every cloud entry is recorded, even ones the filter skipped, so those files already
			// on disk are kept by the deletion below.
			cloudFileMap.put(ei.display, ei);
		}
		DownloadService.isOfflineProcessing = false;
		if (AWSMemo.offlineObj.canOffline && AWSMemo.canDoOffline()) {
			try {
				// A RemoteException from the service is ignored, and the deletion step still runs.
				AWSMemo.downloadInterface.startDownload();
			} catch (RemoteException e) {
			}

			// check cloud delete file, and delete local file
			if (savedFileList != null && savedFileList.size() > 0) {
				Iterator<String> savedfs = savedFileList.keySet().iterator();
				String key;
				while (savedfs.hasNext()) {
					key = savedfs.next();
					// cloudFileMap is null only for an empty cloud list, and then nothing is
					// deleted.
					if ((cloudFileMap != null) && (!cloudFileMap.containsKey(key))) {
						// delete file
						File delFile = savedFileList.get(key);
						if (delFile.exists()) {
							delFile.delete();
						}
					}
				}
			}
		}

		// Returns true whenever it reaches here, however many files were queued or deleted.
		return rtn;
	}

	private Map<String, File> getFileList(File directory) {
		Map<String, File> fileList = null;
		if (directory.isDirectory()) {
			// Lists names only, without recursion; subfolders become entries too.
			String[] children = directory.list();
			for (int i = 0; i < children.length; i++) {
				if (!children[i].equals(".nomedia")) {
					if (fileList == null) {
						fileList = new HashMap<String, File>();
					}
					fileList.put(children[i], new File(directory, children[i]));
				}
			}
		}
		return fileList;
	}

	/**
	 * On Err it calls itself with rtyCnt plus one; starting from 0, the third Err (rtyCnt 2,
	 * 2+1>=3) sets "err.connect", so validation runs at most three times.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
		errMsg = null;
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
			if (aaastat == LoginHandler.AAAStatus.FREEZE) {
				errMsg = "err.login.freeze";
			} else {
				errMsg = "";
			}
			// On OK or FREEZE the field takes the config stored under "0", not the validated
			// parameter.
			this.apicfg = AWSMemo.getApiCfg("0");
		} else if (aaastat == LoginHandler.AAAStatus.NG) {
			errMsg = "err.login.fail";
		} else if (aaastat == LoginHandler.AAAStatus.Err) {
			if (rtyCnt + 1 >= 3) {
				// connect fail
				errMsg = "err.connect";
			} else {
				validateApicfg(ctx, apicfg, ++rtyCnt);
			}
		}
	}

	private boolean canFileOffline(FsInfo fi) {
		boolean rtn = false;
		// Files over 30 MB (31,457,280 bytes) are never taken offline. An empty filter allows
		// every category. Otherwise the category number must be one of the numbers in the filter
		// string.
		if (fi.fsize <= (1024 * 1024 * 30) && AWSMemo.accSetting != null) {
			if (AWSMemo.accSetting.filefilter != null && AWSMemo.accSetting.filefilter.trim().length() != 0) {
				// The filter is split on runs of characters other than digits and '-': "0, 2"
				// gives ["0","2"], so documents and video pass, and an unknown extension (-1)
				// passes only if "-1" is listed.
				if (Arrays.asList(AWSMemo.accSetting.filefilter.split("[^-0-9]+")).contains(String.valueOf(getFileFilterNo(fi)))) {
					rtn = true;
				}
			} else {
				rtn = true;
			}
		}

		return rtn;
	}

	// doc 0 , img 1 , video 2, music 3
	private int getFileFilterNo(FsInfo fi) {
		int rtn = -1;
		int dotPos = fi.display.lastIndexOf(".");
		if (dotPos > -1) {
			// The extension is compared in lowercase without its dot, so "Photo.JPG" gives "jpg"
			// and 1; no dot or an unlisted extension leaves -1.
			String fileExt = fi.display.substring(dotPos + 1).trim().toLowerCase();
			if (fileExt.equals("doc") || fileExt.equals("pdf") || fileExt.equals("docx") || fileExt.equals("rtf")
					|| fileExt.equals("xls") || fileExt.equals("xlsx") || fileExt.equals("ppt")
					|| fileExt.equals("pptx") || fileExt.equals("txt") || fileExt.equals("odt")
					|| fileExt.equals("ods") || fileExt.equals("odp") || fileExt.equals("epub")) {
				rtn = 0;
			} else if (fileExt.equals("jpg") || fileExt.equals("gif") || fileExt.equals("png")
					|| fileExt.equals("jpeg") || fileExt.equals("bmp")) {
				rtn = 1;
			} else if (fileExt.equals("avi") || fileExt.equals("mp4") || fileExt.equals("mpeg")
					|| fileExt.equals("mpg") || fileExt.equals("m4v") || fileExt.equals("mov")
					|| fileExt.equals("mkv") || fileExt.equals("vob") || fileExt.equals("vcd")
					|| fileExt.equals("svcd") || fileExt.equals("rm") || fileExt.equals("rmvb")
					|| fileExt.equals("divx") || fileExt.equals("wmv") || fileExt.equals("3gp")
					|| fileExt.equals("3gpp") || fileExt.equals("flv")) {
				rtn = 2;
			} else if (fileExt.equals("mp3") || fileExt.equals("m4a") || fileExt.equals("mid")
					|| fileExt.equals("xmf") || fileExt.equals("ogg") || fileExt.equals("wav")
					|| fileExt.equals("amr")) {
				rtn = 3;
			}
		}
		return rtn;
	}
}
