/*
 * FolderBrowseInfo is a flat, mutable row model for a browse list (a file, a folder or a
 * placeholder row), built from one of several API entity types or from a Bundle. Most entity
 * constructors follow the same order: copy id and display name, make sure an Attribute object
 * exists when both its times are blank, fill a creation time in epoch seconds from a text date,
 * turn boolean flags into "1"/"0" strings, choose an EntryType, and finally call parseAttribute so
 * every attribute time string ends up as epoch seconds where it can be read. putIntoBundle and the
 * Bundle constructor round-trip only a subset of the fields. getSizeDisp and parseFileType are
 * display helpers that read fsize and a file name.
 */
package net.obmevia.aws.api.entity;

import android.os.Bundle;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Flag strings hold "1" or "0" when the source entity reports them, and stay "" when a constructor
 * does not set them.
 */
public class FolderBrowseInfo {
	// 封装子资料夹与档案所需型态之资料集合
	public String id = "";
	public String display = "";
	/**
	 * The BaseEntry, EntryInfo and SharedEntry constructors set this and isowner to "", so "" here
	 * means not reported rather than false.
	 */
	public String isencrypted = ""; // 0 is false, 1 is true
	public String isowner = ""; // 0 is false, 1 is true
	public String isbackup = ""; // 0 is false, 1 is true
	public String isorigdeleted = ""; // 0 is false, 1 is true
	public String ispublic = "";
	public int area = 0;
	/**
	 * Saved into a Bundle as its int code under the "fi.isfolder" key, so that key carries every
	 * entry kind, not only the folder flag.
	 */
	public EntryType entryType = EntryType.File;
	public String issharing = "";
	public String ishidden = "";
	public String isinfected = "";
	public String version = ""; // fi.headversion
	/**
	 * -1 marks an unknown size; getSizeDisp returns "" for any negative value.
	 */
	public long fsize = -1; // in bytes
	public boolean isStarred = false;
	public String filecount = "";
	public String foldercount = "";
	public String sumfoldersize = "";
	/**
	 * Times are strings; after parseAttribute they hold epoch seconds when they could be parsed,
	 * otherwise they keep their original text.
	 */
	public Attribute attribute;
	public String accesscontrol = "";
	public boolean isReadOnly = false;
	public String localFilePath;
	
	public boolean isUploadQItem = false;
	public long fileUploadTime = 0; 
	
	public boolean isMarkProcessing = false;
	/**
	 * Reads the created-time strings of BaseEntry, FileInfo, FolderInfo and SharedEntry. Like the
	 * other two formats it parses in the default time zone, and each object owns its own instance.
	 */
	private final DateFormat createTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reads the compact time string returned by EntryInfo.getTime.
	 */
	private final DateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Used only by parseAttribute on the attribute's own time fields.
	 */
	private final DateFormat attTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	 
	/**
	 * Binary units: KB is 1024, MB is 1,048,576, GB is 1024^3 and TB is 1024^4 bytes.
	 */
	private final long KB = 1024;
	private final long MB = KB * KB;
	private final long GB = MB * KB;
	private final long TB = GB * KB;
	
	/**
	 * The key_id codes are what putIntoBundle stores, and getType turns them back into constants.
	 */
	public static enum EntryType
	{ 
		File (0),
		Folder (1),
		SearchMore(2),
		BrowseMore(3),
		SavedSearch(4),
		NUll (5),
		Separate (6),
		Process (7),
		ShareCollection(8);
	
		private final int key_id; 
		
		EntryType (int key_id)  
		{    
			this.key_id = key_id; 
		} 
		
		public static EntryType getType(int _id)  
		{    
			switch(_id)
			{
				// Any unknown code falls through to File, so 9 or -1 both give File.
				default:
				case 0:
					return File;
					
				case 1:
					return Folder;
					
				case 2:
					return SearchMore;
					
				case 3:
					return BrowseMore;
					
				case 4:
					return SavedSearch;
					
				case 5:
					return NUll;
					
				case 6:
					return Separate;
					
				case 7:
					return Process;
				
				case 8:
					return ShareCollection;
			}
		} 
		
		public int getInt() 
		{  
			return key_id; 
		}
		
