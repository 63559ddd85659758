/*
 * Builds one list-row model from several source entity types: server file, folder and shared
 * entries, download and offline records, queued uploads, and placeholder rows. Each constructor
 * copies the id, name, size and flags, and picks an icon. Flag fields hold "1"/"0" strings. Times
 * live in an Attribute whose creation, access and write strings most constructors first fill from
 * the entity's own time fields when the server left them blank, then normalise to epoch seconds
 * through parseAttribute. The icon comes from getBrowseRawIcon, which maps the extension-derived
 * category from parseFileType to a drawable. putIntoBundle and the Bundle constructor carry a
 * subset of fields between Android components, and getSizeDisp formats fsize for display.
 */
package net.obmevia.aws.handler.entity;

import android.os.Bundle;
import android.util.Log;

import com.brireria.memo.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FsInfo {
	/**
	 * Identifier as a string. The upload-queue constructor stores a negated queue index here, and
	 * the placeholder constructor leaves it empty.
	 */
	public String id = "";
	public String display = "";
	/**
	 * Where a constructor sets an is* string flag, it holds "1" or "0". An empty string means no
	 * value was set, as for isencrypted and isowner from BaseEntry, SharedEntry and EntryInfo.
	 */
	public String isencrypted = "";
	public String isowner = "";
	public String isbackup = "";
	public String isorigdeleted = "";
	public String ispublic = "";
	public String accesscontrol = "";
	public Attribute attribute;
	public int area = 0;
	public EntryType entryType = EntryType.File;
	/**
	 * Drawable resource id from getBrowseRawIcon, or the uploading icon for queue items. A value
	 * of 0 means no icon, as for placeholder rows and for types other than File and Folder.
	 */
	public int icon = 0;
	public String issharing = "";
	public String ishidden = "";
	public String isinfected = "";
	public String version = "";
	private String _lastmodifiedtime;
	/**
	 * Size in bytes. -1 marks unknown and makes getSizeDisp return an empty string. The folder
	 * constructors store the folder's tree size here.
	 */
	public long fsize = -1;
	public String sumfoldersize = "";
	public boolean isStarred = false;
	public String filecount = "";
	public String foldercount = "";
	public boolean isReadOnly = false;
	/**
	 * Absolute path of the local copy; only the OfflineItem constructor sets it.
	 */
	public String localFilePath;
	/**
	 * True only for entries built from an UploadItem.
	 */
	public boolean isUploadQItem = false;
	public String getLastmodifiedtime() { return _lastmodifiedtime; }
	public void setLastmodifiedtime(String value) { _lastmodifiedtime = value; }
	public long fileUploadTime = 0L;
	public boolean isMarkProcessing = false;
	
    /**
     * Each instance gets its own formats. SimpleDateFormat parses in the device default time zone
     * unless setTimeZone is called on it.
     */
    private final DateFormat createTimeFormat =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Compact 14-digit form read from EntryInfo.getTime.
     */
    private final DateFormat timeFormat = 
    	new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Slash form that parseAttribute turns into epoch seconds.
     */
    private final DateFormat attTimeFormat =
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    /**
     * Binary units used by getSizeDisp; each step is 1024 times the one before, so TB is 2^40
     * bytes.
     */
    private final long KB = 1024;
    private final long MB = KB * 1024;
    private final long GB = MB * 1024;
    private final long TB = GB * 1024;	
    
    public FsInfo(){
    	
    }
    
    /**
     * Rebuilds an entry from the keys written by putIntoBundle. Only those fields come back, so
     * attribute, icon and the other flags keep their defaults. "fi.isfolder" must hold a decimal
     * EntryType key, or Integer.valueOf throws; a missing one gives File.
     */
    public FsInfo(Bundle bundle) {
		
		// getString returns null for a missing key, so fields absent from the bundle become null
		// rather than "".
		if (bundle == null) bundle = new Bundle();
		
		id = bundle.getString("fi.id");
		display = bundle.getString("fi.display");
		isbackup = bundle.getString("fi.isbackup");
		isorigdeleted = bundle.getString("fi.isorigdeleted"); 
		ispublic = bundle.getString("fi.ispublic");
		isStarred = bundle.getBoolean("fi.isStarred");
		entryType = EntryType.getType(bundle.getString("fi.isfolder") != null ? Integer.valueOf(bundle.getString("fi.isfolder")) : 0);
		issharing = bundle.getString("fi.issharing");
		isReadOnly = bundle.getBoolean("fi.isReadOnly");
		fileUploadTime = bundle.getLong("fi.fileUploadTime");
		
		String size = bundle.getString("fi.size");
		// A blank size maps to -1, matching the "-1" that putIntoBundle writes for unknown sizes.
		// Any other non-numeric text makes Long.valueOf throw.
		fsize = (size == null || size.trim().length() == 0) ? -1 : Long.valueOf(size);
		
	}
    
	/**
	 * Builds a file entry from a BaseEntry. Server times are kept unless the write and creation
	 * times are both blank; in that case a fresh Attribute gets the last-change time when it is
	 * positive. The created-time string is parsed outside that check, so when it parses it
	 * replaces any creation time the server sent; a parse failure is ignored.
	 */
	public FsInfo(net.obmevia.aws.api.entity.BaseEntry fi) {
		id = fi.getId();
		display = fi.getRawfilename();
		attribute = fi.getAttribute();
		// Blank means null or whitespace only. A server attribute holding only a last-access time
		// still counts as blank and is replaced.
		if(attribute==null ||
		   (  !(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0)
		   && !(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0)
		   )
		   ){
			attribute = new Attribute();
			if(fi.getLastchangetime()>0)
				attribute.setLastwritetime(String.valueOf(fi.getLastchangetime()));
		}
		if(fi.getCreatedtime()!=null&&fi.getCreatedtime().trim().length()>0){
			try{
				Date d=null;
				d = createTimeFormat.parse(fi.getCreatedtime().trim());
				// getTime is in milliseconds, so dividing by 1000 gives seconds, e.g.
				// 1500000000123 becomes 1500000000. parseAttribute later leaves such second values
				// unchanged.
				attribute.setCreationtime(String.valueOf(d.getTime()/1000));
			}catch(ParseException ex){}
		}
		isencrypted = "";
		isowner = "";
		fsize = fi.getSize();
		isbackup = fi.getIsBackup()?"1":"0";
		isorigdeleted = fi.getIsOrigdeleted()?"1":"0";
		ispublic = fi.getIsPublic()?"1":"0";
		// Only the exact mark "1" stars the entry; null marks leave it unstarred.
		isStarred = (fi.getMarks()!=null && fi.getMarks().length() > 0 && fi.getMarks().equals("1"));
		entryType = EntryType.File;
		issharing = "";
		isReadOnly = false;
		icon = getBrowseRawIcon(display,entryType);
		isUploadQItem = false;
		// Runs last so it sees the final attribute, whether it came from the server or was built
		// above.
		parseAttribute();
	}
	
	/**
	 * Builds a file entry from a FileInfo. Unlike the BaseEntry path, the last-modified and
	 * created strings are used only when the server attribute has neither a write nor a creation
	 * time, so server values win here.
	 */
	public FsInfo(net.obmevia.aws.api.entity.FileInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		
		if(attribute==null ||
		   (  !(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0)
		   && !(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0)
		   )
		   ){
			attribute = new Attribute();
			if(fi.getLastmodifiedtime()!=null&&fi.getLastmodifiedtime().trim().length()>0){
				// Copied as text; parseAttribute then converts it if it is in slash form or is a
				// millisecond number.
				attribute.setLastwritetime(fi.getLastmodifiedtime());
			}
			if(fi.getCreatedtime()!=null&&fi.getCreatedtime().trim().length()>0){
				try{
					Date d=null;
					d = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){}
			}
		}
		
		isencrypted = fi.getIsencrypted() ? "1":"0";
		isowner = fi.getIsowner()?"1":"0";
		isbackup = fi.getIsbackup()?"1":"0";
		isorigdeleted = fi.getIsorigdeleted()?"1":"0";
		ispublic = fi.getIspublic()?"1":"0";
		if (fi.getMarkid() != null)
			isStarred = (fi.getMarkid().length() > 0 && fi.getMarkid().equals("1"));
		else
			isStarred = false;
			
		entryType = EntryType.File;
		fsize = fi.getSize();
		isinfected = fi.getIsinfected()?"1" : "0";
		// The head version number is stored as its decimal string.
		version = String.valueOf(fi.getHeadversion());
		isReadOnly = false;
		icon = getBrowseRawIcon(display,entryType);
		isUploadQItem = false;
		parseAttribute();
	}
	
	/**
	 * Same as the FileInfo constructor except for SavedSearch. That branch sets only the type,
	 * icon and two flags, so the size stays -1, every is* string stays empty and the entry is
	 * unstarred. Any other _entryType is ignored and the entry becomes a File.
	 */
	public FsInfo(net.obmevia.aws.api.entity.FileInfo fi, EntryType _entryType) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		
		if(attribute==null ||
		   (  !(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0)
		   && !(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0)
		   )
		   ){
			attribute = new Attribute();
			if(fi.getLastmodifiedtime()!=null&&fi.getLastmodifiedtime().trim().length()>0){
				attribute.setLastwritetime(fi.getLastmodifiedtime());
			}
			if(fi.getCreatedtime()!=null&&fi.getCreatedtime().trim().length()>0){
				try{
					Date d=null;
					d = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){}
			}
		}
		if (_entryType == EntryType.SavedSearch) {
			entryType = _entryType;
			isReadOnly = false;
			// getBrowseRawIcon returns 0 for SavedSearch, so such rows get no icon.
			icon = getBrowseRawIcon(display,entryType);
			isUploadQItem = false;
		}
		else{
			isencrypted = fi.getIsencrypted() ? "1":"0";
			isowner = fi.getIsowner()?"1":"0";
			isbackup = fi.getIsbackup()?"1":"0";
			isorigdeleted = fi.getIsorigdeleted()?"1":"0";
			ispublic = fi.getIspublic()?"1":"0";
			if (fi.getMarkid() != null)
				isStarred = (fi.getMarkid().length() > 0 && fi.getMarkid().equals("1"));
			else
				isStarred = false;
			entryType = EntryType.File;
			fsize = fi.getSize();
			isinfected = fi.getIsinfected()?"1" : "0";
			version = String.valueOf(fi.getHeadversion());
			isReadOnly = false;
			icon = getBrowseRawIcon(display,entryType);
			isUploadQItem = false;
		}
		parseAttribute();
	}
	
	/**
	 * Builds a folder entry whose fsize is the folder's tree size. When the server attribute is
	 * blank, only the created time is used as a fallback, since no last-modified value is read
	 * here.
	 */
	public FsInfo(net.obmevia.aws.api.entity.FolderInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		fsize = fi.getTreeSize();
		
		if(attribute==null ||
		   (  !(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0)
		   && !(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0)
		   )
		   ){
			attribute = new Attribute();
			if(fi.getCreatedtime()!=null&&fi.getCreatedtime().trim().length()>0){
				try{
					Date d=null;
					d = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){}
			}
		}
		
		isencrypted = fi.getIsencrypted() ? "1":"0";
		isowner = fi.getIsowner()?"1":"0";
		isbackup = fi.getIsbackup()?"1":"0";
		isorigdeleted = fi.getIsorigdeleted()?"1":"0";
		ispublic = fi.getIspublic()?"1":"0";
		if (fi.getMarkid() != null)
			isStarred = (fi.getMarkid().length() > 0);
		else
			Log.e("FsInfo", "Markid IS NULL!!!");
		entryType = EntryType.Folder;
		issharing = fi.getIssharing()?"1":"0";
		isReadOnly = false;
		icon = getBrowseRawIcon(display,entryType);
		isUploadQItem = false;
		parseAttribute();
	}
	
	/**
	 * Like the FolderInfo constructor, but ShareCollection keeps only the type, icon and two
	 * flags: the size stays -1 and the is* strings stay empty. Other _entryType values give a
	 * Folder with isinfected "0". issharing is set in neither branch.
	 */
	public FsInfo(net.obmevia.aws.api.entity.FolderInfo fi, EntryType _entryType) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		
		if(attribute==null ||
		   (  !(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0)
		   && !(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0)
		   )
		   ){
			attribute = new Attribute();
			if(fi.getCreatedtime()!=null&&fi.getCreatedtime().trim().length()>0){
				try{
					Date d=null;
					d = createTimeFormat.parse(fi.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){}
			}
		}
		if (_entryType == EntryType.ShareCollection) {

			entryType = _entryType;
			isReadOnly = false;
			icon = getBrowseRawIcon(display,entryType);
			isUploadQItem = false;
		}
		else{
		
			isencrypted = fi.getIsencrypted() ? "1":"0";
			isowner = fi.getIsowner()?"1":"0";
			isbackup = fi.getIsbackup()?"1":"0";
			isorigdeleted = fi.getIsorigdeleted()?"1":"0";
			ispublic = fi.getIspublic()?"1":"0";
			if (fi.getMarkid() != null)
				isStarred = (fi.getMarkid().length() > 0 && fi.getMarkid().equals("1"));
			else
				isStarred = false;
			entryType = EntryType.Folder;
			fsize = fi.getTreeSize();
			isinfected = "0";
			isReadOnly = false;
			icon = getBrowseRawIcon(display,entryType);
			isUploadQItem = false;
		}
		parseAttribute();
	}
	
	/**
	 * Builds a read-only folder entry from a UserSharedFolderInfo and keeps its access-control
	 * string. There is no blank-time fallback, so attribute may stay null, which parseAttribute
	 * tolerates; the size stays -1.
	 */
	public FsInfo(net.obmevia.aws.api.entity.UserSharedFolderInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		accesscontrol = fi.getAccesscontrol();
		isReadOnly = true;
		entryType = EntryType.Folder;
		icon = getBrowseRawIcon(display,entryType);
		isUploadQItem = false;
		parseAttribute();
	}
	
	/**
	 * Builds a read-only file entry from a DownloadItem's numeric file id, name and size. The
	 * Attribute is empty and parseAttribute is not called, so the entry carries no times.
	 */
	public FsInfo(net.obmevia.aws.sqlite.entity.DownloadItem di) {
		id = String.valueOf(di.fileid);
		display = di.filename;
		isencrypted = "0";
		fsize = di.size;
		isbackup = "0";
		isorigdeleted = "0";
		ispublic = "0";
		isReadOnly = true;
		isUploadQItem = false;
		entryType = EntryType.File;
		icon = getBrowseRawIcon(display,entryType);
		attribute = new Attribute();
	}
	
	/**
	 * Builds an entry from an OfflineItem. One lastModifyTime value fills all three times as a
	 * decimal string with no normalisation. readOnly == 1 sets both isbackup to "1" and
	 * isReadOnly.
	 */
	public FsInfo(net.obmevia.aws.sqlite.entity.OfflineItem oi) {
		createTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		id = String.valueOf(oi.entryId);
		display = oi.display;
		attribute = new Attribute();
		attribute.setLastwritetime(String.valueOf(oi.lastModifyTime));
		attribute.setCreationtime(String.valueOf(oi.lastModifyTime));
		attribute.setLastaccesstime(String.valueOf(oi.lastModifyTime));
		isencrypted = "";
		isowner = "";
		fsize = oi.size;
		isbackup = oi.readOnly == 1 ? "1" : "0";
		isorigdeleted = "0";
		ispublic = "0";
		isStarred = (oi.mark!=null && oi.mark.length() > 0 && oi.mark.equals("1"));
		// EntryType.getType falls back to File for unknown type ids.
		entryType = EntryType.getType(oi.entryType);
		issharing = "";
		isReadOnly = oi.readOnly == 1;
		icon = getBrowseRawIcon(display,entryType);
		// Joins offlinePath and the display name; for example, directory "d" and name "a.txt" give
		// the absolute form of d/a.txt.
		File tmp = new File(oi.offlinePath, oi.display);
		localFilePath = tmp.getAbsolutePath();
		isUploadQItem = false;
	}
	
	/**
	 * Builds an entry from a SharedEntry, whose isFolder flag decides Folder or File. Its
	 * last-change and created times are used only when the server attribute is blank, as in the
	 * FileInfo path.
	 */
	public FsInfo(net.obmevia.aws.api.entity.SharedEntry se) {
		id = se.getId();
		display = se.getRawentryname();
		attribute = se.getAttribute();
		
		if(attribute==null ||
		   (  !(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0)
		   && !(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0)
		   )
		   ){
			attribute = new Attribute();
			if(se.getLastchangetime()>0)
				attribute.setLastwritetime(String.valueOf(se.getLastchangetime()));
			if(se.getCreatedtime()!=null&&se.getCreatedtime().trim().length()>0){
				try{
					Date d=null;
					d = createTimeFormat.parse(se.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){}
			}
		}
		isencrypted = "";
		isowner = "";
		isbackup = se.getIsBackup()?"1":"0";
		fsize = se.getSize();
		isorigdeleted = se.getIsOrigdeleted()?"1":"0";
		ispublic = se.getIsPublic()?"1":"0";
		isStarred = (se.getMarks()!=null && se.getMarks().length() > 0 && se.getMarks().equals("1"));
		entryType = se.getIsFolder() ? EntryType.Folder : EntryType.File;
		issharing = "";
		isReadOnly = false;
		icon = getBrowseRawIcon(display,entryType);
		isUploadQItem = false;
		parseAttribute();
	}
	
	/**
	 * Builds an entry from an EntryInfo. The compact time string is parsed after the blank check,
	 * so when it parses it overrides any server creation time. Any non-empty marks string stars
	 * the entry.
	 */
	public FsInfo(EntryInfo fi) {
		id = fi.getId();
		display = fi.getRawentryname();
		attribute = fi.getAttribute();
		if(attribute==null ||
		   (  !(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0)
		   && !(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0)
		   )
		   ){
			attribute = new Attribute();
		}
		if(fi.getTime()!=null&&fi.getTime().trim().length()>0){
			try{
				Date d=null;
				// Text that does not match yyyyMMddHHmmss throws ParseException, which is ignored,
				// and the creation time stays as it was.
				d = timeFormat.parse(fi.getTime().trim());
				attribute.setCreationtime(String.valueOf(d.getTime()/1000));
			}catch(ParseException ex){}
		}
		isencrypted = "";
		isowner = "";
		isbackup = fi.getIsBackup()?"1":"0";
		isorigdeleted = fi.getIsorigdeleted()?"1":"0";
		ispublic = fi.getIspublic()?"1":"0";
		isStarred = (fi.getMarks()!=null && fi.getMarks().length() > 0);
		// Any kind other than FOLDER, null included, becomes File.
		entryType = fi.getKind()==EntryInfo.KIND.FOLDER ? EntryType.Folder:EntryType.File;
		issharing = "";
		isReadOnly = false;
		fsize = fi.getSize();
		icon = getBrowseRawIcon(display,entryType);
		isUploadQItem = false;
		parseAttribute();
	}
	
	/**
	 * Builds a read-only placeholder for an item still in the upload queue.
	 */
	public FsInfo(UploadItem ui){
		// The queue index is negated, so idx 5 gives id "-5" and idx 0 gives "0".
		id = String.valueOf(ui.idx * -1L);
		attribute = new Attribute();
		if(ui.attr!=null&&ui.attr.trim().length()>0){
			try{
				// ui.attr is treated as an XML fragment of sibling elements. It is wrapped in one
				// root so it parses as a single document, and its bytes are read as UTF-8.
				InputStream is = new ByteArrayInputStream(("<attr>" + ui.attr + "</attr>").getBytes("UTF-8"));
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        	DocumentBuilder db = dbf.newDocumentBuilder();
	        	Document doc = db.parse(is);
	        	// The match list includes the root itself, so the loop runs at least once; nested
	        	// attr elements would also be visited.
	        	NodeList nodes = doc.getElementsByTagName("attr");
	        	for (int i = 0; i < nodes.getLength(); i++) {
		            Element element = (Element) nodes.item(i);
		            NodeList name = element.getElementsByTagName("creationtime");
		            // With no creationtime element, item(0) is null and the next call throws. The
		            // catch below absorbs that and leaves the Attribute empty.
		            Element line = (Element) name.item(0);
		            String ftime = getCharacterDataFromElement(line);
		            // The first text of creationtime is copied unchanged into all three times,
		            // because parseAttribute is not called for queue items.
		            if(ftime!=null&&ftime.trim().length()>0){
		            	attribute.setCreationtime(ftime);
		            	attribute.setLastaccesstime(ftime);
		            	attribute.setLastwritetime(ftime);
		            }
	            }
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		display = ui.uploadFileName;
		fsize = ui.size;
		isencrypted = "0";
		isbackup = "0";
		isorigdeleted = "0";
		ispublic = "0";
		isReadOnly = true;		
		entryType = EntryType.File;
		icon = R.drawable.icon_uploading;
		isUploadQItem = true;
	}
	
	/**
	 * Builds a placeholder row holding only a type and a label; id stays empty and size stays -1.
	 */
	public FsInfo(EntryType _entryType, String _display) {
		entryType = _entryType;
		display = _display;
		
		// 不需要 icon
		if(entryType==EntryType.NUll || entryType==EntryType.Separate)
			this.isReadOnly = true;
	}
	
	/**
	 * Writes, under the same "fi." keys, the subset of fields that the Bundle constructor reads
	 * back. Returns the bundle it was given, or a new one when that is null. The type is stored as
	 * its decimal key and the size as a string, so -1 travels as "-1".
	 */
	public Bundle putIntoBundle(Bundle bundle) {
		if (bundle == null) bundle = new Bundle();
		
		bundle.putString("fi.id", id);
		bundle.putString("fi.display", display);
		bundle.putString("fi.isbackup", isbackup);
		bundle.putString("fi.isorigdeleted", isorigdeleted); 
		bundle.putString("fi.ispublic", ispublic);
		bundle.putBoolean("fi.isStarred", isStarred);
		bundle.putString("fi.isfolder", String.valueOf(entryType.getInt()));
		bundle.putString("fi.issharing", issharing);
		bundle.putBoolean("fi.isReadOnly", isReadOnly);
		bundle.putLong("fi.fileUploadTime", fileUploadTime);
		bundle.putString("fi.size", String.valueOf(fsize));
		
		
		return bundle;
	}
	
	/**
	 * Picks the largest unit the size strictly exceeds and truncates with integer division before
	 * rounding. So 1536 bytes gives "1 KB", 1024 bytes stays "1024 B", and negative sizes give an
	 * empty string.
	 */
	public String getSizeDisp() {
		return (fsize > TB) ? String.valueOf(Math.round(fsize / TB)) + " TB" : (
				fsize > GB) ? String.valueOf(Math.round(fsize / GB)) + " GB" : (
				fsize > MB) ? String.valueOf((Math.round(fsize / MB))) + " MB" : (
				fsize > KB) ? String.valueOf((Math.round(fsize / KB))) + " KB" : (
				fsize >= 0) ? String.valueOf(fsize) + " B" : "";
	}
	/**
	 * Maps an entry type and a file name to a drawable id. Folders get one fixed icon, files are
	 * classified through parseFileType, and every other type returns 0.
	 */
	public int getBrowseRawIcon(String _disp, EntryType _entryType) {
		int rtn = 0;
		
		if (_entryType == EntryType.Folder) {
			rtn = R.drawable.icon_list_folder;
		} else if(_entryType == EntryType.File) {
			String tp = parseFileType(_disp);
			if (tp.startsWith("audio/")) {
				rtn = R.drawable.audio_paper;
			} else if (tp.startsWith("video/")) {
				rtn = R.drawable.icon_list_video;
			} else if (tp.startsWith("image/")) {
				rtn = R.drawable.icon_list_photo;
			} else if ("application/pdf".equals(tp)) {
				rtn = R.drawable.icon_list_pdf;
			} else if ("application/msword".equals(tp)) {
				rtn = R.drawable.icon_list_doc;
			} else if ("application/vnd.ms-excel".equals(tp)) {
				rtn = R.drawable.icon_list_excel;
			} else if ("application/vnd.ms-powerpoint".equals(tp)) {
				rtn = R.drawable.icon_list_ppt;
			} else if ("text/*".equals(tp)) {
				rtn = R.drawable.icon_list_txt;
			} else if ("application/zip".equals(tp)) {
				rtn = R.drawable.icon_list_zip;
			} else if ("application/epub+zip".equals(tp)) {
				rtn = R.drawable.icon_list_epub;
			} else if ("code".equals(tp)) {
				rtn = R.drawable.icon_list_code;
			} else {
				rtn = R.drawable.icon_list_other;
			}
		}
		
		return rtn;
	}
	
	public String parseFileType(String _file)
	{
	    String sType = "*/*";

	    if (_file != null && _file.length() > 0) {
		    String end = _file.substring(_file.lastIndexOf(".") + 1, _file.length()).toLowerCase(); 

		    // Tests run top to bottom, so "3gpp", which is listed for both audio and video, is
		    // classed as audio.
		    if (end.equals("mp3")) {
		    	sType = "audio/mp3"; 
		    } else
	    	if (end.equals("m4a")||
		        end.equals("mid")||
		        end.equals("xmf")||
		        end.equals("ogg")||
		        end.equals("wav")||
		        end.equals("amr")||
		        end.equals("3gpp")||
		        end.equals("aac")					
		        ) {
		    	sType = "audio/*"; 
		    } else	    	
			if (end.equals("avi")||
			    end.equals("mp4")||
			    end.equals("mpeg")||
			    end.equals("mpg")||
			    end.equals("m4v")||
			    end.equals("mov")||
				end.equals("mkv")||
				end.equals("vob")||
				end.equals("vcd")||
				end.equals("svcd")||
				end.equals("rm") ||
				end.equals("rmvb") ||
				end.equals("divx") ||
				end.equals("wmv") ||
				end.equals("3gp") ||
				end.equals("3gpp") ||
				end.equals("flv")
							
					) {
			sType = "video/*";		   
		} else
			if (end.equals("jpg") ||
		        end.equals("gif") ||
		        end.equals("png") ||
		        end.equals("jpeg") ||
		        end.equals("bmp")
			    ) {
				sType = "image/*";		   
		} else
			if (end.equals("pdf")) {
				sType = "application/pdf";		   
		} else			
			if (end.equals("doc") ||
				end.equals("docx")||
				end.equals("rtf")
				) {
			sType = "application/msword";		   
		} else
			if (end.equals("xls") ||
				end.equals("xlsx")
				) {
	    	sType = "application/vnd.ms-excel";		   
		} else
			if (end.equals("ppt")||
				end.equals("pptx")
				) {
		    sType = "application/vnd.ms-powerpoint";
		} else
			if (end.equals("txt")
				 ||(end.equals("odt"))
				 ||(end.equals("ods"))
				 ||(end.equals("odp"))
				 ) {    
			sType = "text/*";
		} else
			if (end.equals("zip") ||
				end.equals("rar")
				) {
			sType = "application/zip";
		} else
			if (end.equals("epub")) {
			sType = "application/epub+zip";
		} else
		if (end.equals("htm")||
			end.equals("html") ||
			end.equals("xml")||
			end.equals("js")||
			end.equals("css")||
			end.equals("java")||
			end.equals("aidl")||
			end.equals("vb") ||
			end.equals("c")||
			end.equals("h")
		) {
			// "code" is not a MIME type; it is a tag that only getBrowseRawIcon checks for.
			sType = "code";
		}
	    }
	    return sType;
	}
	
	/**
	 * Normalises the Attribute time strings in place. A "yyyy/MM/dd HH:mm:ss" time
	 * becomes epoch seconds in the device time zone. Numeric strings go through the milliseconds
	 * check below, and any other text is left as it was. A null attribute does nothing.
	 */
	private void parseAttribute(){
		// Read once, so all three checks compare against the same current time in milliseconds.
		long _nowDateTime = (new Date()).getTime();
		if(attribute!=null){
			if(attribute.getCreationtime()!=null&&attribute.getCreationtime().trim().length()>0){
				try{
					Date d=null;
					// Parsing uses the device time zone, so the same text gives different seconds
					// on devices set to different zones.
					d = attTimeFormat.parse(attribute.getCreationtime().trim());
					attribute.setCreationtime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){
					try{
						// Non-numeric text, or a number under the threshold, is left as it was.
						long _time = Long.parseLong(attribute.getCreationtime().trim());
						long _d = _time * 1000;
						// A number counts as milliseconds when 1000 times it exceeds ten times
						// now. With now near 1.7e12 ms, the seconds value 1.7e9 gives 1.7e12,
						// which is under 1.7e13, so it stays. The millisecond value 1.7e12 gives
						// 1.7e15, which is over, so it becomes 1.7e15 / 1e6 = 1.7e9 seconds.
						if(_d>(_nowDateTime*10))
							attribute.setCreationtime(String.valueOf((new Date(_d/1000000L)).getTime()));
					}catch(Exception exx){}
				}
			}
			
			if(attribute.getLastaccesstime()!=null&&attribute.getLastaccesstime().trim().length()>0){
				try{
					Date d=null;
					d = attTimeFormat.parse(attribute.getLastaccesstime().trim());
					attribute.setLastaccesstime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){
					try{
						long _time = Long.parseLong(attribute.getLastaccesstime().trim());
						long _d = _time * 1000;
						// Same milliseconds test as for the creation time.
						if(_d>(_nowDateTime*10))
							attribute.setLastaccesstime(String.valueOf((new Date(_d/1000000L)).getTime()));
					}catch(Exception exx){}
				}
			}
			
			if(attribute.getLastwritetime()!=null&&attribute.getLastwritetime().trim().length()>0){
				try{
					Date d=null;
					d = attTimeFormat.parse(attribute.getLastwritetime().trim());
					attribute.setLastwritetime(String.valueOf(d.getTime()/1000));
				}catch(ParseException ex){
					try{
						long _time = Long.parseLong(attribute.getLastwritetime().trim());
						long _d = _time * 1000;
						// Same milliseconds test as for the creation time.
						if(_d>(_nowDateTime*10))
							attribute.setLastwritetime(String.valueOf((new Date(_d/1000000L)).getTime()));
					}catch(Exception exx){}
				}
			}
		}
	}
	
	/**
	 * Returns the data of the element's first child when that child is character data, else "", as
	 * for an empty element. Text split across several child nodes returns only the first part, and
	 * a null element throws.
	 */
	public static String getCharacterDataFromElement(Element e) {
	    Node child = e.getFirstChild();
	    if (child instanceof CharacterData) {
	       CharacterData cd = (CharacterData) child;
	       return cd.getData();
	    }
	    return "";
	  }
	
	/**
	 * List-row kinds with integer keys, which are written to bundles and read back from offline
	 * records.
	 */
	public enum EntryType {
		File(0), Folder(1), SearchMore(2), BrowseMore(3), SavedSearch(4), NUll(5), Separate(6), Process(7),ShareCollection(8), TimeLine(9);

	    private final int key_id;
	    private EntryType(int id) { key_id = id; }

	    public int getInt() { return key_id; }
	    public String getString() { return String.valueOf(key_id); }
	    
	    /**
	     * Maps a stored key back to its constant; any id outside 0 to 9 falls back to File instead
	     * of failing.
	     */
	    public static EntryType getType(int id) {
	    	EntryType e = File;
			switch (id) {
				case 0: e = File; break;
				case 1: e = Folder; break;
				case 2: e = SearchMore; break;
				case 3: e = BrowseMore; break;
				case 4: e = SavedSearch; break;
				case 5: e = NUll; break;
				case 6: e = Separate; break;
				case 7: e = Process; break;
				case 8: e = ShareCollection; break;					
				case 9: e = TimeLine; break;
			}
			return e;
		}
	}
}
