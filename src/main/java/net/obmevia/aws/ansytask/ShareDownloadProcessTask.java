/*
 * Collects every file under a shared entry into one download list, shows a progress dialog while
 * it works, then hands the list to the download service. doInBackground calls browseShare, which
 * lists the share's top level and calls browseFolder for each subfolder; browseFolder recurses the
 * same way. Every level appends to the single dlList and stops once isCancel or isFail is set.
 * Published values drive the dialog: 0 shows or refreshes it, and -1 or 100 dismisses it.
 * onPostExecute either queues the list and starts the downloads or shows a failure toast.
 */
package net.obmevia.aws.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.sqlite.entity.DownloadItem;

public class ShareDownloadProcessTask extends AsyncTask<Void, Integer, Integer> {
	ProgressDialog _mdialog;
	/**
	 * Lets the dialog's anonymous cancel listener reach this task.
	 */
	AsyncTask task=this;
	/**
	 * Every recursion level shares these flags; a failed browse sets both, so all loops stop and
	 * onPostExecute takes its failure branch.
	 */
	boolean isCancel=false,isFail=false;
	
	/**
	 * Zero selects a plain browse, any other value a share-data browse; the value is also stored
	 * on each DownloadItem.
	 */
	int area=0;
	long entryId;
	FsInfo.EntryType entryType;
	Context ctx;
	String savePath;
	List <DownloadItem>dlList;

	
	public ShareDownloadProcessTask(Context ctx, int area, long entryId, FsInfo.EntryType entryType, String savePath) {

		this.area=area;
		this.entryId=entryId;
		this.entryType=entryType;
		this.ctx=ctx;
		this.savePath=savePath;
		dlList= new LinkedList<DownloadItem>();
		task=this;
	}


