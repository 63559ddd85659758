/*
 * Supplies the rows of a home-screen collection widget that lists the files in the account's memo
 * folder. onDataSetChanged browses that folder through FolderBrowseHandler, falling back to an
 * offline cache, and stores the entries both in fslist and in the BrowseVo; getCount and getViewAt
 * then read fslist. Each row shows a date and, depending on the entry, a photo thumbnail, a video
 * snapshot, a text preview or an icon, fetched through the local image and text loaders from web
 * relay URLs built from the current ApiConfig. The apicfg field is shared state: the browse,
 * blank-token reloads in getViewAt and renewToken all replace it. Clicking a row's text area opens
 * MemoListActivity on the memo folder.
 */
package net.obmevia.aws.view.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LocalImageLoader;
import android.view.LocalTextLoader;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;
import com.ecareme.utils.codec.Base64;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.RequestTokenTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.view.navigate.MemoListActivity;
import net.obmevia.aws.view.navigate.MemoViewAdapter;
import net.obmevia.aws.vo.BrowseVo;

/**
 * Widget list factory for the memo folder. The list stays empty unless onDataSetChanged finds an
 * account and a configured memo folder.
 */
class StackRemoteViewsFactory implements  
RemoteViewsService.RemoteViewsFactory {        
	/**
	 * Rows of the widget, read by getCount and getViewAt; the browse replaces the whole list
	 * rather than adding to it, and onDestroy clears it.
	 */
	private List <FsInfo> fslist = new ArrayList<FsInfo>();
	private BrowseToObject bto;
	/**
	 * Holds the result of the last successful browse, written by setReturnData; onDataSetChanged
	 * copies its entry list into fslist.
	 */
	private BrowseVo bv = new BrowseVo(BrowseToObject.BrowseType.Browse);
	private Context mContext;
	private int mAppWidgetId;
	private MemoViewAdapter ba=null;
	private ApiConfig apicfg;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private LocalImageLoader imageDownloader;
	private LocalTextLoader textDownloader;
	private BrowseToTask browseTask;
	/**
	 * The widget id falls back to 0 when the intent has no EXTRA_APPWIDGET_ID, and the config
	 * starts as the one stored under "0".
	 */
	public StackRemoteViewsFactory (
	Context context, Intent intent) {
	    mContext = context;        
	    mAppWidgetId = intent.getIntExtra(        
	    		AppWidgetManager.EXTRA_APPWIDGET_ID,        
	    		0);
	    
	    apicfg = AWSMemo.getApiCfg("0");
	    imageDownloader = new LocalImageLoader(mContext, 150);
	    textDownloader = new LocalTextLoader(mContext);
	    
	}
	@Override
	public void onCreate() {
	}
	
	@Override
	public void onDestroy() {
	    fslist.clear();    
	}
	
	@Override
	public int getCount() {
	    return fslist.size();    
	}
	
	@Override
	public RemoteViews getViewAt(int position) {
		// Starts as a single space, so a formatted date is shown with a leading space, and an
		// unchanged value trims to empty and is never set on the row.
		String lastModifyDateDisp = " ";
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),  
		       R.layout.s_photo_item);  
		if(position < getCount()){
			FsInfo fi = fslist.get(position);
	   	 	if (fi.entryType == FsInfo.EntryType.File) {
			   	    try {
			   	        long dateLong = 0l;
			   	        // Timestamps are tried in order: last write, then creation, then last
			   	        // access; with none of them present, dateLong stays 0 and the epoch date
			   	        // is shown.
			   	        if (fi.attribute != null && fi.attribute.getLastwritetime() != null && fi.attribute.getLastwritetime().trim().length() > 0) {
			   	            dateLong = Long.valueOf(fi.attribute.getLastwritetime());
			   	        } else if (fi.attribute != null && fi.attribute.getCreationtime() != null && fi.attribute.getCreationtime().trim().length() > 0) {
			   	            dateLong = Long.valueOf(fi.attribute.getCreationtime());
			   	        } else if (fi.attribute != null && fi.attribute.getLastaccesstime() != null && fi.attribute.getLastaccesstime().trim().length() > 0) {
			   	            dateLong = Long.valueOf(fi.attribute.getLastaccesstime());
			   	        }

			   	        // The stored times are in seconds, so they are scaled to milliseconds; for
			   	        // example 86400 becomes 86,400,000 ms.
			   	        Date mDate = new Date(dateLong * 1000);
			   	        // A non-numeric timestamp throws before this line, and the empty catch
			   	        // leaves the text as the single space.
			   	        lastModifyDateDisp += dateFormat.format(mDate);
			   	    } catch (Exception ex) {

			   	    } finally {
			   	        //賦值
			   	        if (lastModifyDateDisp != null && lastModifyDateDisp.trim().length() > 0)
			   	        	 rv.setTextViewText(R.id.bottomtext , lastModifyDateDisp);
			   	    }
	   			
	   			// With no dot, lastIndexOf gives -1 and the substring starts at 0, so a name like
	   			// "notes" yields the whole name, "notes", as its extension.
	   			int dotPos = fi.display.lastIndexOf(".");
		    	String ext = fi.display.substring(dotPos + 1, fi.display.length()).toLowerCase();
		    	
		    	// The photo and video branches are chosen by the entry's icon resource before any
		    	// extension check, so they apply whatever the file name ends with.
		    	if (fi.icon == R.drawable.icon_list_photo) {
					//icon_list_photo
				    	if (apicfg == null || apicfg.token == null || apicfg.token.trim().length() < 1) {
				    		// A missing config or a blank token is reloaded from AWSMemo before
				    		// building the URL; the reload also replaces the shared field for
				    		// later rows.
				    		apicfg = AWSMemo.getApiCfg("0");
				    	}
			   			String url = getThumbnailUrl(apicfg, Long.valueOf(fi.id));
			   			  // Photo thumbnails are cached under "l" plus the id, while video
			   			  // snapshots and text previews use "icon" plus the id.
			   			  Bitmap bm = imageDownloader.getDisplayImage(url, "l" + fi.id);
			   			rv.setImageViewBitmap(R.id.iconid, bm);
			   		
			   		
		    	} else if (fi.icon == R.drawable.icon_list_video) {
					//icon_list_video
					//load video snapshot
				    	if (apicfg == null || apicfg.token == null || apicfg.token.trim().length() < 1) {
				    		apicfg = AWSMemo.getApiCfg("0");
				    	}

				    	String s = Base64.encodeToBase64String("fi=" + fi.id + ",pv=1");
				    	// The Base64 of the file id and flags is URL-decoded and placed in the
				    	// path, and the session id from ApiCookies goes in the query.
				    	String url = "https://" + apicfg.webRelay + "/webrelay/getvideosnapshot/" + apicfg.token + "/" + URLDecoder.decode(s) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
			   			Bitmap bm = imageDownloader.getDisplayImage(url, "icon" + fi.id);
			   			
			   			rv.setImageViewBitmap(R.id.iconid, bm);
			   		
			   			
		    	} else if (ext.equals("doc") || ext.equals("docx") || ext.equals("rtf") || ext.equals("xls") || ext.equals("xlsx") || ext.equals("ppt") || ext.equals("pptx") || ext.equals("txt")
		    			|| ext.equals("odt") || ext.equals("ods") || ext.equals("odp")) {
				    	//office file
		    		rv.setViewVisibility(R.id.iconid,View.GONE);
		    		rv.setViewVisibility(R.id.textid,View.VISIBLE);

		    		// Long.valueOf throws on a non-numeric id, which is not caught here; entries
		    		// with a negative id keep an empty text view.
		    		if (Long.valueOf(fi.id) >= 0) {
		    			if (apicfg == null || apicfg.token == null || apicfg.token.trim().length() < 1) {
				    		apicfg = AWSMemo.getApiCfg("0");
				    	}

		    			String content = textDownloader.getDisplayText(getFullTextUrl(apicfg, Long.valueOf(fi.id)), "icon" + fi.id);
				   			
		    			if (ext.equals("txt")) {
		    				// For plain text files the companion text fetched above is replaced by
		    				// the file's direct download content, so both requests are made.
		    				content = textDownloader.getDisplayText(getDownloadUrl(apicfg, Long.valueOf(fi.id)), "icon" + fi.id);
		    			}
				   			rv.setTextViewText(R.id.textid, content);
				   				
		    		} 

		    	} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
				    	//jpg png
		    		if(Long.valueOf(fi.id) < 0){
				   			
				   			// Only images with a negative id get the generic photo icon; others
				   			// keep whatever the layout shows by default.
				   			rv.setImageViewResource(R.id.iconid, R.drawable.icon_list_photo);
				   		}
				
		    	} else if (ext.equals("mp3") || ext.equals("amr") || ext.equals("aac") || ext.equals("3gpp")) {
		    		//audio
		    		fi.icon = R.drawable.audio_paper;
		    		// The audio icon is written back onto the FsInfo itself, so the entry in
		    		// fslist keeps it after this row.
		    		rv.setImageViewResource(R.id.iconid, fi.icon);
		    	}
		    	else {
		    		rv.setImageViewResource(R.id.iconid, fi.icon);
		    	
		    	}
		// The fill-in intent is attached only to the text view and only for positions inside the
		// list; it opens the memo list on the account's memo folder.
		Intent viewIntent = new Intent(mContext, MemoListActivity.class);        
	    viewIntent.putExtra("browseType", BrowseToObject.BrowseType.ShareCollection.getInt()); 
	    viewIntent.putExtra("fi.id", String.valueOf(AWSMemo.accSetting.memoFolder)); 
	    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    viewIntent.putExtra("fi.isbackup", "0");
		rv.setOnClickFillInIntent(R.id.textid, viewIntent);
	    }
}

	    // Positions at or beyond getCount return the bare layout with nothing filled in.
	    return rv;
	}
	/**
	 * Returns an empty string when apicfg is null; otherwise builds a resized-photo URL whose path
	 * carries the Base64 of the file id and preview flags.
	 */
	public String getThumbnailUrl(ApiConfig apicfg, long fileId) {
		String url = "";
		if (apicfg != null) {
	    	String s = Base64.encodeToBase64String("pfd=" + fileId + ",st=0,preview=1");

	    	url = "https://" + apicfg.webRelay + "/webrelay/getresizedphoto/" + apicfg.token + "/" + URLDecoder.decode(s) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
		}

		return url;
	}
	/**
	 * Same scheme as getThumbnailUrl but for the full-text companion, with a ".txt" suffix; empty
	 * when apicfg is null.
	 */
	public String getFullTextUrl(ApiConfig apicfg, long fileId) {
		String url = "";
		if (apicfg != null) {
	    	String s = Base64.encodeToBase64String("fi=" + fileId + ",pv=1,k=0");

	    	url = "https://" + apicfg.webRelay + "/webrelay/getfulltextcompanion/" + apicfg.token + "/" + URLDecoder.decode(s) + ".txt?dis=" + ApiCookies.sid + "&ecd=1";
		}

		return url;
	}
	/**
	 * Unlike the other URL builders, the file id and preview flag go into plain query parameters;
	 * empty when apicfg is null.
	 */
	public String getDownloadUrl(ApiConfig apicfg, long fileId) {
		String url = "";
		if (apicfg != null) {
			Base64.encodeToBase64String("fi=" + fileId + ",pv=1,k=0");
			url = "https://" + apicfg.webRelay + "/webrelay/directdownload/" + apicfg.token + "/" + "?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=1";
		}

		return url;
	}
	@Override
	public RemoteViews getLoadingView() {
	    // Returning null lets the widget host show its default loading view.
	    return null;    
	}
	
	@Override
	public int getViewTypeCount() {
	    // Every row is inflated from the same s_photo_item layout.
	    return 1;   
	}
	    
	@Override
	public long getItemId(int position) {
	    // The row id is its position.
	    return position;    
	}
	    
	@Override
	public boolean hasStableIds() {
	    return true;    
	}
	    
	@Override
	public void onDataSetChanged() {
		 // Runs off the main thread, first right after onCreate. Browses only with an API config,
		 // account settings and a positive memo folder id; otherwise getCount returns 0 and the
		 // widget shows nothing.
		 if (AWSMemo.getApiCfg("0") !=null && AWSMemo.accSetting != null && AWSMemo.accSetting.memoFolder > 0) {
	            onlineBrowse(bto, fslist, false);
	        }
		// Then takes whatever setReturnData last stored.
		if (bv.getFsInfos() != null) fslist = bv.getFsInfos();
	 
	}
	/**
	 * Always browses page 1 of the memo folder, with paging on or off and the page size taken from
	 * AWSMemo.
	 */
	private void onlineBrowse(BrowseToObject bto, List<FsInfo> fsInfos, boolean showProgress) {
        FsInfo fi = new FsInfo();
        fi.id = String.valueOf(AWSMemo.accSetting.memoFolder);

        bto = new BrowseToObject(AWSMemo.getApiCfg("0"), fi);
        bto.setBrowsePaging(AWSMemo.fbPageEnable, 1, AWSMemo.fbPageSize);

        // A sort setting that fails to map is ignored, leaving the sort the BrowseToObject was
        // created with.
        try {
            bto.setSort(BrowseToObject.SortBy.getType(AWSMemo.accSetting.browseSort), BrowseToObject.SortDirection.getType(AWSMemo.accSetting.browseSortByDesc));
        } catch (Exception e) {
        }

            FolderBrowseHandler fbHandler = new FolderBrowseHandler(mContext, bto.getApicfg());

            FolderBrowseReturn fbRtn;

            bv.setBrowsePage(bto.getBrowsePage());
            // Keeps the config used for this browse so later thumbnail and text URLs in getViewAt
            // use the same relay and token.
            apicfg = bto.getApicfg();
            if (bto.getBrowseType() == BrowseToObject.BrowseType.Browse) {
                // 取得 BROWSE_ID
                if (bto.getBrowseId() != null && bto.getBrowseId().length() > 0) {
                    bv.setBrowseFolderId(bto.getBrowseId());
                    bv.setBrowseFolderName(bto.getBrowseName());
                }

                // 設定與讀取快取
                // 讀取快取: 當線上取得資料為null 或 失敗時 需顯示快取資料
                fbRtn = fbHandler.getFolderBrowseReturn(bto.getBrowseId(), 0, bto.getSortBy().getInt(), bto.getSortDirection().getInt(), bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), getSavePath(bto.toString()));

                // A null online result falls back to the offline cache file at the same save path.
                if (fbRtn == null) {
                    //讀取離線快取
                    FolderBrowseReturn _fbRtn = fbHandler.getOffLineFolderBrowseReturn(bto.getBrowseId(), bto.getSortBy().getInt(), bto.getSortDirection().getInt(), bto.isPageEnable(), bto.getPageSize(), bto.getBrowsePage(), getSavePath(bto.toString()));
                    if (_fbRtn != null) {
                        // A cached result with a non-zero status is not shown; the folder's cache
                        // for this user is deleted and fslist is left unchanged.
                        if (_fbRtn.getStatus() != 0) {
                            //清除快取

                            bv.setCachData(false);

                            AWSMemo.delFolderCacheStartWithName(apicfg.userid, bto.getBrowseType(), bto.getBrowseId());
                            
                        } else {
                            //本機離線快取
                            fbRtn  = _fbRtn;
                            bv.setCachData(true);
                            setReturnData(fbRtn, bto);

                            fslist =fbRtn.getFsInfos();
                        }
                    }
                } else {
                    // An online result with a non-zero status changes nothing, so the rows from
                    // the previous browse remain.
                    if (fbRtn.getStatus() == 0) {
                    //線上relay API快取
	                   
               			setReturnData(fbRtn, bto);

               			fslist =fbRtn.getFsInfos();
                    }
                }
            }
    }
	/**
	 * Copies paging, type, entries, parent folder and flags into bv and marks the browse as
	 * successful; callers invoke it only for results with status 0.
	 */
	private void setReturnData(FolderBrowseReturn fbRtn, BrowseToObject bto) {
        bv.setBrowseTotal(fbRtn.getFbTotal());
        bv.setBrowsePage(bto.getBrowsePage());
        bv.setBrowseType(bto.getBrowseType());
        bv.setFsInfos(fbRtn.getFsInfos());
        bv.setStatus(BrowseVo.BrowseStatus.Success);
        bv.setParentFolderId(fbRtn.getParentFolderId());
        bv.setParentFolderName(fbRtn.getParentFolderName());


        bv.setBackup(bto.isBackup());
        bv.setReadOnly(bto.isReadOnly());
    }
    /**
     * The cache file is named after the BrowseToObject string plus ".xml" under the browse cache
     * root, so each folder, sort and page gets its own file.
     */
    private String getSavePath(String fileName) {
        return new File(ExternalStorageHandler.getBrowseCacheRoot(), fileName + ".xml").getAbsolutePath();
    }
    /**
     * Requests a new token asynchronously; on success the shared apicfg is replaced, so URLs built
     * afterwards use the new token.
     */
    private void renewToken() {
        RequestTokenTask renewTokenTask = new RequestTokenTask(mContext, apicfg) {
            @Override
            protected void loginFail() {
                super.loginFail();
            }

            @Override
            protected void renewTokenSuccess(ApiConfig _apicfg) {
                super.renewTokenSuccess(_apicfg);

                StackRemoteViewsFactory.this.apicfg = _apicfg;
            }
        };
        renewTokenTask.execute((Void) null);
    }
}
