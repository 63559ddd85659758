/*
 * Loads one page of a folder, share, recent-changes or recent-upload listing in the background and
 * turns it into a BrowseVo for an AsynTaskListener. doInBackground picks the source from the
 * BrowseToObject's type: the offline cache, the server, or one with the other as fallback. It may
 * also save an opened share into the memo folder. It keeps the result in fbRtn and returns a
 * status code. onPostExecute then reads fbRtn and merges its entries into the caller's fsInfos
 * list, adding "more" rows and, for recent-changes and folder browsing, date separator rows. The
 * separators' list positions are recorded in the application object's dateSeparateIdx array.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.util.Log;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.aws.vo.BrowseVo.BrowseStatus;

/**
 * Runs its work in doInBackground and delivers the outcome from onPostExecute. Every outcome ends
 * in either taskSuccess or taskOtherProblem on the listener.
 */
public class OfflineBrowseTask extends AWSBaseAsynTask {
    /* 宣告TAG */
    public static final String TAG = "OfflineBrowseTask";

    private FolderBrowseHandler fbHandler;
    /**
     * Written by doInBackground and read by onPostExecute; for result code 1 it is non-null with a
     * non-null entry list.
     */
    private FolderBrowseReturn fbRtn;
    /**
     * The value object handed to the listener; folder id, name and cache flag are set in the
     * background step, and the rest is filled in onPostExecute.
     */
    private BrowseVo bv = new BrowseVo(BrowseToObject.BrowseType.Browse);
    /**
     * The caller's list of entries already shown; onPostExecute may drop its last row, append to
     * it, or replace it with a new list when page 1 is loaded.
     */
    private List<FsInfo> fsInfos;
    private BrowseToObject bto;
    private Date nowDate;

    /**
     * Set to true once the share-save folder create reports status 0 or 214, or throws an
     * APIException with status 60.
     */
    public boolean saveSharedSuccess = false;

    /**
     * Bucket index of the last date separator added, 0 = today up to 4 = older than 30 days; stays
     * -1 if no separator was added.
     */
    public int dateSeperate = -1;
    /**
     * When true, a missing offline cache ends the Browse case with -10 and the server is not
     * asked.
     */
    private boolean browseCacheFirst = false;

    public OfflineBrowseTask(Context _context, BrowseToObject _bto
            , List<FsInfo> _fsInfos, AsynTaskListener listener) {
        super(_context);

        fsInfos = _fsInfos;
        bto = _bto;

        // Midnight at the end of today, taken once per task, so all item ages in one run are
        // measured from the same point.
        nowDate = getDayEndTime(new Date());
        this.listener = listener;
    }

