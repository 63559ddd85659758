/*
 * Holds the UI flags for showing the backup and collection folders, and an optional service
 * gateway URL. Every constructor gives priority to the app resource staticServiceGateway: when its
 * trimmed text is longer than one character it becomes userDefineServiceGateway, otherwise the
 * value stays null or, for a cursor, comes from the third column. The argument constructor keeps
 * the folder flags only when AWSMemo.isPrivateCloud is true.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

/**
 * 使用UI呈現 - Settings for show some UI
 * 
 */
public class LocalSetting {

    /** Show MyBackup Folder */
	public int showmybackup = 0;
	/** Show MyCollection Folder */
	public int showmycollection = 0;
    /** 靜態設定Service Gateway url */
    public String userDefineServiceGateway = null;

	/**
	 * Empty Constructor
	 */
	public LocalSetting() {
		if (AWSMemo.isPrivateCloud) {
			this.showmybackup = showmybackup;
			this.showmycollection = showmycollection;
		}

        // A resource of " x " trims to "x", length 1, so it is ignored; when used, the untrimmed
        // string is stored.
        if(AWSMemo.applicationContext.getResources().getString(
                R.string.staticServiceGateway).trim().length() > 1)
            this.userDefineServiceGateway = AWSMemo.applicationContext.getResources().getString(
                R.string.staticServiceGateway);
	}

	/**
	 * Set Member Value by @param
	 *
	 * @param showmybackup
	 * @param showmycollection
	 */
	public LocalSetting(int showmybackup, int showmycollection) {
		// Outside a private cloud both flags become 0 whatever was passed.
		if (AWSMemo.isPrivateCloud) {
			this.showmybackup = showmybackup;
			this.showmycollection = showmycollection;
		} 
		else {
			this.showmybackup = 0;
			this.showmycollection = 0;
		}

        if(AWSMemo.applicationContext.getResources().getString(
                R.string.staticServiceGateway).trim().length() > 1)
            this.userDefineServiceGateway = AWSMemo.applicationContext.getResources().getString(
                R.string.staticServiceGateway);

	}

	/**
	 * Set Member Value by Cursor
	 *
	 * @param cr
	 */
	public LocalSetting(Cursor cr) {
		int idx = 0;

		showmybackup = cr.getInt(idx++);
		showmycollection = cr.getInt(idx++);

        // When the resource wins, the third column is never read, so any value stored there is
        // ignored.
        if(AWSMemo.applicationContext.getResources().getString(
                R.string.staticServiceGateway).trim().length() > 1)
            this.userDefineServiceGateway = AWSMemo.applicationContext.getResources().getString(
                R.string.staticServiceGateway);
        else
            this.userDefineServiceGateway = cr.getString(idx++);
	}

	@Override
	public String toString() {
		String rtn = "";
		rtn += "showmybackup=" + showmybackup;
		rtn += "\nshowmycollection=" + showmycollection;
		return rtn;
	}

}