		public String getString()
		{
			return String.valueOf(key_id);
		}
	}; 
	
	
	
	public FolderBrowseInfo() {
	}
	
	/**
	 * Reverse of putIntoBundle. A null bundle becomes an empty one, so Bundle.getString yields
	 * null for missing keys (not ""), booleans give false and fileUploadTime gives 0. attribute
	 * stays null and parseAttribute is not called.
	 */
	public FolderBrowseInfo(Bundle data)
	{
		
		if(data == null)
			data = new Bundle();
			
		id = data.getString("fi.id");
		display = data.getString("fi.display");
		isbackup = data.getString("fi.isbackup");
		isorigdeleted = data.getString("fi.isorigdeleted");
		ispublic = data.getString("fi.ispublic");
		isStarred = data.getBoolean("fi.isStarred");
		// A missing key gives 0 (File). "1" gives Folder and "4" gives SavedSearch. A non-numeric
		// string throws NumberFormatException out of the constructor.
		entryType = EntryType.getType(data.getString("fi.isfolder") != null ? Integer.valueOf(data.getString("fi.isfolder")) : 0);
		issharing = data.getString("fi.issharing");
		isReadOnly = data.getBoolean("fi.isReadOnly");
		
		fileUploadTime = data.getLong("fi.fileUploadTime");
		
		String sizebyte= data.getString("fi.size");
		// A missing or blank size gives -1. "-1" written by putIntoBundle also reads back as -1. A
		// non-numeric value throws NumberFormatException.
		fsize = (sizebyte != null && sizebyte.trim().length() != 0) ? Long.valueOf(sizebyte).longValue() : -1L;
	}
	