    public OfflineBrowseTask(Context _context, BrowseToObject _bto
            , List<FsInfo> _fsInfos, boolean _browseCacheFirst, AsynTaskListener listener) {
        super(_context);

        fsInfos = _fsInfos;
        bto = _bto;

        nowDate = getDayEndTime(new Date());
        browseCacheFirst = _browseCacheFirst;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        // -2 sends onPostExecute to onFailAuth, the same path as a status 2 or 252 from the
        // server.
        if (bto == null) {
            return -2;
        }

        // Value 0 marks the start; each result branch of onPostExecute reports 100, except the
        // success path for code 1 reached through a -2.
        publishProgress(0);

        fbHandler = new FolderBrowseHandler(context, bto.getApicfg());

        bv.setBrowsePage(bto.getBrowsePage());

        apicfg = bto.getApicfg();

        // Both root aliases are collapsed to "0", and both backup-root aliases to "-3", so the id
        // passed to the handler and used in the cache file name is always the short form.
        if (bto.getBrowseType() == BrowseType.Browse) {
            if (bto.getBrowseId() != null && bto.getBrowseId().length() > 0) {
                if (bto.getBrowseId().equals("0") ||
                        bto.getBrowseId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                    bto.setBrowseId("0");
                    bv.setBrowseFolderId("0");
                    bto.setBackup(false);
                    bto.setReadOnly(false);
                } else if (bto.getBrowseId().equals("-3") ||
                        bto.getBrowseId().equals("system.backup.root")) {
                    // The backup root is browsed as read only; onPostExecute copies both flags
                    // from bto into bv.
                    bto.setBrowseId("-3");
                    bv.setBrowseFolderId("-3");
                    bto.setBackup(true);
                    bto.setReadOnly(true);
                } else if (apicfg != null && apicfg.MySyncFolderId != null &&
                        apicfg.MySyncFolderId.equals(bto.getBrowseId())) {
                    // The sync folder keeps its own id but is forced writable and not backup; no
                    // folder name is set here.
                    bv.setBrowseFolderId(bto.getBrowseId());

                    bto.setBackup(false);
                    bto.setReadOnly(false);
                } else {
                    bv.setBrowseFolderId(bto.getBrowseId());
                    bv.setBrowseFolderName(bto.getBrowseName());
                }
            }

            // bto.toString() also names the cache file, so the same request object text reads the
            // same cached XML.
            if (browseCacheFirst) {
                fbRtn = fbHandler.getOffLineFolderBrowseReturn(bto.getBrowseId()
                        , bto.getSortBy().getInt(), bto.getSortDirection().getInt()
                        , bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(),
                        getSavePath(bto.toString()));

                if (fbRtn == null) return -10;
            } else {
                // The offline cache is tried first; the server is asked only when that returns
                // null.
                fbRtn = fbHandler.getOffLineFolderBrowseReturn(bto.getBrowseId()
                        , bto.getSortBy().getInt(), bto.getSortDirection().getInt()
                        , bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(),
                        getSavePath(bto.toString()));

                if (fbRtn == null) {
                    //如果沒有抓到離線快取，這時需要去server取看看
                    try {
                        // The 0 passed here is the only argument not also given to the offline
                        // call.
                        FolderBrowseReturn _fbRtn = fbHandler.getFolderBrowseReturn(bto.getBrowseId()
                                , 0, bto.getSortBy().getInt(), bto.getSortDirection().getInt()
                                , bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(),
                                getSavePath(bto.toString()));

                        if (_fbRtn == null) return -10;
                        else fbRtn = _fbRtn;
                    } catch (Exception e) {

                        return -10;
                    }
                } else {
                    // Only an offline hit is flagged as cached data; a server result leaves the
                    // flag unchanged.
                    bv.setCachData(true);
                }
            }
        } else if (bto.getBrowseType() == BrowseType.AllShares) {
            // Takes up to 100 shared entries from page 1, with no sort values from bto.
            fbRtn = fbHandler.getSharedEntries(0, 1, 100, "");
        } else if (bto.getBrowseType() == BrowseType.RecentChanges) {
            // Server first here, the reverse of Browse; the offline copy is read only when the
            // server call returns null.
            fbRtn = fbHandler.getRecentChanges(20, 1, getSavePath(bto.toString()));

            if (fbRtn == null) {
                fbRtn = fbHandler.getOfflineRecentChanges(20, 1, getSavePath(bto.toString()));

                // With both sources null but the internet reported up, the task falls through and
                // ends with result 0, the general server error.
                if (fbRtn == null && AWSMemo.haveInternet() == false) {
                    return -10;
                }
            }
        } else if (bto.getBrowseType() == BrowseType.RecentUpload) {
            fbRtn = fbHandler.getRecentUploads(20, 1);
        } else if (bto.getBrowseType() == BrowseType.ShareDataBrowse) {
            // The browse id must parse as a long in this case; otherwise parseLong throws.
            fbRtn = fbHandler.getSharedBrowseReturn(Long.parseLong(bto.getBrowseId())
                    , bto.getArea(), bto.getEntryType(), bto.getSortBy().getInt()
                    , bto.getSortDirection().getInt(), bto.isPageEnable()
                    , bto.getPageSize(), bto.getBrowsePage(),
                    getSavePath(bto.toString()));

            /*********************************************************************************/
            //資料夾名稱優先使用傳入的名稱, 沒有的話就用分享儲存字串
            /*********************************************************************************/
            if (fbRtn != null && fbRtn.getStatus() == 0) {
                bv.setBrowseFolderId(bto.getBrowseId());

                if (bto != null && bto.getBrowseName() != null &&
                        bto.getBrowseName().trim().length() > 0) {
                    bv.setBrowseFolderName(bto.getBrowseName());
                } else {
                    bv.setBrowseFolderName(fbRtn.getShareSavedStr());
                }

                // Timestamps are whole seconds since the epoch; for example, 1700000000123 ms
                // becomes "1700000000".
                Attribute at = new Attribute();
                String currentM = String.valueOf(new Date().getTime() / 1000);
                at.setCreationtime(currentM);
                at.setLastaccesstime(currentM);
                at.setLastwritetime(currentM);
                at.setxMachinename("android");

                /*********************************************************************************/
                //自動將分享檔案或是資料夾儲存到資料夾中
                /*********************************************************************************/
                if (bto.getNeedToSaveShareCode() != null) {
                    ApiConfig userApicfg = AWSMemo.getApiCfg("0");
                    long memoFolderId = AWSMemo.getMemoFolder();

                    // A memo folder id of 0 or below skips the save entirely, and
                    // saveSharedSuccess stays false.
                    if (memoFolderId > 0) {
                        // The new folder sits under the memo folder and is named share code,
                        // colon, saved share string; the attribute XML is URL-encoded with the
                        // platform default encoding.
                        FolderCreateHelper helper = new FolderCreateHelper(
                                String.valueOf(memoFolderId)
                                , bto.getNeedToSaveShareCode() + ":" + fbRtn.getShareSavedStr()
                                , URLEncoder.encode(at.toXml()), false);

                        try {
                            FolderCreateResponse response
                                    = (FolderCreateResponse) helper.process(userApicfg);

                            // Status 214 is also counted as saved, as is APIException status 60
                            // below.
                            if (response.getStatus() == 0 || response.getStatus() == 214) {
                                saveSharedSuccess = true;
                            }
                        } catch (APIException apie) {
                            if (apie.status == 60) {
                                saveSharedSuccess = true;
                            } else {
                                Log.d(getClass().getName(), apie.getMessage());
                            }
                        }
                    }
                }
            }
        }

        // Error statuses are checked before the entry list, so a result carrying entries but
        // status 2 still ends as -2.
        if (fbRtn != null &&
                (fbRtn.getStatus() == 2
                        || fbRtn.getStatus() == 252)) {
            return -2;
        } else if (fbRtn != null && fbRtn.getStatus() == 219){
            return -219;
        } else if (fbRtn != null && fbRtn.getFsInfos() != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Code 1 guarantees fbRtn and its entry list are non-null, so the steps below read them
        // without checks.
        if(result == 1) {
            //如果有多頁，且現在已經不是在第一頁，且最後一筆是"更多"資料夾，把他從清單中先移除，再放入新的item
            if(bto.getBrowsePage() > 1 && fsInfos != null && fsInfos.size() > 0 &&
                    (fsInfos.get(fsInfos.size() - 1).entryType == FsInfo.EntryType.SearchMore
                            || fsInfos.get(fsInfos.size() - 1).entryType == FsInfo.EntryType.BrowseMore))
                fsInfos.remove(fsInfos.size() - 1);

            // Page 1 always starts a new list, so rows from an earlier browse are dropped rather
            // than repeated.
            if(fsInfos == null || bto.getBrowsePage() == 1) fsInfos = new LinkedList<FsInfo>();

            String display = fbRtn.getDisplay();
            if(display != null && display.trim().length() > 0) {
                bv.setBrowseFolderName(display);
            }

            if(fbRtn.getIspublic()) {
                bv.setPublic(true);
            }
            bv.setBrowseTotal(fbRtn.getFbTotal());
            bv.setBrowsePage(bto.getBrowsePage());
            bv.setBrowseType(bto.getBrowseType());

            // Only recent changes, recent music and folder browsing get date separators; every
            // other type appends the page as is.
            if(bv.getBrowseType() != BrowseType.RecentChanges && bv.getBrowseType() != BrowseType.RecentMusic &&
                    bv.getBrowseType() != BrowseType.Browse) {
                fsInfos.addAll(fbRtn.getFsInfos());
            } else {
                ((AWSMemo) context.getApplicationContext()).playList = fbRtn.getFsInfos();
                //將server回來的FSInfo進行手術動作
                for(int i = 0 ; fbRtn.getFsInfos() != null && i < fbRtn.getFsInfos().size() ; i++) {
                    // The application's playList is set to the server list itself, not to the list
                    // with separators.
                    FsInfo _tmpItem = fbRtn.getFsInfos().get(i);
                    // The first item picks the opening separator; on a following page it is
                    // compared with the last item already listed instead. Later separators come
                    // only when an item crosses into an older bucket than the one before it, so
                    // the list has to run newest first.
                    if(i == 0 && bto.getBrowsePage() > 1 && fsInfos.size() > 0) {
                        fsInfos = compareDateAndProcessFsInfo(fsInfos, fsInfos.get(fsInfos.size() - 1), _tmpItem);
                    } else if(i == 0) {    //尚未進入迴圈比較資料前, 需要將第一個item放進list中
                        // Creation times are seconds, so they are scaled to milliseconds before
                        // being compared with nowDate.
                        long l = Long.parseLong(_tmpItem.attribute.getCreationtime()) * 1000;
                        Date _pewDate = new Date(l);
                        long difference = (nowDate.getTime() - _pewDate.getTime()) / 1000;  //相差多少秒

                        // Ages are counted back from the end of today; for example, an item
                        // created at 10:00 today is 14 h = 50400 s old, which is under 86400, so
                        // it is placed under Today.
                        if (difference < 86400L) {  //差異小於一天，Today
                            dateSeperate = 0;
                            ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                            fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_today)));  //今天
                            fsInfos.add(_tmpItem);
                        } else if (difference < 172800L) {  //差異小於兩天，YesterDay
                            dateSeperate = 1;
                            ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                            fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));  //昨天
                            fsInfos.add(_tmpItem);
                        } else if (difference < 604800L) {  //差異小於一周，A week ago
                            dateSeperate = 2;
                            ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                            fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_week)));  //一週前
                            fsInfos.add(_tmpItem);
                        } else if (difference < 2592000L) {  //差異小於一個月，A month ago
                            dateSeperate = 3;
                            ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                            fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_month)));  //一個月前
                            fsInfos.add(_tmpItem);
                        } else {
                            // Over 30 days the whole server list is appended with no separator,
                            // and the break stops the loop, since no later item can fall in a
                            // newer bucket.
                            dateSeperate = 4;
                            //大於一個月, Long time ago
                            fsInfos.addAll(fbRtn.getFsInfos());
                            break;
                            //break是為了減少比較的次數, 因為如果大於一個月之後, 就可以全部直接塞進去不需要再做比較了
                        }
                    } else if(i > 0) {
                        // Each later item is compared with the one before it in the server list,
                        // not with the last row of fsInfos.
                        fsInfos = compareDateAndProcessFsInfo(fsInfos, fbRtn.getFsInfos().get(i-1), _tmpItem);
                    }
                }
            }

            // A "more" row is added while earlier pages hold fewer than the total. For example,
            // page 2 of size 20 gives 40, which is below a total of 45, so the row is added. It is
            // removed again at the start of the next page.
            if (bto.isPageEnable() && ((bto.getBrowsePage() * bto.getPageSize()) < fbRtn.getFbTotal())) {
                bv.setBrowseTotal(fbRtn.getFbTotal());
                fsInfos.add(new FsInfo(FsInfo.EntryType.BrowseMore, context.getString(R.string.common_more)));
            }
            bv.setFsInfos(fsInfos);

            bv.setStatus(BrowseStatus.Success);

            bv.setParentFolderId(fbRtn.getParentFolderId());
            bv.setParentFolderName(fbRtn.getParentFolderName());

            bv.setBackup(bto.isBackup());
            bv.setReadOnly(bto.isReadOnly());

            publishProgress(100);

            // The listener receives bv; fsInfos, bto and fbRtn stay held by this task.
            listener.taskSuccess(TAG, bv);
        } else if(result == -2) {    //認證失敗或沒有瀏覽物件
            onFailAuth();
        } else if(result == -10) {
            publishProgress(100);
            listener.taskOtherProblem(TAG, bv);
        } else if(result == -219) {
            publishProgress(100);

            bv.setFsInfos(fsInfos);
            bv.setBrowseTotal(0);
            bv.setStatus(BrowseStatus.GeneralErr);
            bv.setErrMsg(context.getString(R.string.invalid_share_msg));
            listener.taskOtherProblem(TAG, bv);
        } else {
            bv.setFsInfos(fsInfos);
            bv.setBrowseTotal(0);
            bv.setStatus(BrowseStatus.GeneralErr);
            bv.setErrMsg(context.getString(R.string.dialog_svr_err));
            listener.taskOtherProblem(TAG, bv);

            publishProgress(100);
        }
    }

	/*
     * fsInfos - 就是我們要顯示給客戶的list
	 * preItem - 上一個item, 餵進去的目的是為了拿到這個上一個item的日期, 做動作用的
	 * nextItem - 就是這一個item是預定要被放進fsInfos中的
	 */
    private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> fsInfos, FsInfo preItem, FsInfo nextItem) {
        // Adds at most one separator before nextItem, then nextItem itself. Any exception, such as
        // a creation time that does not parse, leaves nextItem out of the list.
        long difference;
        try {
            Date _preDate = new Date(Long.parseLong(preItem.attribute.getCreationtime()) * 1000);
            Date _nextDate = new Date(Long.parseLong(nextItem.attribute.getCreationtime()) * 1000);

            difference = (nowDate.getTime() - _preDate.getTime()) / 1000;  //上一個item相差多少秒
            long difference2 = (nowDate.getTime() - _nextDate.getTime()) / 1000; //目前的item相差多少秒

            // The oldest threshold is checked first, so when several are crossed only the bucket
            // nextItem lands in gets a separator. For example, a previous item 1 day old and a
            // next item 14 days old fail the 30-day test and match the 7-day test, adding index 3.
            if (difference < 2592000L && difference2 >= 2592000L) {
                //在月(30天)之前
                dateSeperate = 4;
                ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_month_ago)));  //一個月前
            } else if (difference < 604800L && difference2 >= 604800L) {
                //在周(7天)之前
                dateSeperate = 3;
                ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_month)));  //一個月前
            } else if (difference < 172800L && difference2 >= 172800L) {
                //在兩天之前
                dateSeperate = 2;
                ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_week)));  //一週前
            } else if (difference < 86400L && difference2 >= 86400L) {
                //在一天之前
                dateSeperate = 1;
                ((AWSMemo)context.getApplicationContext()).dateSeparateIdx[dateSeperate] = fsInfos.size();
                fsInfos.add(new FsInfo(FsInfo.EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));  //昨天
            }

            // nextItem is added even when no threshold was crossed, which keeps items in the same
            // bucket together under one separator.
            fsInfos.add(nextItem);
        } catch (Exception ex) {
        } catch (Throwable t) {
        }

        return fsInfos;
    }

    /**
     * Used for result -2. It drops the saved token and stores the config, then reports a server
     * error to the listener.
     */
    protected void onFailAuth() {
        bv.setFsInfos(fsInfos);
        bv.setBrowseTotal(0);
        bv.setStatus(BrowseStatus.GeneralErr);

        apicfg.token = null;
        // A config with a real area id is saved under that id; a null, blank or "0" area id is
        // saved under "0".
        if (apicfg.areaid != null && apicfg.areaid.equals("0") == false
                && apicfg.areaid.trim().length() > 0) {
            AWSMemo.saveApiCfg(apicfg.areaid, apicfg);
        } else {
            AWSMemo.saveApiCfg("0", apicfg);
        }

        bv.setErrMsg(context.getString(R.string.dialog_svr_err));
        publishProgress(100);

        listener.taskOtherProblem(TAG, bv);
    }

    /**
     * Returns null for a null source.
     */
    private Date getDayEndTime(Date source) {
        Date des = null;
        if (source != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(source);
            // Hour 24 is rolled by the lenient Calendar to 00:00 of the next day, giving the end
            // of the given day.
            c.set(Calendar.HOUR_OF_DAY, 24);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            des = c.getTime();
        }
        return des;
    }

    /**
     * Cache files are named by the given text plus ".xml", inside the browse cache root.
     */
    private String getSavePath(String fileName) {
        return new File(ExternalStorageHandler.getBrowseCacheRoot()
                , fileName + ".xml").getAbsolutePath();
    }
}
