/*
 * Runs a file search, saved-search listing or recent-items query on a background thread and turns
 * the server reply into a BrowseVo for the UI. doInBackground picks the FolderBrowseHandler call
 * from the BrowseToObject's type and search fields, keeps the reply in fbRtn, and returns a code:
 * 1 for a list, 0 for failure, -2 for status 2, or 2 when no BrowseToObject was given. On the UI
 * thread, onPostExecute merges the new entries into fsInfos, adding date headings for recent
 * changes and music and a trailing "more" entry when paging is on. It then calls onSuccessRtn,
 * onFailRtn, onFailAuth or onNullInput.
 */
package net.obmevia.aws.ansytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.vo.BrowseVo;

public class SearchTask extends AsyncTask<Void, Integer, Integer> {

	FolderBrowseHandler fbHandler;
	FolderBrowseReturn fbRtn;
	Context ctx;
	private List<FsInfo> fsInfos;
	private BrowseToObject bto;
	ProgressDialog _mdialog;
	
	/**
	 * Every result path fills this one BrowseVo before passing it to a callback.
	 */
	private BrowseVo bv = new BrowseVo(BrowseType.Search);
	boolean orderByTime=false;
	boolean orderDescending=true;
	private Date nowDate;
	
	AsyncTask task;
	public SearchTask(Context ctx,BrowseToObject bto,List<FsInfo> fsInfos) {
		super();
		this.ctx = ctx;
		this.fsInfos=fsInfos;
		this.bto = bto;
		// Item ages are measured from the end of today, so anything written earlier today is less
		// than one day old.
		this.nowDate = getDayEndTime(new Date());
	}
	
	public SearchTask(Context ctx,BrowseToObject bto,List<FsInfo> fsInfos,
			boolean orderByTime,boolean orderDescending) {
		super();
		this.ctx = ctx;
		this.fsInfos=fsInfos;
		this.bto = bto;
		this.orderByTime=orderByTime;
		this.orderDescending=orderDescending;
		this.nowDate = getDayEndTime(new Date());
	}

	protected Integer doInBackground(Void... par) {
		task=this;
		int _ret;
		if (bto!=null){
			publishProgress(0);
			// Recent lists always ask for the first 20 entries, starting at offset 0.
			if ( bto.getBrowseType()==BrowseToObject.BrowseType.RecentChanges || 
					bto.getBrowseType()==BrowseToObject.BrowseType.RecentMusic || 
					bto.getBrowseType()==BrowseToObject.BrowseType.RecentPhotos ){
				//近期異動  or  最新音樂   起始位置:0  抓20個
				bto.setSearchPaging(AWSMemo.fbPageEnable,0,20);
			}
			fbHandler = new FolderBrowseHandler(ctx,bto.getApicfg());
			if (bto.getBrowseType() == BrowseType.SavedSearch){
				fbRtn = fbHandler.getSavedSearchList();
			}else {
				// For recent music and photos, both sort flags are forced to false, overriding the
				// constructor arguments.
				if (bto.getBrowseType()==BrowseToObject.BrowseType.RecentMusic || 
					bto.getBrowseType()==BrowseToObject.BrowseType.RecentPhotos ){
					orderByTime = false;
					orderDescending=false;
				}
				// The quick search is used when choiceall is "0" and no choice is set. Any other
				// search goes to searchFileDir, which also takes the extension filter.
				if ("0".equals(bto.getSearch().getChoiceall()) && bto.getSearch().getChoice()==null){
					String saveXml=null;
					// A cache file path is passed only when the search serializes to exactly this
					// string; otherwise saveXml stays null.
					if (bto.getSearch().toString().equals("0?-?-?1?0?")){
						//*.xml
						saveXml=getSavePath(bto);
					}
					//兩個搜索規則
					fbRtn=fbHandler.quickSearchFileDir(
						"1".equals(bto.getSearch().getSrhopt()),bto.getSearch().getName(),bto.getSearch().getMark(),
						bto.getPageSize(),bto.getSearchOffset(),orderByTime,orderDescending,saveXml
					);
				}else{
					fbRtn=fbHandler.searchFileDir(
						"1".equals(bto.getSearch().getSrhopt()),bto.getSearch().getName(),bto.getSearch().getMark(),
						bto.getSearch().getExt(),
						bto.getPageSize(),bto.getSearchOffset(),orderByTime,orderDescending		
					);
				} 
			}				
			// Status 2 is treated as an auth failure before the list is checked, so it returns -2
			// even if the reply also carries entries.
			if (fbRtn!=null && fbRtn.getStatus()==2){ //auth failed...
				_ret=-2;
			}else if (fbRtn!=null && fbRtn.getFsInfos()!=null)
				_ret=1;
			else _ret=0;
		}else{ //輸入有問題
			_ret=2;
		}
				
		return _ret;
	}
	