	// Actual download method, run in the task thread
	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn=0;
		// Publishing 0 from the worker thread makes onProgressUpdate create the dialog on the UI
		// thread before browsing starts.
		publishProgress(0); //init progress dialog
		// The list is built in place across the recursion, and rtn stays 0 whatever the outcome.
		dlList=browseShare(AWSMemo.getApiCfg(String.valueOf(area)),entryId, savePath, dlList);
		return rtn;
	}

	protected void onCancelled() {
		super.onCancelled();
		// Any exception thrown by dismiss is swallowed.
		isCancel=true;
	    if(_mdialog!=null && _mdialog!=null)
		    try{
			      _mdialog.dismiss();
		    }catch(Exception e){}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	    int p=values[0];
	    // -1 marks a failed browse and 100 the end; both only dismiss, and _mdialog keeps its
	    // reference.
	    if(p==-1){
	    	if(_mdialog!=null){
	    		try{ 
	    			_mdialog.dismiss();
	    		}catch(Exception e){} 
	    	}
	    }else if(p==100){
	    	if(_mdialog!=null){
	    		try{            
	    			_mdialog.dismiss();
	    		}catch(Exception e){} 
	    	}
	    }else if(_mdialog==null){

	        // Only the first non-terminal value creates the dialog: indeterminate, cancelable,
	        // titled with savePath. Cancelling it calls cancel(true), which also interrupts the
	        // worker thread.
	        _mdialog = ProgressDialog.show(ctx , savePath, ctx.getString(R.string.system_in_processing_msg) , true, true, new DialogInterface.OnCancelListener() {
	        	 @Override
	        	 public void onCancel(DialogInterface dialog) {
	        			task.cancel(true);
	        	 }
	        });
	    }else{
	    	// Later values reuse the dialog and format the message string with savePath.
	    	_mdialog.setMessage(String.format(ctx.getString(R.string.system_in_processing_msg),savePath));
	    }
	}
	
	/** The system calls this to perform work in the UI thread and delivers
	    * the result from doInBackground() */
	   @Override
	   protected void onPostExecute(Integer result) {
		   publishProgress(100);
		   // A real cancel skips onPostExecute, so isCancel is true here only after a browse
		   // returned null; isFail is then also set and the toast is shown.
		   if(!isCancel){
				onGetAllDownloadList(dlList);
		   }else{
			   if(isFail){
				   Toast.makeText(ctx.getApplicationContext(),R.string.dialog_download_failed , Toast.LENGTH_LONG).show();
			   }
		   }
	   }
	   
	   /**
	    * A RemoteException is only printed. An empty list is still passed on, and startDownload is
	    * still called.
	    */
	   protected void onGetAllDownloadList(List <DownloadItem>dlList){
		    try {
					//list done dl list
					AWSMemo.downloadInterface.addDownloadItemList(dlList);
					AWSMemo.downloadInterface.startDownload();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	  }
	   
	   /**
	    * Each file gets its own fsItem.id; a shared file is listed as one entry under the share's id.
	    */
	   private List<DownloadItem> browseShare(ApiConfig apicfg,long  entryid, String cachefolder ,List <DownloadItem>dlList){
		   	FolderBrowseHandler	fbHandler=new FolderBrowseHandler(ctx,apicfg);
		   	BrowseToObject bto = new BrowseToObject(apicfg,BrowseToObject.BrowseType.Browse, entryid+"",new File(cachefolder).getName(),false,false);
		   	
		   	if(area!=0){
			   	bto = new BrowseToObject(area,BrowseToObject.BrowseType.ShareDataBrowse, entryid+"",new File(cachefolder).getName(),false,true, EntryType.Folder);
			}
		   	// Sorts the listing with the sort settings stored for apicfg.userid.
		   	FolderBrowseReturn fbRtn = fbHandler.getSharedBrowseReturn(entryid, area,
		    		entryType ,
		    		AWSMemo.getAccSetting(apicfg.userid).browseSort,AWSMemo.getAccSetting(apicfg.userid).browseSortByDesc,
		    		false,
		    		5000,
		    		1
		    		);
		   	      // Only a null fbRtn counts as failure; a null or exhausted entry list simply
		   	      // ends the loop with what was collected.
		   	      int i=0;
				  while (!isCancel && !isFail) {
					  if (fbRtn == null || fbRtn.getFsInfos() == null || i >= fbRtn.getFsInfos().size()) {
						  if(fbRtn == null){
							  isFail=true;
							  isCancel=true;
							  publishProgress(-1);
						  }
						  break;
					  }
					  FsInfo fsItem = fbRtn.getFsInfos().get(i);
					  // An entry whose display name would resolve outside cachefolder is skipped,
					  // so no save target can escape the chosen folder.
					  if (!isInsideFolder(cachefolder, fsItem.display)) {
						  i++;
						  continue;
					  }
				        if (fsItem.entryType == EntryType.File) {
							// The id must parse as a long; a non-numeric id throws
							// NumberFormatException out of doInBackground.
							DownloadItem dlItem = new DownloadItem(apicfg.userid, area, Long.valueOf(fsItem.id), cachefolder, fsItem.display, fsItem.fsize, fsItem.fileUploadTime,1,1);
							dlList.add(dlItem);
												
						}else if (fsItem.entryType == EntryType.Folder) {
							// The subfolder is nested under cachefolder. Publishing 0 refreshes
							// the dialog before recursing, and the recursion appends to the same
							// dlList.
							File saveDir = new File(cachefolder,fsItem.display);
							publishProgress(0);
							browseFolder(apicfg, fsItem.id , saveDir.getAbsolutePath(), dlList);
						}
						i++;
					}
				return dlList;
		    }	   
	   
	   private List<DownloadItem> browseFolder(ApiConfig apicfg,String  entryid, String cachefolder ,List <DownloadItem>dlList){
		   	FolderBrowseHandler	fbHandler=new FolderBrowseHandler(ctx,apicfg);
		   	// bto's string form names the browse cache file through getSavePath, so the area
		   	// switch also changes that file name.
		   	BrowseToObject bto = new BrowseToObject(apicfg,BrowseToObject.BrowseType.Browse, entryid,new File(cachefolder).getName(),false,false);
		   	if(area!=0){
		   		bto = new BrowseToObject(area,BrowseToObject.BrowseType.ShareDataBrowse, entryid,new File(cachefolder).getName(),false,true, EntryType.Folder);
		    }
		   	
		   	bto.setBrowsePaging(false,1,5000);
		   	FolderBrowseReturn fbRtn = fbHandler.getFolderBrowseReturn(entryid, 
		    		0,
		    		1,
		    		0,
		    		false,
		    		5000,
		    		1, this.getSavePath(bto.toString()));
		   	      // Same loop as in browseShare; the recursion depth follows the folder nesting
		   	      // depth.
		   	      int i=0;
				  while (!isCancel && !isFail) {
					  if (fbRtn == null || fbRtn.getFsInfos() == null || i >= fbRtn.getFsInfos().size()) {
						  if(fbRtn == null){
							  isFail=true;
							  isCancel=true;
							  publishProgress(-1);
						  }
						  break;
					  }
					  FsInfo fsItem = fbRtn.getFsInfos().get(i);
					  if (!isInsideFolder(cachefolder, fsItem.display)) {
						  i++;
						  continue;
					  }
				        if (fsItem.entryType == EntryType.File) {
							DownloadItem dlItem = new DownloadItem(apicfg.userid, area, Long.valueOf(fsItem.id), cachefolder, fsItem.display, fsItem.fsize, fsItem.fileUploadTime,1,1);
							dlList.add(dlItem);
												
						}else if (fsItem.entryType == EntryType.Folder) {
							File saveDir = new File(cachefolder,fsItem.display);
							publishProgress(0);
							browseFolder(apicfg, fsItem.id , saveDir.getAbsolutePath(), dlList);
						}
						i++;
					}
				return dlList;
		    }

	/**
	 * For example, fileName "abc" gives the absolute path of abc.xml under the browse cache root.
	 */
	private String getSavePath(String fileName){
		File cf=new File(ExternalStorageHandler.getBrowseCacheRoot(),fileName+".xml");
		return cf.getAbsolutePath();
	}

	/**
	 * Compares canonical paths. With folder /sd/a: name "x" gives /sd/a/x and returns true; "../b"
	 * gives /sd/b and returns false; "" gives /sd/a itself, which lacks the trailing separator, so
	 * it returns false. A null name or an IOException also returns false.
	 */
	private static boolean isInsideFolder(String folder, String name){
		if (name == null) {
			return false;
		}
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
