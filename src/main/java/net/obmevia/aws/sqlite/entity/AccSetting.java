package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

import com.brireria.memo.AWSMemo;

/**
 * 個人化設定 - Record the Personal Settings
 *
 */
public class AccSetting {

    /**
     * 使用者名稱 User account
     */
    public String userid = null;
    /**
     * 瀏覽排序 Browse sort type
     *
     * <p>non_display<p/>
     */
    public int browseSort = 2;
    /**
     * 瀏覽排序(遞減或遞增) Browse sort by desc
     *
     * <p>non_display<p/>
     */
    public int browseSortByDesc = 1;
    /**
     * 離線功能 Offline root id
     *
     * <p>non_display<p/>
     */
    public String offlineRootStr = String.valueOf(AWSMemo.offlineObj.recentChangeIdInDb);
    /**
     * File filter
     *
     * <p>non_display<p/>
     */
    public String filefilter = "0";
    /**
     * 備忘錄根目錄 My memo root folder id, default -999
     *
     * <p>non_display<p/>
     */
    public long memoFolder = -999;

    /**
     * 快速上傳目錄 - Quick Upload Folder Id, default -999
     */
    public long quickUploadFolder = -999;
    /**
     * No default value; stays null until set from a cursor.
     */
    public String quickUploadFolderName;
    /**
     * 最近上傳目錄 - Recent Upload Folder Id, default -999
     */
    public long recentUploadFolder = -999;
    public String recentUploadFolderName;
    /**
     * 自動上傳照片 - Auto upload Photo
     */
    public int autoUploadPhoto = 0;
    /**
     * 自動上傳影片 - Auto upload Video
     */
    public int autoUploadVideo = 0;

    /**
     * 舊照片補傳 - Upload old media
     */
    public int uploadOldMedia = 0;

    /**
     * Photo and video start/end ids default to 0.
     */
    public long photoStartUploadId = 0L;
    public long photoEndUploadId = 0L;
    /**
     * 照片自動上傳目錄 - Photo Auto Upload Folder Id, default -999
     */
    public long photoUploadFolder = -999;
    public long videoStartUploadId = 0L;
    public long videoEndUploadId = 0L;
    /**
     * 影片自動上傳目錄 - Video Auto Upload Folder Id, default -999
     */
    public long videoUploadFolder = -999;

    /** Current Navigate */
    public String navigate = null;

    /**
     * Empty Constructor
     */
    public AccSetting() {
    }

    /**
     * Set Member Value by Cursor
     *
     * @param cr
     */
    public AccSetting(Cursor cr) {
        // Cursor columns must follow this exact order. The two browse-sort columns are read only
        // to advance the index.
        int idx = 0;
        userid = cr.getString(idx++);
        cr.getInt(idx++);// browseSort column, not restored
        cr.getInt(idx++);// browseSortByDesc column, not restored
        quickUploadFolder = cr.getInt(idx++);// quickUploadFolder
        offlineRootStr = cr.getString(idx++);// offlineRootStr
        filefilter = cr.getString(idx++);// filefilter
        memoFolder = cr.getInt(idx++);// memoFolder

        quickUploadFolderName = cr.getString(idx++);
        recentUploadFolder = cr.getInt(idx++);
        recentUploadFolderName = cr.getString(idx++);

        autoUploadPhoto = cr.getInt(idx++);// autoUploadPhoto
        autoUploadVideo = cr.getInt(idx++);// autoUploadVideo

        uploadOldMedia = cr.getInt(idx++);// uploadOldMedia

        photoStartUploadId = cr.getLong(idx++);
        photoEndUploadId = cr.getLong(idx++);
        photoUploadFolder = cr.getLong(idx++);
        videoStartUploadId = cr.getLong(idx++);
        videoEndUploadId = cr.getLong(idx++);
        videoUploadFolder = cr.getLong(idx++);
        // The last column is the current navigate value.
        navigate = cr.getString(idx++);
    }

    /**
     * Set Member Value by
     */
    public AccSetting(String userid) {
        this.userid = userid;
    }

    /**
     * Set Member Value by @param
     */
    public AccSetting(String userid, int browsesort, int browseSortByDesc,
                      long quickUploadFolder, String offlineRootStr, String filefilter,
                      long memoFolder, String navigate) {
        // Only the fields assigned here are taken from the arguments. The others keep their
        // declared defaults, including the upload folders at -999.
        this.userid = userid;
        this.quickUploadFolder = quickUploadFolder;
        this.offlineRootStr = offlineRootStr;
        this.filefilter = filefilter;
        this.memoFolder = memoFolder;

        this.navigate = navigate;
    }

    /**
     * Only the identity and browse fields are printed. The upload and offline fields are left out.
     */
    @Override
    public String toString() {
        String rtn = "";
        rtn += "userid=" + userid;
        rtn += "\nbrowsesort=" + browseSort;
        rtn += "\nbrowseSortByDesc=" + browseSortByDesc;
        rtn += "\nquickUploadFolder=" + quickUploadFolder;
        rtn += "\nfilefilter=" + filefilter;
        rtn += "\nmemoFolder=" + memoFolder;
        return rtn;
    }

    /**
     * 重設Upload and offline setting
     */
    public void resetOfflineSetting(){
        // The user id is cleared as well. filefilter becomes "" rather than the "0" default. The
        // upload folder ids are kept.
        userid = null;
        offlineRootStr = null;
        filefilter = "";
        navigate = null;
    }


}