	public FolderBrowseInfo(BaseEntry fi) {
		id = fi.getId();
		display = fi.getRawfilename();
		attribute = fi.getAttribute();
		// The given Attribute is replaced only when it is null or both its lastwrite and creation
		// times are blank. If either time is present, the object is kept as is.
		if(attribute == null || ((attribute.getLastwritetime()== null || attribute.getLastwritetime().trim().length() <= 0)
					&& (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
		{
			// no attribute data
			attribute = new Attribute();
			// lastchangetime is copied without conversion; if it is in milliseconds,
			// parseAttribute later scales it down to seconds.
			if(fi.getLastchangetime() > 0)
				attribute.setLastwritetime(String.valueOf(fi.getLastchangetime()));
		}
		
		// Unlike the FileInfo and FolderInfo constructors, this runs even when the attribute
		// already had a creation time, so the created time overrides it. Milliseconds are divided
		// by 1000 with truncation. On a ParseException the earlier value stays.
		if(fi.getCreatedtime() != null && fi.getCreatedtime().trim().length() > 0)
		{
			try {
				Date _dateTemp = createTimeFormat.parse(fi.getCreatedtime().trim());
				attribute.setCreationtime(String.valueOf(_dateTemp.getTime()/1000));
			} catch (ParseException e) {
			}
		}
		
		isencrypted = "";
		isowner = "";
		fsize = fi.getSize();
		isbackup = fi.getIsBackup() ? "1" : "0";
		isorigdeleted = fi.getIsOrigdeleted() ? "1" : "0";
		ispublic = fi.getIsPublic() ? "1" : "0";
		// Starred only when marks is exactly "1".
		isStarred = fi.getMarks()!= null && fi.getMarks().length() > 0 && fi.getMarks().equals("1");
		entryType = EntryType.File;
		issharing = "";
		isReadOnly = false;
		isUploadQItem = false;
		
		parseAttribute();
	}
	
	/**
	 * EntryInfo supplies its time in the yyyyMMddHHmmss form. It counts as starred for any
	 * non-empty marks value, not only "1".
	 */
	public FolderBrowseInfo(EntryInfo fi) {
		id = fi.getId();
		display = fi.getRawentryname();
		attribute = fi.getAttribute();
		if(attribute == null || ((attribute.getLastwritetime()== null || attribute.getLastwritetime().trim().length() <= 0)
					&& (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
		{
			// no attribute data
			attribute = new Attribute();
		}
		
		if(fi.getTime()!= null && fi.getTime().trim().length() > 0)
		{
			try {
				Date _dateTemp = timeFormat.parse(fi.getTime().trim());
				attribute.setCreationtime(String.valueOf(_dateTemp.getTime()/1000));
			} catch (ParseException e) {
			}
		}
		
		isencrypted = "";
		isowner = "";
		isbackup = fi.getIsBackup() ? "1" : "0";
		isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
		ispublic = fi.getIspublic() ? "1" : "0";
		isStarred = fi.getMarks()!= null && fi.getMarks().length() > 0; 
		// Only KIND.FOLDER maps to Folder; every other kind becomes File.
		entryType = (fi.getKind() == EntryInfo.KIND.FOLDER) ? EntryType.Folder : EntryType.File;
		issharing = "";
		isReadOnly = false;
		fsize = fi.getSize();
		isUploadQItem = false;
		
		parseAttribute();
	}
	
	public FolderBrowseInfo(FileInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		if(attribute == null || ((attribute.getLastwritetime()== null || attribute.getLastwritetime().trim().length() <= 0)
					&& (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
		{
			// no attribute data
			attribute = new Attribute();
			// Here the created time is used only inside the replacement branch, so an attribute
			// that already had times is left to parseAttribute.
			if(fi.getCreatedtime() != null && fi.getCreatedtime().trim().length() > 0)
			{
				try {
					Date _dateTemp = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(_dateTemp.getTime()/1000));
				} catch (ParseException e) {
				}
			}
		}
		
		isencrypted = fi.getIsencrypted() ? "1" : "0";
		isowner = fi.getIsowner() ? "1" : "0";
		isbackup = fi.getIsbackup() ? "1" : "0";
		isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
		ispublic = fi.getIspublic() ? "1" : "0";
		if(fi.getMarkid() != null)
			isStarred = (fi.getMarkid().length()>0 && fi.getMarkid().equals("1")) ? true : false;
		else
			isStarred = false;
		entryType = EntryType.File;
		fsize = fi.getSize();
		isinfected = fi.getIsinfected() ? "1" : "0";
		// headversion is stored as text, matching the String type of version.
		version = String.valueOf(fi.getHeadversion());
		isReadOnly = false;
		isUploadQItem = false;
		
		parseAttribute();
	}
	
	public FolderBrowseInfo(FileInfo fi, EntryType etype) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		if(attribute == null || ((attribute.getLastwritetime()== null || attribute.getLastwritetime().trim().length() <= 0)
					&& (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
		{
			// no attribute data
			attribute = new Attribute();
			if(fi.getCreatedtime() != null && fi.getCreatedtime().trim().length() > 0)
			{
				try {
					Date _dateTemp = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(_dateTemp.getTime()/1000));
				} catch (ParseException e) {
				}
			}
		}
		
		// A SavedSearch row keeps only id, display and attribute from the FileInfo. Its flags stay
		// at their "" defaults and fsize stays -1.
		if(etype == EntryType.SavedSearch)
		{
			entryType = etype;
			isReadOnly = false;
			isUploadQItem = false;
		}
		else
		{
			isencrypted = fi.getIsencrypted() ? "1" : "0";
			isowner = fi.getIsowner() ? "1" : "0";
			isbackup = fi.getIsbackup() ? "1" : "0";
			isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
			ispublic = fi.getIspublic() ? "1" : "0";
			if(fi.getMarkid() != null)
				isStarred = (fi.getMarkid().length()>0 && fi.getMarkid().equals("1")) ? true : false;
			else
			{
				isStarred = false;
			}
			// Any etype other than SavedSearch still yields File here; the passed value is not
			// kept.
			entryType = EntryType.File;
			fsize = fi.getSize();
			isinfected = fi.getIsinfected() ? "1" : "0";
			version = String.valueOf(fi.getHeadversion());
			isReadOnly = false;
			isUploadQItem = false;
		}
		
		parseAttribute();
	}
	
	/**
	 * Placeholder rows: id stays "", attribute stays null and parseAttribute is not run. NUll and
	 * Separate rows are marked read-only.
	 */
	public FolderBrowseInfo(EntryType etype, String _display) {
		entryType = etype;
		display = _display;
		
		if(entryType == EntryType.NUll || entryType == EntryType.Separate)
		{
			isReadOnly = true;
		}
	}
	
	public FolderBrowseInfo(FolderInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		// The folder's size is its tree size, so getSizeDisp shows the whole subtree.
		fsize = fi.getTreeSize();
		if(attribute == null || ((attribute.getLastwritetime()== null || attribute.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)) )
		{
			// no attribute data
			attribute = new Attribute();
			if(fi.getCreatedtime() != null && fi.getCreatedtime().trim().length() > 0)
			{
				try {
					Date _dateTemp = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(_dateTemp.getTime()/1000));
				} catch (ParseException e) {
				}
			}
		}
		isencrypted = fi.getIsencrypted() ? "1" : "0";
		isowner = fi.getIsowner() ? "1" : "0";
		isbackup = fi.getIsbackup() ? "1" : "0";
		isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
		ispublic = fi.getIspublic() ? "1" : "0";
		if(fi.getMarkid() != null)
		{
			// Any non-empty markid counts as starred here, unlike the two-argument constructor,
			// which requires "1".
			isStarred = (fi.getMarkid().length()>0) ? true : false;
		}
		else
		{
			// On a null markid only a log line is written; isStarred keeps its default false.
			Log.e("FsInfo", "Markid IS NULL!!!");
		}
		entryType = EntryType.Folder;
		issharing = ""+(fi.getIssharing() ? "1" : "0");
		isReadOnly = false;
		isUploadQItem = false;
		
		parseAttribute();
	}
	
	public FolderBrowseInfo(FolderInfo fi, EntryType etype) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		if(attribute == null || ((attribute.getLastwritetime()== null || attribute.getLastwritetime().trim().length() <= 0)
					&& (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)) )
		{
			// no attribute data
			attribute = new Attribute();
			if(fi.getCreatedtime() != null && fi.getCreatedtime().trim().length() > 0)
			{
				try {
					Date _dateTemp = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(_dateTemp.getTime()/1000));
				} catch (ParseException e) {
				}
			}
		}
		
		// A ShareCollection row skips the flag copy and the size, so fsize stays -1 and the flags
		// stay "". issharing is not set in either branch of this constructor.
		if(etype == EntryType.ShareCollection)
		{
			entryType = etype;
			isReadOnly = false;
			isUploadQItem = false;
		}
		else
		{
			isencrypted = fi.getIsencrypted() ? "1" : "0";
			isowner = fi.getIsowner() ? "1" : "0";
			isbackup = fi.getIsbackup() ? "1" : "0";
			isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
			ispublic = fi.getIspublic() ? "1" : "0";
			if(fi.getMarkid() != null)
				isStarred = (fi.getMarkid().length()>0 && fi.getMarkid().equals("1")) ? true : false;
			else
			{
				isStarred = false;
			}
			entryType = EntryType.Folder;
			fsize = fi.getTreeSize();
			isinfected = "0";
			isReadOnly = false;
			isUploadQItem = false;
		}
		
		parseAttribute();
	}
	
	/**
	 * There is no blank-time replacement here, so attribute may be null; parseAttribute skips a
	 * null attribute.
	 */
	public FolderBrowseInfo(UserSharedFolderInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		accesscontrol = fi.getAccesscontrol();
		isReadOnly = true;
		entryType = EntryType.Folder;
		isUploadQItem = false;
		
		parseAttribute();
	}
	
	
	//OTS SHARE
	public FolderBrowseInfo(SharedEntry se) {
		// Combines both fallbacks when the attribute has no times: lastchangetime becomes the
		// write time and the created text becomes the creation time. The entry type comes from the
		// share's folder flag.
		id = se.getId();
		display = se.getRawentryname();
		attribute = se.getAttribute();
		if(attribute == null || ((attribute.getLastwritetime()== null || attribute.getLastwritetime().trim().length() <= 0)
					&& (attribute.getCreationtime() == null || attribute.getCreationtime().trim().length() <= 0)))
		{
			// no attribute data
			attribute = new Attribute();
			if(se.getLastchangetime() > 0 )
				attribute.setLastwritetime(String.valueOf(se.getLastchangetime()));
			if(se.getCreatedtime() != null && se.getCreatedtime().trim().length() > 0 )
			{
				try {
					Date _dateTemp = createTimeFormat.parse(se.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(_dateTemp.getTime()/1000));
				} catch (ParseException e) {
				}
			}
		}
		
		isencrypted = "";
		isowner = "";
		isbackup = se.getIsBackup() ? "1" : "0";
		fsize = se.getSize();
		isorigdeleted = se.getIsOrigdeleted() ? "1" : "0";
		ispublic = se.getIsPublic() ? "1" : "0";
		isStarred = (se.getMarks()!= null && se.getMarks().length() > 0 && se.getMarks().equals("1")) ? true : false; 
		entryType = se.getIsFolder() ? EntryType.Folder : EntryType.File;
		issharing = "";
		isReadOnly = false;
		isUploadQItem = false;
		
		parseAttribute();
	}
	
	/**
	 * A null argument creates a new Bundle. The same bundle is returned, so the result of a null
	 * call must be used. attribute, isencrypted, isowner, version and the other unlisted fields
	 * are not written and are lost on a round trip.
	 */
	public Bundle putIntoBundle(Bundle data)
	{
		
		if (data == null)
			data = new Bundle();
			
		data.putString("fi.id", id);
		data.putString("fi.display", display);
		data.putString("fi.isbackup", isbackup);
		data.putString("fi.isorigdeleted",isorigdeleted);
		data.putString("fi.ispublic",ispublic);
		data.putBoolean("fi.isStarred",isStarred);
		data.putString("fi.isfolder",String.valueOf(entryType.getInt()));
		data.putString("fi.issharing", issharing);
		data.putBoolean("fi.isReadOnly",isReadOnly);
	
		data.putLong("fi.fileUploadTime",fileUploadTime);
		
		// Always written, even -1, which the Bundle constructor parses back to -1.
		data.putString("fi.size", String.valueOf(fsize));
		
		return data;
	}
	
	public String getSizeDisp() {
		// Thresholds use strict greater-than and integer division before Math.round, so fractions
		// are dropped: 1024 gives "1024 B", 1536 gives "1 KB", 1048575 gives "1023 KB" and -1
		// gives "".
		final String size = fsize > TB ? String.valueOf(Math.round(fsize/TB))
				+ " TB" : fsize > GB ? String.valueOf(Math
				.round(fsize/GB))
				+ " GB"
				: fsize > MB ? String.valueOf(Math
						.round(fsize/MB))
						+ " MB" : fsize > KB ? String
						.valueOf(Math.round(fsize/KB))
						+ " KB" : fsize >= 0 ? String
								.valueOf(fsize)
								+ " B" : "";
		
		return size;
	}
	
	public String parseFileType(String _fileN)  {

		String fileType = _fileN.substring(_fileN.lastIndexOf(".") + 1, _fileN.length()).toLowerCase();
		
		if (fileType.equals("mp3"))
			return "audio/mp3";
		else if (fileType.equals("m4a") || fileType.equals("mid") || fileType.equals("xmf") || fileType.equals("ogg") || fileType.equals("wav") || fileType.equals("amr"))
			return "audio/*";
		else if (fileType.equals("avi") || fileType.equals("mp4") || fileType.equals("mpeg") || fileType.equals("mpg") || fileType.equals("m4v") || fileType.equals("mov")
				|| fileType.equals("mkv") || fileType.equals("vob") || fileType.equals("vcd") || fileType.equals("svcd") || fileType.equals("rm") || fileType.equals("rmvb")
				|| fileType.equals("divx") || fileType.equals("wmv") || fileType.equals("3gp") || fileType.equals("3gpp") || fileType.equals("flv"))
			return "video/*";
		else if (fileType.equals("jpg") || fileType.equals("gif") || fileType.equals("png") || fileType.equals("jpeg") || fileType.equals("bmp"))
			return "image/*";
		else if (fileType.equals("pdf"))
			return "application/pdf";
		else if (fileType.equals("doc") || fileType.equals("docx") || fileType.equals("rtf"))
			return "application/msword";
		else if (fileType.equals("xls") || fileType.equals("xlsx"))
			return "application/vnd.ms-excel";
		else if (fileType.equals("ppt") || fileType.equals("pptx"))
			return "application/vnd.ms-powerpoint";
		else if (fileType.equals("txt") || fileType.equals("odt") || fileType.equals("ods") || fileType.equals("odp"))
			return "text/*";
		else if (fileType.equals("zip") || fileType.equals("rar"))
			return "application/zip";
		else if (fileType.equals("epub"))
			return "application/epub+zip";
		else if (fileType.equals("htm") || fileType.equals("html") || fileType.equals("xml") || fileType.equals("js") || fileType.equals("css") || fileType.equals("java")
				|| fileType.equals("aidl") || fileType.equals("vb") || fileType.equals("c") || fileType.equals("h"))
			return "code";
		else
			return "*/*";
		
	}
	
	// Normalizes attribute times to seconds; values that look too large are scaled down
	private void parseAttribute()
	{
		// Current time in milliseconds; ten times this value is the threshold that separates
		// second values from oversized ones.
		long _nowDateTime = new Date().getTime();
		
		if (this.attribute != null)
		{
			if (this.attribute.getCreationtime() != null
					&& this.attribute.getCreationtime().trim().length() > 0)
			{
				try
				{

					// First tries the yyyy/MM/dd HH:mm:ss form and, if it parses, stores whole
					// seconds.
					Date _d = attTimeFormat.parse(this.attribute
							.getCreationtime().trim());
					this.attribute.setCreationtime(String.valueOf(_d.getTime() / 1000));

				}
				catch (ParseException e)
				{
					try
					{
						// Fallback for numeric text: the value times 1000 is treated as
						// milliseconds. A value S already in seconds gives about now, which is
						// under the threshold, so it is left unchanged; this is how the seconds
						// the constructors wrote survive. A value M in milliseconds gives about
						// now*1000, which is over the threshold, so it becomes M*1000/1000000,
						// i.e. M/1000 seconds. Non-numeric text throws inside the inner try and is
						// kept unchanged.
						long _dateTemp = (Long
								.parseLong(this.attribute.getCreationtime().trim())) * 1000;
						if (_dateTemp > _nowDateTime*10)
							this.attribute
									.setCreationtime(String
											.valueOf((new Date(_dateTemp / 1000000))
													.getTime()));
					}
					catch (Exception e1)
					{
					}
				}
			}

			// Same two-step conversion for the last access time.
			if (this.attribute.getLastaccesstime() != null
					&& this.attribute.getLastaccesstime().trim().length() > 0)
			{
				try
				{

					Date _d = attTimeFormat.parse(this.attribute
							.getLastaccesstime().trim());
					this.attribute.setLastaccesstime(String.valueOf(_d
							.getTime() / 1000));

				}
				catch (ParseException e)
				{
					try
					{
						long _dateTemp = (Long
								.parseLong(this.attribute.getLastaccesstime()
										.trim())) * 1000;
						if (_dateTemp > _nowDateTime*10)
							this.attribute
									.setLastaccesstime(String
											.valueOf((new Date(_dateTemp / 1000000))
													.getTime()));
					}
					catch (Exception e1)
					{
					}
				}
			}

			// Same again for the last write time, which also covers the raw lastchangetime copied
			// in by the BaseEntry and SharedEntry constructors.
			if (this.attribute.getLastwritetime() != null
					&& this.attribute.getLastwritetime().trim().length() > 0)
			{
				try
				{
					Date _d = attTimeFormat.parse(this.attribute
							.getLastwritetime().trim());
					this.attribute.setLastwritetime(String.valueOf(_d.getTime() / 1000));

				}
				catch (ParseException e)
				{
					try
					{
						long _dateTemp = (Long
								.parseLong(this.attribute.getLastwritetime()
										.trim())) * 1000;
						if (_dateTemp > _nowDateTime*10)
							this.attribute
									.setLastwritetime(String
											.valueOf((new Date(_dateTemp / 1000000))
													.getTime()));
					}
					catch (Exception e1)
					{
					}
				}
			}
		}
	}
}
