package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

/**
 * 文件ID / 文件大小 / 檔案最後修改時間 - Record the File-ID, File-Size, LastModifyTime
 * 
 */
public class CacheItem {
    /** File-ID */
	public long fileid = 0;
    /** File Size ( Bytes ) */
	public long size = 0;
    /** File Last-Write Time */
	public long lastmodifytime = 0;

    /**
     * Empty Constructor
     */
    public CacheItem() {
    }

	/**
	 * Set Member Value by @param
	 *
	 * @param fileid
	 * @param size
	 * @param lastmodifytime
	 */
	public CacheItem(long fileid, long size, long lastmodifytime) {
		// Used by the cache table. A zero for any field matches the empty constructor's default.
		this.fileid = fileid;
		this.size = size;
		this.lastmodifytime = lastmodifytime;
	}

	/**
	 * Set Member Value by Cursor
	 *
	 * @param cr
	 */
	public CacheItem(Cursor cr) {
		// Cursor columns must be in the order fileid, size, lastmodifytime.
		int idx = 0;
		fileid = cr.getLong(idx++);
		size = cr.getLong(idx++);
		lastmodifytime = cr.getLong(idx++);
	}

	@Override
	public String toString() {
		String rtn = "";
		rtn += "fileid=" + fileid;
		rtn += "\nsize=" + size;
		rtn += "\nlastmodifytime=" + lastmodifytime;
		return rtn;
	}

}