	protected void onCancelled(){
		super.onCancelled();
		if (_mdialog!=null){
			if (_mdialog != null) {
				try { _mdialog.dismiss(); } catch (Exception e) {}
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... par) {
		super.onProgressUpdate(par);
		if (par[0]==0){
			try{
				_mdialog = ProgressDialog.show(ctx,
				ctx.getString(R.string.app_name),
				ctx.getString(R.string.dialog_conn_svr),
				true,true,new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the dialog cancels the task, and onBack may close the
						// activity.
						task.cancel(true);
						onBack();
					}
		        });
			}catch(Exception e){}
		}else{
			if (_mdialog!=null)
				try { _mdialog.dismiss(); } catch (Exception e) {}
		}
	}
	
	protected void onPostExecute(Integer result) {
		if (result == 1){
			// When a later page is appended (browse page above 1, or search offset of at least one
			// page), the trailing "more" entry from the previous page is removed first.
			if ((bto.getBrowseType() == BrowseType.Browse && bto.getBrowsePage() > 1)
					|| (bto.getBrowseType() == BrowseType.Search && bto
					.getSearchOffset() >= bto.getPageSize())) {
				if (fsInfos != null && fsInfos.size() > 0
						&& (fsInfos.get(fsInfos.size() - 1).entryType == EntryType.SearchMore || fsInfos
								.get(fsInfos.size() - 1).entryType == EntryType.BrowseMore)) {
					fsInfos.remove(fsInfos.size() - 1);
				}
			}
			
			// A zero offset starts a new list and drops any entries passed in. For example, recent
			// lists are forced to offset 0, so they always start fresh.
			if (fsInfos == null || bto.getSearchOffset() == 0) {
				fsInfos = new LinkedList<FsInfo>();
			}
			
			bv.setBrowseTotal(fbRtn.getFbTotal());
			bv.setSearchOffset(bto.getSearchOffset());
			bv.setSearch(bto.getSearch());
			bv.setBrowseType(bto.getBrowseType());
			
			// Only recent changes and recent music get date headings; recent photos and the other
			// types are appended as they are.
			if(bv.getBrowseType() == BrowseType.RecentChanges || bv.getBrowseType() == BrowseType.RecentMusic){
				FsInfo _tmpItem;
				for (int i=0;fbRtn.getFsInfos()!=null && i<fbRtn.getFsInfos().size();i++){
					_tmpItem = fbRtn.getFsInfos().get(i);
					// The first item chooses the opening heading by its age. For example, 36 hours
					// is 129600 s, which is at least 86400 and under 172800, so "yesterday" is
					// used. At 30 days or more, all items are added without headings and the loop
					// stops.
					if(i == 0){
						// lastwritetime holds seconds as a string, scaled here to milliseconds; a
						// non-numeric value makes parseLong throw.
						long _preTime = Long.parseLong(_tmpItem.attribute.getLastwritetime())*1000L;
						Date _pewDate = new Date(_preTime);
						long difference = (nowDate.getTime() - _pewDate.getTime())/1000;
						if(difference < 1*24*60*60 ){
							fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_today)));
							fsInfos.add(_tmpItem);
						}else if(difference < 2*24*60*60 ){
							fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_yesterday)));
							fsInfos.add(_tmpItem);
						}else if(difference < 7*24*60*60 ){
							fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_week)));
							fsInfos.add(_tmpItem);
						}else if(difference < 30*24*60*60 ){
							fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_month)));
							fsInfos.add(_tmpItem);
						}else {
							fsInfos.addAll(fbRtn.getFsInfos());
							break;
						}
					}else if (i>0){ 
						//處理比較時間
						fsInfos = compareDateAndProcessFsInfo(fsInfos, fbRtn.getFsInfos().get(i-1), _tmpItem);
					}
				} 
			}else{
				fsInfos.addAll(fbRtn.getFsInfos());
			}
			

			
			//Search more button
			if (bto.getBrowseType() != BrowseType.SavedSearch && bto.isPageEnable() && bto.getSearchOffset()
					+ bto.getPageSize() < fbRtn.getFbTotal()
					&& bto.getBrowseType() != BrowseType.RecentPhotos) {
				bv.setBrowseTotal(fbRtn.getFbTotal());
				fsInfos.add(new FsInfo(EntryType.SearchMore, ctx
						.getString(R.string.common_more)));
			}
			
			bv.setFsInfos(fsInfos);
			bv.setStatus(BrowseVo.BrowseStatus.Success);
			bv.setBackup(false);
			bv.setReadOnly(true);
			onSuccessRtn(bv);
			publishProgress(100);
		}else if (result == 2){
			onNullInput();
		}
		else if (result == -2){
			onFailAuth();
		}else{
			// On failure, the error message starts with the full-text string when srhopt is "1"
			// and the server-error string otherwise, followed by the handler's errMsg.
			bv.setFsInfos(fsInfos);
			bv.setSearch(bto.getSearch());
			if (bto.getBrowseType() == BrowseType.SavedSearch)
				bv.setBrowseType(BrowseToObject.BrowseType.SavedSearch);
			else bv.setBrowseType(BrowseType.Search);
			bv.setSearchOffset(bto.getSearchOffset());
			bv.setBrowseTotal(0);
			bv.setStatus(BrowseVo.BrowseStatus.GeneralErr);
				if (bto.getSearch()!=null && 
						bto.getSearch().getSrhopt()!=null && 
						bto.getSearch().getSrhopt().equals("1")) {
					bv.setErrMsg(ctx.getString(R.string.dialog_fulltext101)+fbHandler.errMsg);
				} else {
					bv.setErrMsg(ctx.getString(R.string.dialog_svr_err)+fbHandler.errMsg);
				}
			
			bv.setBackup(false);
			bv.setReadOnly(true);
			onFailRtn(bv);
			publishProgress(100);
		}
	}
	
	/**
	 * Adds at most one heading between two neighbouring items, checking the 30-day boundary first
	 * and then 7, 2 and 1 day. For example, ages of 43200 s and 864000 s cross the 7-day boundary
	 * first, so the string home_recent_changes_month is added before nextItem. nextItem is always
	 * appended, and the same list is returned.
	 */
	private List<FsInfo> compareDateAndProcessFsInfo(List<FsInfo> fsInfos ,FsInfo preItem , FsInfo nextItem){ 
		
		long _preTime = Long.parseLong(preItem.attribute.getLastwritetime())*1000L;
		Date _preDate = new Date(_preTime);
		long _nextTime = Long.parseLong(nextItem.attribute.getLastwritetime())*1000L;
		Date _nextDate = new Date(_nextTime);
		
		long preDifference = (nowDate.getTime() - _preDate.getTime())/1000;
		long nextDifference = (nowDate.getTime() - _nextDate.getTime())/1000;
		
		if(preDifference < 30*24*60*60 && nextDifference >= 30*24*60*60){
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_month_ago)));
		}else if(preDifference < 7*24*60*60 && nextDifference >= 7*24*60*60){
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_month)));
		}else if(preDifference < 2*24*60*60 && nextDifference >= 2*24*60*60){
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_week)));
		}else if(preDifference < 1*24*60*60 && nextDifference >= 1*24*60*60){
			fsInfos.add(new FsInfo(EntryType.Separate, ctx.getString(R.string.home_recent_changes_yesterday)));
		}
		fsInfos.add(nextItem);
		
		return fsInfos;
	}

	protected void onNullInput(){
	}
	/**
	 * The activity is closed only when the cancel happens on the first browse page or at search
	 * offset 0; a failed cast to Activity is ignored.
	 */
	protected void onBack(){
		try{
		if ((bto.getBrowseType() == BrowseType.Browse && bto.getBrowsePage() == 1)
			|| (bto.getBrowseType() == BrowseType.Search && bto.getSearchOffset() == 0)){
			((Activity)ctx).finish();
		}
		}catch(Exception e){}
	}
	
	protected void onSuccessRtn(BrowseVo _bv){
	}
	protected void onFailRtn(BrowseVo _bv){
		Toast.makeText(
				ctx.getApplicationContext(),
				_bv.getErrMsg(),
				Toast.LENGTH_LONG).show();
	}
	/**
	 * An auth failure reaches the user as the generic server-error message through onFailRtn.
	 */
	protected void onFailAuth(){
		bv.setFsInfos(fsInfos);
		bv.setBrowseTotal(0);
		bv.setStatus(BrowseVo.BrowseStatus.GeneralErr);
		bv.setErrMsg(ctx.getString(R.string.dialog_svr_err));
		onFailRtn(bv);
		publishProgress(100);
	}
	
	/**
	 * With Calendar's default lenient mode, HOUR_OF_DAY 24 rolls over to 00:00 of the next day,
	 * and milliseconds are left as they were. For example, 15:30:12.345 becomes 00:00:00.345 on
	 * the next day. A null source returns null.
	 */
	private Date getDayEndTime( Date source){
		Date des=null;
		if(source!=null){
			Calendar c=Calendar.getInstance();
			c.setTime(source);
			c.set(Calendar.HOUR_OF_DAY, 24);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			des=c.getTime();
		}
		return des;
	}
	
	/**
	 * The file name is the search offset, then "o", then the search string with each "?" replaced
	 * by "=", then ".xml". For example, offset 40 and search "a?b" give "40oa=b.xml" under the
	 * browse cache root.
	 */
	private String getSavePath(BrowseToObject bto){
		return new File( ExternalStorageHandler.getBrowseCacheRoot(),bto.getSearchOffset() + "o" +
				bto.getSearch().toString().replace("?", "="	)+".xml").getAbsolutePath();
	}
}
