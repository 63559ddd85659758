package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

import net.obmevia.aws.handler.entity.FsInfo;

/**
 * 離線物件 - A Offline Item <br/>
 *
 */
public class OfflineItem {

	/**
	 * rowId -1 and entryId -999 mark an item not yet loaded from or saved to the table.
	 */
	public long rowId = -1;
	public String userId;

	/** This is the entryId, not a row Id */
	public long entryId = -999;	//id
	public String display;
	public long size = 0;
	public int entryType = FsInfo.EntryType.File.getInt();	//entry_type_int
	public long offlineParent = -999;
	public long lastModifyTime = 0;
	public String offlinePath;
	public int readOnly = 0;
	public String mark = "";

	/**
	 * Empty Constructor
	 */
	public OfflineItem() {
	}

	/**
	 * Set Member Value by Cursor
	 *
	 * @param cr
	 */
	public OfflineItem(Cursor cr) {
		// Cursor columns must follow the field order from rowId to mark.
		int idx = 0;

		this.rowId = cr.getLong(idx++);
		this.userId = cr.getString(idx++);
		this.entryId = cr.getLong(idx++);	//id
		this.display = cr.getString(idx++);
		this.size = cr.getLong(idx++);
		this.entryType = cr.getInt(idx++);	//entry_type_int
		this.offlineParent = cr.getLong(idx++);
		this.lastModifyTime = cr.getLong(idx++);
		this.offlinePath = cr.getString(idx++);
		this.readOnly = cr.getInt(idx++);
		this.mark = cr.getString(idx++);
	}

	/**
	 * Set Member Value by @param
	 *
	 * @param userId
	 * @param fsinfo
	 * @param offlineParent
	 * @param offlinePath
	 */
	public OfflineItem(String userId, FsInfo fsinfo, long offlineParent, String offlinePath) {
		this.userId = userId;

		// Sits outside the try, so a non-numeric fsinfo.id throws out of the constructor.
		this.entryId = Long.parseLong(fsinfo.id);
		this.display = fsinfo.display;
		this.size = fsinfo.fsize;
		this.entryType = fsinfo.entryType.getInt();

		this.offlineParent = offlineParent;
		// last modify time: last write, else creation, else last access time
		try {
			// A value that is present but non-numeric throws into the catch, so the next attribute
			// is not tried. rt stays 0 when all three are blank.
			long rt = 0;
			if (fsinfo.attribute != null && fsinfo.attribute.getLastwritetime() != null && fsinfo.attribute.getLastwritetime().trim().length() > 0) {
				rt = Long.valueOf(fsinfo.attribute.getLastwritetime());
			}
			else if (fsinfo.attribute != null && fsinfo.attribute.getCreationtime() != null && fsinfo.attribute.getCreationtime().trim().length() > 0) {
				rt = Long.valueOf(fsinfo.attribute.getCreationtime());
			}
			else if (fsinfo.attribute != null && fsinfo.attribute.getLastaccesstime() != null && fsinfo.attribute.getLastaccesstime().trim().length() > 0) {
				rt = Long.valueOf(fsinfo.attribute.getLastaccesstime());
			}
			// Only a positive timestamp replaces the default of 0.
			if (rt > 0)
				this.lastModifyTime = rt;
		}
		catch (Exception e) {
		}

		// Either a read-only entry or isbackup "1" gives 1. A null isbackup counts as not a
		// backup.
		this.readOnly = ((fsinfo.isReadOnly) || (fsinfo.isbackup != null && fsinfo.isbackup.equals("1"))) ? 1 : 0;
		this.offlinePath = offlinePath;
		// A starred entry is marked "1"; all others get "".
		this.mark = (fsinfo.isStarred) ? "1" : "";
	}

	/**
	 * Set Member Value by @param
	 *
	 * @param rowId
	 * @param userId
	 * @param entryId
	 * @param display
	 * @param size
	 * @param entryType
	 * @param offlineParent
	 * @param lastModifyTime
	 * @param offlinePath
	 * @param readOnly
	 * @param mark
	 */
	public OfflineItem(long rowId, String userId, long entryId,
			String display, long size, int entryType, long offlineParent,
			long lastModifyTime, String offlinePath, int readOnly, String mark) {
		this.rowId = rowId;
		this.userId = userId;

		this.entryId = entryId;
		this.display = display;
		this.size = size;
		this.entryType = entryType;

		this.offlineParent = offlineParent;
		this.lastModifyTime = lastModifyTime;
		this.offlinePath = offlinePath;
		this.readOnly = readOnly;
		this.mark = mark;
	}

	@Override
	public String toString() {
		String rtn = "";
		rtn += "entryId=" + entryId;
		rtn += "\nsize=" + size;
		return rtn;
	}
}
