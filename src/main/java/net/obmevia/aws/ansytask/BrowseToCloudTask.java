/*
 * Loads one page of a cloud folder listing, a shared-entries list or a recent list in the
 * background, and turns it into a BrowseVo for a listener. The constructor captures the request,
 * the caller's current entry list and the coming midnight. doInBackground normalizes special
 * folder ids, calls the handler method that matches the browse type, and reduces the reply to a
 * result code. onPostExecute reads that code and the stored fbRtn, merges entries into fsInfos
 * (adding date separators for recent changes and a More entry when pages remain), then calls
 * taskSuccess or authFail.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.content.Context;

import com.brireria.memo.AWSBaseAsynTask;
import com.brireria.memo.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.aws.vo.BrowseVo.BrowseStatus;

public class BrowseToCloudTask extends AWSBaseAsynTask {
	public static final String TAG = "BrowseToCloudTask";
	
	/**
	 * Request describing what to load; doInBackground may rewrite its browse id and its backup and
	 * read-only flags.
	 */
	private BrowseToObject bto;
	private BrowseVo bv = new BrowseVo(BrowseType.Browse);
	private FolderBrowseHandler fbHandler;
	private FolderBrowseReturn fbRtn;
	/**
	 * Caller's list from earlier pages; later pages append to and may trim this same list.
	 */
	private List<FsInfo> fsInfos;
	/**
	 * Reference point for the age buckets: the midnight ending the day the task was built, not the
	 * time it runs.
	 */
	private Date nowDate;
	
	public BrowseToCloudTask(Context context, BrowseToObject bto , List<FsInfo> fsInfos, AsynTaskListener listener){
		super(context);
		this.fsInfos = fsInfos;
		this.bto = bto;
		this.nowDate = getDayEndTime(new Date());
		this.listener = listener;
	}
	@Override
	protected Integer doInBackground(Void... params) {		
		if(bto == null){
			return -2;
		}
		
		this.publishProgress(new Integer[] {0});
		fbHandler = new FolderBrowseHandler(context, bto.getApicfg());	
		this.bv.setBrowsePage(bto.getBrowsePage());
		apicfg = bto.getApicfg();
	
		if(bto.getBrowseType() == BrowseType.Browse){
			
			
			// Both the short and the long form of the home and backup ids are accepted. bto keeps
			// the long system id for the request, while bv reports the short one.
			if(bto.getBrowseId() != null && bto.getBrowseId().length() >0){	
				if(bto.getBrowseId().equals("0") || bto.getBrowseId().equals("system."+apicfg.packageDisplay+".home.root"))
				{
					bto.setBrowseId("system."+apicfg.packageDisplay+".home.root");
					bv.setBrowseFolderId("0");
					bto.setBackup(false);
					bto.setReadOnly(false);
				}
				else if(bto.getBrowseId().equals("-3") || bto.getBrowseId().equals("system.backup.root"))
				{
					bto.setBrowseId("system.backup.root");
					bv.setBrowseFolderId("-3");
					bto.setBackup(true);
					bto.setReadOnly(true);
				}
				else if(apicfg!=null && apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.equals(bto.getBrowseId()))
				{
					bv.setBrowseFolderId(bto.getBrowseId());
					bto.setBackup(false);
					bto.setReadOnly(false);
				}
				else {
					bv.setBrowseFolderId(bto.getBrowseId());
					bv.setBrowseFolderName(bto.getBrowseName());
				}
			}			
			
			// The cache file name comes from bto.toString(), so requests whose string forms match
			// share one XML file under the browse cache root.
			this.fbRtn = fbHandler.getFolderBrowseReturn(bto.getBrowseId(), bto.getArea(), bto.getSortBy().getInt(), bto.getSortDirection().getInt(), bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(),getSavePath(bto.toString()));
		}
		else if(bto.getBrowseType() == BrowseType.AllShares){
			this.fbRtn = fbHandler.getSharedEntries(0, 1, 100, "");
		}
		else if(bto.getBrowseType() == BrowseType.RecentChanges){
			this.fbRtn = fbHandler.getRecentChanges(20,1,getSavePath(bto.toString()));
		}
		else if(bto.getBrowseType() == BrowseType.RecentUpload){
			this.fbRtn = fbHandler.getRecentUploads(20, 1);
		}
	

		// Status 2 or 252 is returned as 2, which onPostExecute sends to authFail. A null reply or
		// one without entries becomes 0, the general error path.
		if(this.fbRtn != null && (this.fbRtn.getStatus() == 2 || this.fbRtn.getStatus() == 252)){
			return 2;
		}
		else if(this.fbRtn != null && this.fbRtn.getFsInfos() != null){
			return 1;
		}
		else{
			return 0;
			
		}
	}
	
	@Override
	protected void onCancelled(){
		super.onCancelled();
		if(this._mdialog != null){
			if (this._mdialog != null) {
				try {
					this._mdialog.dismiss();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	@Override
	protected void onPostExecute(Integer result){
		if(result == 1){
			// Drops the trailing More placeholder added by the previous page, so the new page's
			// entries follow the real ones.
			if(this.bto.getBrowsePage() > 1 && this.fsInfos != null && this.fsInfos.size() > 0 && 
					(this.fsInfos.get(this.fsInfos.size() -1).entryType == EntryType.SearchMore || this.fsInfos.get(this.fsInfos.size() -1).entryType == EntryType.BrowseMore)){
				this.fsInfos.remove(this.fsInfos.size() -1);
			}

			// Page 1 always starts a fresh list, so entries from an earlier browse are discarded.
			if(this.fsInfos == null || this.bto.getBrowsePage() == 1){
				this.fsInfos = new LinkedList<FsInfo>();
			}
			
			this.bv.setBrowseTotal(this.fbRtn.getFbTotal());
			this.bv.setBrowsePage(this.bto.getBrowsePage());
			this.bv.setBrowseType(this.bto.getBrowseType());
			
			// Ages are counted in seconds back from nowDate. The first item gets a leading
			// separator: 36000 s is under 86400 (a day), so it is labelled today. An item 30 days
			// or more old (2592000 s) appends the whole page unchanged and stops the loop, so no
			// separators are added.
			if(bv.getBrowseType()==BrowseType.RecentChanges||bv.getBrowseType()==BrowseType.RecentMusic){
				for(int i = 0 ; fbRtn.getFsInfos() != null && i < fbRtn.getFsInfos().size() ; i++){
					FsInfo item = fbRtn.getFsInfos().get(i);
					
					if(i == 0){
						// lastwritetime is read as epoch seconds in a string; a non-numeric value
						// throws NumberFormatException on the UI thread.
						long timeSEnd = Long.parseLong(item.attribute.getLastwritetime())*1000;
						Date tmpDate = new Date(timeSEnd);
						long differentOfTime = (nowDate.getTime()-tmpDate.getTime())/1000;
						
						if(differentOfTime < 86400){
							this.fsInfos.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_today)));
							this.fsInfos.add(item);
						}
						else if(differentOfTime < 172800){
							this.fsInfos.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_yesterday)));
							this.fsInfos.add(item);
						}
						else if(differentOfTime < 604800){
							this.fsInfos.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_week)));
							this.fsInfos.add(item);
						}
						else if(differentOfTime < 2592000){
							this.fsInfos.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_month)));
							this.fsInfos.add(item);
						}
						else{
							this.fsInfos.addAll(fbRtn.getFsInfos());
							break;
						}
					}
					else if(i > 0){
						this.fsInfos = compareDateAndProcessFsInfo(this.fsInfos, fbRtn.getFsInfos().get(i-1), item);
					}
						
				}
			}
			else{
				this.fsInfos.addAll(fbRtn.getFsInfos());
			}
			

			// Example: page 2 with size 20 shows 40 items, and a total of 55 makes 40 < 55, so a
			// More entry is appended.
			if(this.bto.isPageEnable() && this.bto.getBrowsePage()*this.bto.getPageSize() < this.fbRtn.getFbTotal()){
				this.bv.setBrowseTotal(this.fbRtn.getFbTotal());
				this.fsInfos.add(new FsInfo(EntryType.BrowseMore, context.getString(R.string.common_more)));
			}
				
			this.bv.setFsInfos(this.fsInfos);
			this.bv.setStatus(BrowseStatus.Success);
			this.bv.setParentFolderId(this.fbRtn.getParentFolderId());
			this.bv.setParentFolderName(this.fbRtn.getParentFolderName());
			this.bv.setBackup(this.bto.isBackup());
			this.bv.setReadOnly(this.bto.isReadOnly());
			this.publishProgress(new Integer[] {100});
			this.listener.taskSuccess(TAG, this.bv);
			
		}
		else if(result == -2){
			onNullInput();
		}
		else if(result == 2){
			this.publishProgress(new Integer[] {100});
			this.listener.authFail(TAG, this.bv);							
		}
		else if(result == -10){
			this.publishProgress(new Integer[] {100});
		}
		else{
			// On the error path bv carries the caller's list as it stood, minus any More entry
			// already removed.
			this.bv.setFsInfos(this.fsInfos);
			this.bv.setBrowseTotal(0);
			this.bv.setStatus(BrowseStatus.GeneralErr);
			this.bv.setErrMsg(context.getString(R.string.dialog_svr_err));
			this.publishProgress(new Integer[] {100});
			this.listener.authFail(TAG, this.bv);	
		}	
	}
	
	/**
	 * Adds a separator before item2 only when the previous item is newer than a boundary and item2
	 * is at or past it. The boundaries are checked from 30 days down to 1 day, and the first match
	 * wins. Example: 100000 s then 200000 s crosses only the 172800 s boundary, giving the week
	 * label.
	 */
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> tmpLs, FsInfo item1, FsInfo item2){
		long timeSEnd = Long.parseLong(item1.attribute.getLastwritetime())*1000;
		Date tmpDate = new Date(timeSEnd);
		timeSEnd = Long.parseLong(item2.attribute.getLastwritetime())*1000;
		Date tmpDateB = new Date(timeSEnd);
		long differentOfTime = (nowDate.getTime()-tmpDate.getTime())/1000;
		long differentOfTime2 = (nowDate.getTime()-tmpDateB.getTime())/1000;

		if(differentOfTime < 2592000 && differentOfTime2 >= 2592000){
			tmpLs.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_month_ago)));
		}
		else if(differentOfTime < 604800 && differentOfTime2 >= 604800){
			tmpLs.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_month)));
		}
		else if(differentOfTime < 172800 && differentOfTime2 >= 172800){
			tmpLs.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_week)));

		}
		else if(differentOfTime < 86400 && differentOfTime2 >= 86400){
			tmpLs.add(new FsInfo(EntryType.Separate,context.getString(R.string.home_recent_changes_yesterday)));
		}	
		tmpLs.add(item2);
			
		return tmpLs;
	}
	
	protected void onBack(){
		try{
			// Because && binds tighter than ||, this finishes the activity for a first-page Browse
			// or a Search at offset 0. Exceptions, such as a context that is not an Activity, are
			// ignored.
			if(this.bto.getBrowseType() == BrowseType.Browse && 
					this.bto.getBrowsePage() == 1 || 
					this.bto.getBrowseType() == BrowseType.Search && 
					this.bto.getSearchOffset() == 0){
				((Activity) this.context).finish();
			}
		}
		catch(Exception ex){
		}
	}
	
	protected void onNullInput(){
		
	}
	
   private Date getDayEndTime(Date d) {
       		Date des = null;
       		if(d!=null){
	   		  Calendar c = Calendar.getInstance();
	   		  c.setTime(d);
	   		  // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day.
	   		  // Milliseconds are carried over from d.
	   		  c.set(Calendar.HOUR_OF_DAY, 24);
	   		  c.set(Calendar.MINUTE, 0);
	   		  c.set(Calendar.SECOND,0);
	   		  des = c.getTime();
	   		  return des;
       		}
            return null;
   }
	
	private String getSavePath(String fileName){
		return new File(ExternalStorageHandler.getBrowseCacheRoot(), fileName+".xml").getAbsolutePath();
	}
}
