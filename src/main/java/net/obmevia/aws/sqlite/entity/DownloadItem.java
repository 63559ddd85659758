/*
 * Holds one download record and carries it between a database cursor, an Android Parcel and debug
 * text. The Cursor constructor reads eleven columns by position, and writeToParcel and
 * readFromParcel move the same eleven fields in the same order, so adding a field means changing
 * both parcel methods and the query's column order together. percent is in neither path, so it is
 * 0 after a cursor load or an unparcel. Items built from arguments keep idx -1 and status -1 until
 * those fields are set.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下載物件 / 所有會被下載的物件 - Record the Every Download Item and Information<br/>
 * 下載物件暫存的資訊<br/>
 * 
 */
public class DownloadItem implements Parcelable { 
    /** 資料庫PK Record ID (PK) */
	public long idx = -1;
	/** User account (user login account) */
	public String userid = null;
	/** area id */
    public int areaid = 0;
    /** 文件ID File entry unique id */
	public long fileid = -999;
	/** 儲存路徑 File path and destination path, local path */
	public String savepath = null;
	/** 檔名 */
	public String filename = null;
	/** 檔案大小 File size (Bytes) */
	public long size = 0;
	/** 檔案上傳時間 File upload timestamp */
	public long fileuploadtime = 0;
	/** 狀態 Download status */
	public int status = -1;
	/** 下載百分比 Download percentage */
	public int percent = 0;
	/** 自動更改名稱 */
	public int autoRename = 1;
	/** 通知後開啟檔案 */
	public int notifyOpenFile = 1;

	/**
	 * Empty Constructor
	 */
	public DownloadItem() {
	}
	
	public DownloadItem(Cursor cr) {
		// The local idx is the column counter; the field of the same name is reached through
		// this.idx and is filled from the first column.
		int idx = 0;
		this.idx = cr.getLong(idx++);
		userid = cr.getString(idx++);
		areaid = cr.getInt(idx++);
		fileid = cr.getLong(idx++);
		savepath = cr.getString(idx++);
		filename = cr.getString(idx++);
		size = cr.getLong(idx++);
		fileuploadtime = cr.getLong(idx++);
		status = cr.getInt(idx++);
		autoRename = cr.getInt(idx++);
		notifyOpenFile = cr.getInt(idx++);
	}

	/**
	 * Set Member Value by @param
	 */
	public DownloadItem(String userid, int areaid, long fileid, String savepath, String filename, long size,
						long fileuploadtime) {
		// Leaves idx at -1, status at -1, and autoRename and notifyOpenFile at 1.
		this.userid = userid;
		this.areaid = areaid;
		this.fileid = fileid;
		this.savepath = savepath;
		this.filename = filename;
		this.size = size;
		this.fileuploadtime = fileuploadtime;
	}
	/**
	 * Same as the seven-argument form but also sets autoRename and notifyOpenFile, which otherwise
	 * stay 1.
	 */
	public DownloadItem(String userid, int areaid, long fileid, String savepath, 
			String filename, long size, long fileuploadtime, int autoRename, int notifyOpenFile) {
		this.userid = userid;
		this.areaid = areaid;
		this.fileid = fileid;
		this.savepath = savepath;
		this.filename = filename;
		this.size = size;
		this.fileuploadtime = fileuploadtime;
		this.autoRename = autoRename;
		this.notifyOpenFile = notifyOpenFile;
	}

	/**
	 * Android calls createFromParcel to rebuild an item sent through a Parcel, and newArray to
	 * create arrays of items.
	 */
	public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
		   @Override
		   public DownloadItem createFromParcel(Parcel in) {
		       return new DownloadItem(in);
		   }

		   @Override
		   public DownloadItem[] newArray(int size) {
		       return new DownloadItem[size];
		   }
		};
		

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}
	
	
	public void readFromParcel(Parcel in) {
		// Reads in exactly the order writeToParcel writes; a mismatch would shift every later
		// value into the wrong field.
		idx = in.readLong();

		userid = in.readString();
		areaid = in.readInt();

		fileid = in.readLong();
		savepath = in.readString();
		filename = in.readString();
		size = in.readLong();
		fileuploadtime = in.readLong();
		status = in.readInt();
		autoRename = in.readInt();
		notifyOpenFile = in.readInt();

	}
	
	public DownloadItem(Parcel in) {
		readFromParcel(in);
		
	}
	

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Order must match readFromParcel: long, string, int, long, string, string, long, long,
		// int, int, int.
		out.writeLong(idx);
		
		out.writeString(userid);
		out.writeInt(areaid);

		out.writeLong(fileid);
		out.writeString(savepath);
		out.writeString(filename);
		out.writeLong(size);
		out.writeLong(fileuploadtime);
		out.writeInt(status);
		out.writeInt(autoRename);
		out.writeInt(notifyOpenFile);
	}

	@Override
	public String toString() {
		String rtn = "";
		rtn += "idx=" + idx;
		rtn += "\nuserid=" + userid;
		rtn += "\nareaid=" + areaid;
		rtn += "\nfileid=" + fileid;
		rtn += "\nsavepath=" + savepath;
		rtn += "\nfilename=" + filename;
		rtn += "\nsize=" + size;
		rtn += "\nfileuploadtime=" + fileuploadtime;
		rtn += "\nstatus=" + status;
		rtn += "\nautoRename=" + autoRename;
		rtn += "\nnotifyOpenFile=" + notifyOpenFile;

		return rtn;
	}

	
}
