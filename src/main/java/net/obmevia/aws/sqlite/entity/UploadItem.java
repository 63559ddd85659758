/*
 * Describes one upload job. It can be built from arguments, from a database cursor row or from a
 * Parcel, and written back to a Parcel so it can pass between Android components. The cursor and
 * Parcel paths cover the same eleven fields in the same order. percent is in neither, so it resets
 * to 0 after either round trip. getNowAttribute builds a timestamped attribute XML string that the
 * caller can store in attr.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.brireria.memo.R;

import java.util.Date;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Attribute;

public class UploadItem implements Parcelable {
	public static final int UP_FILE=3;//一般檔案
	public static final int UP_VIDEO=4;//影片
	public static final int UP_QSHARE=5;//頁面跳出快速分享
	/**
	 * These three are string resource ids, so their values come from the generated R class rather
	 * than being small fixed numbers; they share the uptype field with UP_FILE, UP_VIDEO and
	 * UP_QSHARE.
	 */
	public static final int UP_CAME=R.string.photo_memo_title;//相片備忘錄回傳
	public static final int UP_AUDI=R.string.audio_memo_title;//語音備忘錄回傳
	public static final int UP_NOTE=R.string.text_memo_title;//文字備忘錄回傳
	
	public long idx = 0;
	public String userid = null;
	public String path = null;
	public String uploadFileName = null;
	public long size = -1;
	public int uptype = UP_FILE;
	public long uploadFolder = -999;
	public int status=-1;
	public String attr = "";
	public int percent = 0;
	public long uploadFileId = -999;
	public int delAfterUpload = 0;
	
	public UploadItem(){
		
	}
	
	/**
	 * Reads columns 0 to 10 by position, so the query must select idx, userid, path,
	 * uploadFileName, size, uptype, uploadFolder, status, attr, uploadFileId and delAfterUpload in
	 * that order.
	 */
	public UploadItem(Cursor cr){
		int scnt=0;
		this.idx = cr.getLong(scnt++);
		this.userid = cr.getString(scnt++);
		this.path = cr.getString(scnt++);
		this.uploadFileName = cr.getString(scnt++);
		this.size = cr.getLong(scnt++);
		this.uptype = cr.getInt(scnt++);
		this.uploadFolder = cr.getLong(scnt++);
		this.status = cr.getInt(scnt++);
		this.attr = cr.getString(scnt++);
		this.uploadFileId = cr.getLong(scnt++);
		this.delAfterUpload = cr.getInt(scnt++);
	}
	
	public UploadItem(Parcel in){
		readFromParcel(in);
	}

	public UploadItem(String userid, String path, String uploadFileName,
			long size, int uptype, long uploadFolder, String attr) {
		super();
		this.userid = userid;
		this.path = path;
		this.uploadFileName = uploadFileName;
		this.size = size;
		this.uptype = uptype;
		this.uploadFolder = uploadFolder;
		this.attr = attr;
	}

	public UploadItem(String userid, String path, String uploadFileName,
			long size, int uptype, long uploadFolder, String attr, int delAfterUpload) {
		super();
		this.userid = userid;
		this.path = path;
		this.uploadFileName = uploadFileName;
		this.size = size;
		this.uptype = uptype;
		this.uploadFolder = uploadFolder;
		this.attr = attr;
		this.delAfterUpload = delAfterUpload;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void readFromParcel(Parcel in) {  
		//read in same order of writeToParcel()
		idx = in.readLong();
		userid = in.readString();
		path = in.readString();
		uploadFileName = in.readString();
		size = in.readLong();
		uptype = in.readInt();
		uploadFolder = in.readLong();
		status = in.readInt();
		attr = in.readString();
		uploadFileId = in.readLong();
		delAfterUpload = in.readInt();
	} 

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Any change to this order or field set must be mirrored in readFromParcel, which reads
		// the values back by position.
		out.writeLong(idx);
		out.writeString(userid);
		out.writeString(path);
		out.writeString(uploadFileName);
		out.writeLong(size);
		out.writeInt(uptype);
		out.writeLong(uploadFolder);
		out.writeInt(status);
		out.writeString(attr);
		out.writeLong(uploadFileId);
		out.writeInt(delAfterUpload);
	}
	
	public static final Parcelable.Creator<UploadItem> CREATOR = new Parcelable.Creator<UploadItem>() {  
        public UploadItem createFromParcel(Parcel in) {  
            return new UploadItem(in);  
        }  
  
        public UploadItem[] newArray(int size) {  
            return new UploadItem[size];  
        }
    };
    
    public String getNowAttribute(){
		
        // Seconds since the epoch: 1700000000123 ms divided by 1000 gives "1700000000", which is
        // used for creation, access and write time alike.
        String dateinfo = String.valueOf( ( new Date() ).getTime() / 1000L );
		
        Attribute at = new Attribute();
		at.setCreationtime(dateinfo);
		at.setLastaccesstime(dateinfo);
		at.setLastwritetime(dateinfo);
		at.setxMachinename("android");
		at.setClienttype(ApiCookies.sid);
		// The XML is only returned; attr on this item is left unchanged.
		String retValue = at.toXml();
		return retValue;
	}
    
    @Override
    public String toString(){
    	// status, percent, uploadFileId and delAfterUpload are left out.
    	String retStr="";
    	retStr+="idx="+idx;
    	retStr+="\nuserid="+userid;    	
		retStr+="\npath="+path;
		retStr+="\nuploadFileName="+uploadFileName;
		retStr+="\nsize="+size;
		retStr+="\nuptype="+uptype;
		retStr+="\nuploadFolder="+uploadFolder;
		retStr+="\nattr="+attr;
		return retStr;
	}
}
