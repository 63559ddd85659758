/*
 * Renders memo rows for a list of FsInfo entries, building a fresh row view per position and
 * filling it from the entry's type, timestamps and file extension. Photos and videos get
 * thumbnails from the web relay. Office and text documents get their text through the
 * LocalTextLoader: from a local file when the id is negative and an upload queue entry exists, or
 * otherwise from a relay URL built by getFullTextUrl. The apicfg field is filled from AWSMemo when
 * missing. The mode, checkedItems and mBusy fields are set from outside to switch the selection
 * display and to skip content loading.
 */
package net.obmevia.aws.view.navigate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.LocalImageLoader;
import android.view.LocalTextLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brireria.memo.AWSMemo;
import com.brireria.memo.R;
import com.ecareme.utils.codec.Base64;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

/**
 * Redefines getThumbnailUrl with st=0 instead of the base class's 2, so every photo thumbnail
 * requested from getView uses this variant.
 */
public class MemoViewAdapter extends FsInfoArrayAdapter {
	
    private LayoutInflater mInflater;	
    
	/**
	 * Both formats use the device default locale; the recent one shows only an AM/PM marker and a
	 * 12-hour time, with no date.
	 */
	private DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	private DateFormat recentDateFormat=new SimpleDateFormat("a hh:mm");
	
    /**
     * Holds this same instance once the constructor has run.
     */
    private FsInfoArrayAdapter baseAdapter;
    /**
     * While true, getView skips all extension handling for file rows, so no description, check
     * image or remote content is set.
     */
    public boolean mBusy = false;
    /**
     * A value of 1 shows the check image on file rows; any other value hides it.
     */
    public int mode = 0;
    /**
     * Set to the end of the day the adapter was built and fixed from then on; row ages are
     * measured against it, not the current time.
     */
    public Date nowDate;

	/**
	 * Binary units that repeat the base class's private constants for getSizeDisp below.
	 */
	private final long KB=1024;
	private final long MB=KB*KB;
	private final long GB=MB*KB;
	private final long TB=GB*KB;
        
    /**
     * Drawable ids swapped into the check image when selection mode is on.
     */
    public static int CHECKED_ICON = R.drawable.btn_check_down;
    public static int UNCHECKED_ICON = R.drawable.btn_check;
    /**
     * Keyed by list position; a non-null value marks the row checked. It stays null until assigned
     * from outside, and then every row shows unchecked.
     */
    public HashMap<Integer, FsInfo> checkedItems;
	
    /**
     * Attached as the tag of each inflated row; a field stays null when the layout lacks the
     * matching view.
     */
    protected class ViewHolder 
    {
    	boolean isStarred;
    	String fid;
    	String kind;
    	TextView text; 
    	TextView dateText;
    	int position;
    	ImageView icon;
    	ImageView star;
    	ProgressBar progressBar;
    	TextView memoDesc;
    	ImageView memoCheck;
    	TextView textid;
    }
    
	/**
	 * Sets list and apicfg, which the base constructor leaves unset. The list must be non-null,
	 * because every count, lookup and render reads it directly.
	 */
	public MemoViewAdapter(Context context,int textViewResourceId,List<FsInfo> items,ApiConfig apicfg)
	{
		super(context,textViewResourceId,items);
		mInflater = LayoutInflater.from(context);
		this.list=items; 
		this.apicfg=apicfg;
	    baseAdapter = this;
	    ctx = context;
	    imageDownloader = new LocalImageLoader(ctx,250);
	    textDownloader = new LocalTextLoader(ctx);
	    nowDate = getDayEndTime(new Date());
	    mode = 0;
	    checkedItems = null;
	}

	/**
	 * These repeat the base class and read list directly, so a position past its end throws from
	 * list.get.
	 */
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public FsInfo getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FsInfo fs = list.get(position);
		 // A new row is inflated on every call and convertView is never reused, so each holder is
		 // built from scratch.
		 View convertView2 = mInflater.inflate(R.layout.s_photo_item, null);

		 ViewHolder holder = new ViewHolder();
	
		 // Each lookup is guarded, so a layout without a given view leaves that holder field null.
		 if(null != convertView2.findViewById(android.R.id.progress))
		 {
			 holder.progressBar = (ProgressBar)convertView2.findViewById(android.R.id.progress);			
		 }
		 
		 if(null != convertView2.findViewById(R.id.iconid))
		 {
			holder.icon = (ImageView)convertView2.findViewById(R.id.iconid);			 
		 }
		 
		 if(null != convertView2.findViewById(R.id.iconstar))
		 {
			holder.star = (ImageView)convertView2.findViewById(R.id.iconstar);			 
		 }
			
		 if(null != convertView2.findViewById(R.id.textid))
		 {
			holder.textid = (TextView)convertView2.findViewById(R.id.textid);			
		 }
		 
		 if(null != convertView2.findViewById(R.id.bottomtext))
		 {
			holder.dateText = (TextView)convertView2.findViewById(R.id.bottomtext);			 			
		 }

		 if(null != convertView2.findViewById(R.id.memodesc))
		 {
			holder.memoDesc = (TextView)convertView2.findViewById(R.id.memodesc);			 			
		 }
		 
		 if(null != convertView2.findViewById(R.id.memoCheck))
		 {
			holder.memoCheck = (ImageView)convertView2.findViewById(R.id.memoCheck);			 			
			// The position tag ties the check image to this row's key in checkedItems.
			holder.memoCheck.setTag(position);
		 }
		 convertView2.setTag(holder);

		 // Starts as a single space, so a value that is never filled in trims to empty and hides
		 // the date text below.
		 String lastSyncDateDisp = " ";
		 
		 try{
			 // Timestamps are tried in order: last write, then creation, then last access. The
			 // first non-blank one wins even if it parses to zero; then no date is shown and the
			 // others are not tried.
			 if(fs.attribute!=null && fs.attribute.getLastwritetime()!=null && fs.attribute.getLastwritetime().trim().length()>0)
	         {
				 long lsd = Long.valueOf(fs.attribute.getLastwritetime());
				 if(lsd>0){
					 // Timestamps are epoch seconds compared against 172800, two days. Because
					 // nowDate is the end of today, anything since the start of yesterday counts
					 // as recent. For example, yesterday at noon is 129600 seconds back and gets
					 // the time-only format.
					 long secondsAgo = nowDate.getTime() / 1000 - (lsd);
					 Date mDate = new Date(lsd * 1000);
					 if(secondsAgo<(2*24*60*60)){
						 lastSyncDateDisp = lastSyncDateDisp + recentDateFormat.format(mDate);
					 } else {
						 lastSyncDateDisp = lastSyncDateDisp + dateFormat.format(mDate); 
					 }
				 }
	         }
			 else if(fs.attribute!=null && fs.attribute.getCreationtime()!=null && fs.attribute.getCreationtime().trim().length()>0)
	         {
				 long lsd = Long.valueOf(fs.attribute.getCreationtime());
				 if(lsd>0){
					 long secondsAgo = nowDate.getTime() / 1000 - (lsd);
					 Date mDate = new Date(lsd * 1000);
					 if(secondsAgo<(2*24*60*60)){
						 lastSyncDateDisp = lastSyncDateDisp + recentDateFormat.format(mDate);
					 } else {
						 lastSyncDateDisp = lastSyncDateDisp + dateFormat.format(mDate); 
					 }
				 }
	        }
			else if(fs.attribute!=null && fs.attribute.getLastaccesstime()!=null && fs.attribute.getLastaccesstime().trim().length()>0)
	        {
				 long lsd = Long.valueOf(fs.attribute.getLastaccesstime());
				 if(lsd>0){
					 long secondsAgo = nowDate.getTime() / 1000 - (lsd);
					 Date mDate = new Date(lsd * 1000);
					 if(secondsAgo<(2*24*60*60)){
						 lastSyncDateDisp = lastSyncDateDisp + recentDateFormat.format(mDate);
					 } else {
						 lastSyncDateDisp = lastSyncDateDisp + dateFormat.format(mDate); 
					 }
				 }
	        }
		 }
		 catch(Exception e)
		 {
			 
		 }
		 finally
		 {  
			 // A parse failure lands here with only the initial space, so the date view is made
			 // invisible while keeping its space in the layout.
			 if(lastSyncDateDisp!=null && lastSyncDateDisp.trim().length()>0 && holder.dateText!=null)
			 {
				 holder.dateText.setText(lastSyncDateDisp);
			 }
			 else if(holder.dateText!=null)
			 {
				 holder.dateText.setVisibility(TextView.INVISIBLE);			 	
			 }
		 }

		 // Read without a null check, so every entry needs an entryType.
		 holder.kind = fs.entryType.getString();
		 holder.fid = fs.id;
		 holder.position = position;
		 
		 //reset the progress bar
		 if(holder.progressBar!=null)
			 holder.progressBar.setVisibility(ProgressBar.GONE);	

		 // A default icon is applied only when the icon is 0, and it is written back into the
		 // entry so later renders reuse it.
		 if(fs.entryType==FsInfo.EntryType.File){
			if(fs.icon==0)
				fs.icon = R.drawable.icon_list_other;
	    	holder.star.setVisibility(View.GONE);			
		 }
		 else if(fs.entryType==FsInfo.EntryType.Folder){
			 if(fs.icon==0)
				 fs.icon = R.drawable.icon_list_folder;
		 }
		 else if(fs.entryType==FsInfo.EntryType.SearchMore ||fs.entryType==FsInfo.EntryType.BrowseMore){
			 // Rows of these types hide the icon's grandparent container and notify the browse
			 // handler on every render, ignoring its boolean result.
			 if(fs.icon==0)
				 fs.icon = R.drawable.searchall;
				 	 ((View) (holder.icon.getParent().getParent())).setVisibility(View.INVISIBLE);
				 	if(browseEventHandler!=null)
				 	 {
				 		browseEventHandler.onBrowseMoreEvent();
				 	 }
		 }
		 else if(fs.entryType==FsInfo.EntryType.NUll){
			// NUll rows keep their layout space but show neither icon nor star.
			holder.icon.setVisibility(View.INVISIBLE); 
			holder.star.setVisibility(View.INVISIBLE);
		 }
		 else if(fs.entryType==FsInfo.EntryType.Process){
			// Process rows show only the progress bar, in place of the icon and star.
			holder.progressBar.setVisibility(ProgressBar.VISIBLE);	
			holder.icon.setVisibility(View.INVISIBLE); 
			holder.star.setVisibility(View.INVISIBLE);
		 }	
		 else if(fs.entryType==FsInfo.EntryType.Separate)
		 {
			((View) holder.progressBar.getParent()).setBackgroundResource(R.drawable.separate_background);
			// Separator rows paint the progress bar's parent with the separator background. They
			// show the display text in textid, in the separator style, instead of an icon.
			holder.icon.setVisibility(View.GONE); 
			holder.textid.setVisibility(View.VISIBLE);	
			holder.textid.setText(fs.display);
			holder.textid.setTextAppearance(this.ctx,R.style.separateText);		    	
		 }				
		 
			if(fs.entryType==FsInfo.EntryType.SavedSearch || fs.entryType==FsInfo.EntryType.Separate)
			{
				// saved searches and separators get no icon or content
			}
			else
			{
				// Every row type apart from these two gets its stored icon, including the default
				// assigned above.
				holder.icon.setImageResource(fs.icon);
				
			   if(fs.entryType==FsInfo.EntryType.File)
			   { 
				   String extName = ""; 
				   int lastDotPosition = 0;

				   // Without a dot, lastIndexOf returns -1 and the whole lowercased name becomes
				   // the extension. For example, "Notes.TXT" gives dot index 5, extension "txt"
				   // and description "Notes". A name like ".txt" gives index 0, so the description
				   // is left as laid out.
				   if(!mBusy && fs!=null && fs.display!=null && fs.display.trim().length()>0){
					   
					   lastDotPosition = fs.display.lastIndexOf(".");
					   extName = fs.display.substring(lastDotPosition+1,fs.display.length()).toLowerCase();	   
					   
					   if(holder!=null && holder.memoDesc!=null && fs!=null && fs.display!=null && lastDotPosition>0){
						   holder.memoDesc.setText(fs.display.substring(0, lastDotPosition));
					   }

					   if(mode==1){
						   holder.memoCheck.setVisibility(View.VISIBLE);

						   if(holder.memoCheck!=null){
							   // The int position autoboxes to an Integer key for the lookup.
							   if(checkedItems!=null && checkedItems.get(position)!=null) {
								   holder.memoCheck.setImageResource(CHECKED_ICON);
							   } else {
								   holder.memoCheck.setImageResource(UNCHECKED_ICON);
							   }
						   }
					   } else {
						   holder.memoCheck.setVisibility(View.GONE);
					   }
					   
					   //set item type and icon
					   if(fs.icon == R.drawable.icon_list_photo){
						   // A missing config or blank token is replaced by the one from AWSMemo
						   // and kept in the field, so later rows reuse it.
						   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
							   apicfg = AWSMemo.getApiCfg("0");
						   }					   
						 //Load Photo thumbnails
						   String ThumbUrl=getThumbnailUrl(apicfg,Long.valueOf(holder.fid));
						   // The same key goes into the view tag and the loader call. It is
						   // prefixed "l" for photos and "icon" for videos and text.
						   holder.icon.setTag("l" + holder.fid);
						   imageDownloader.DisplayImage(ThumbUrl, (Activity) ctx, holder.icon, "l" + holder.fid);
					   }
					   else if(fs.icon == R.drawable.icon_list_video){ 
						   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
							   apicfg = AWSMemo.getApiCfg("0");
						   }					   
						   //Load Video thumbnails
						   String tmp = Base64.encodeToBase64String("fi="+holder.fid +",pv=1");
						   
						   String ThumbnailUri = "https://" + apicfg.webRelay +
									"/webrelay/getvideosnapshot/" + apicfg.token + "/" + URLDecoder.decode(tmp) + ".jpg" +
									"?dis=" + net.obmevia.aws.api.entity.ApiCookies.sid + 
									"&ecd=1";

						   holder.icon.setTag("icon" + holder.fid);
						   imageDownloader.DisplayImage(ThumbnailUri, (Activity) ctx, holder.icon, "icon" + holder.fid);
					   }
					   else if(extName.equals("doc")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	
						   
						   // A negative id marks an item in the upload queue, and its magnitude is
						   // the queue key. For example, fid "-7" looks up queue item 7 and shows
						   // its file's content if that file still exists. The date is greyed
						   // whenever the queue item is found.
						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }
								   
								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   } else {
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }

							   holder.textid.setTag("icon" + holder.fid);
							   // A size of zero or less skips the download and leaves the text
							   // empty.
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }
						   
						   // Document rows show their content in textid, so the file-name
						   // description is hidden.
						   holder.memoDesc.setVisibility(View.GONE);
						   
					   }
					   else if(extName.equals("docx")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	
						   
						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }

								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   } else {
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }						   
							   holder.textid.setTag("icon" + holder.fid);
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);								   
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }
						   
						   holder.memoDesc.setVisibility(View.GONE);
					   }
					   else if(extName.equals("rtf")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	
						   
						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }
								   
								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   } else {
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }						   
							   holder.textid.setTag("icon" + holder.fid);
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);								   
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }
						   
						   holder.memoDesc.setVisibility(View.GONE);
					   }
					   else if(extName.equals("xls")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	
						   
						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }
								   
								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   } else {
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }						   
							   holder.textid.setTag("icon" + holder.fid);
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }

						   holder.memoDesc.setVisibility(View.GONE);
					   }
					   else if(extName.equals("xlsx")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	
						   
						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }
								   
								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   } else {
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }						   
							   holder.textid.setTag("icon" + holder.fid);
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }
						   
						   holder.memoDesc.setVisibility(View.GONE);
					   }
					   else if(extName.equals("ppt")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	
						   
						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }
								   
								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   } else {
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }						   
							   holder.textid.setTag("icon" + holder.fid);
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }

						   holder.memoDesc.setVisibility(View.GONE);
					   }
					   else if(extName.equals("pptx")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	
						   
						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }
								   
								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   } else {
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }						   
							   holder.textid.setTag("icon" + holder.fid);
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);								   
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }
						   
						   holder.memoDesc.setVisibility(View.GONE);
					   }
					   else if(extName.equals("txt") || extName.equals("odt") || extName.equals("ods") || extName.equals("odp")){
						   holder.icon.setVisibility(View.GONE); 
						   holder.textid.setVisibility(View.VISIBLE);	

						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.textid.setTag(file.getAbsolutePath());
									   textDownloader.DisplayContent(file, (Activity) ctx, holder.textid);
								   }

								   holder.dateText.setTextColor(Color.GRAY);
							   }
						   } else {
	
							   if(apicfg==null || apicfg.token==null || apicfg.token.trim().length()<1){
								   apicfg = AWSMemo.getApiCfg("0");
							   }
							   
							   holder.textid.setTag("icon" + holder.fid);
							   
							   if(fs.fsize>0){
								   String fullTextUrl = getFullTextUrl(apicfg,Long.valueOf(holder.fid), fs.display);								   
								   textDownloader.DisplayText(fullTextUrl, (Activity) ctx, holder.textid, "icon" + holder.fid);
							   } else {
								   holder.textid.setText("");
							   }
						   }

						   holder.memoDesc.setVisibility(View.GONE);
					   }
					   else if(extName.equals("jpg") || extName.equals("jpeg") || extName.equals("png")){

						   if(Long.valueOf(holder.fid) < 0){
							   UploadItem queuedItem = UploadQueueHelper.getUploadQueueItem(ctx, Long.valueOf(holder.fid)*-1);
							   if(queuedItem != null){
								   File file = new File(queuedItem.path);
								   if(file.exists()){
									   holder.icon.setTag(file.getAbsolutePath());
									   imageDownloader.DisplayImage(file, (Activity) ctx, holder.icon);
								   }

								   holder.dateText.setTextColor(Color.GRAY);
							   } 
						   }
						   
					   }
					   else if(extName.equals("mp3") || extName.equals("amr") || extName.equals("aac") || extName.equals("3gpp")){
						   
						   // The audio icon is stored in the entry and the description stays
						   // visible, unlike in document rows.
						   fs.icon = R.drawable.audio_paper;						   
						   holder.icon.setImageResource(R.drawable.audio_paper);
						   holder.memoDesc.setVisibility(View.VISIBLE);
						   
					   } else {
						   // Any other extension keeps the plain type icon visible.
						   holder.icon.setVisibility(View.VISIBLE); 						   
					   }
				   }
			   }
			   else if(fs.entryType == FsInfo.EntryType.Folder){
				   holder.star.setVisibility(View.GONE);
			   }
			}
			
		return (convertView2);				
	}


	/**
	 * Identical to the base version except for st=0, and it also returns an empty string for a
	 * null config.
	 */
	public String getThumbnailUrl(ApiConfig apicfg,long fid)
	{
		String ThumbnailUri="";
		if(apicfg!=null){
			String tmp = Base64.encodeToBase64String("pfd="+fid +
					",st="+"0" +
					",preview=1");
			ThumbnailUri = "https://" + apicfg.webRelay +
					"/webrelay/getresizedphoto/" + apicfg.token + "/" + URLDecoder.decode(tmp) + ".jpg" +
					"?dis=" + net.obmevia.aws.api.entity.ApiCookies.sid + 
					"&ecd=1";
		}
		return ThumbnailUri;
	}
    
	/**
	 * Hour 24 rolls over to midnight at the start of the next day on a lenient calendar, and
	 * milliseconds are kept from the input. Null input returns null.
	 */
	private Date getDayEndTime(Date localdate)
	{
		// Uses the default time zone. For example, 15:42:10.250 on one day becomes 00:00:00.250 on
		// the next.
		Date localdate1 = null;
		if(localdate != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(localdate);
			calendar.set(Calendar.HOUR_OF_DAY, 24);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			Date localdate2 = calendar.getTime();
			localdate1 = localdate2;
		}
		return localdate1;
	}
	
	public String getFullTextUrl(ApiConfig apicfg,long fid, String fname)
	{
		// Returns an empty string when apicfg is null. fname must be non-null, since it is
		// lowercased.
		String url="";
		if(apicfg!=null){
			String tmp = Base64.encodeToBase64String("fi="+fid +
		    			",pv=1" +
		    			",k=0");
			// Plain text files come straight from directdownload, with fi and pv as query
			// parameters. Any other name goes to getfulltextcompanion with the encoded fi, pv and
			// k string.
			if(fname.toLowerCase().endsWith(".txt"))
			{
				url = "https://" + apicfg.webRelay+
						"/webrelay/directdownload/" + apicfg.token + "/" +
						"?dis=" + net.obmevia.aws.api.entity.ApiCookies.sid +
						"&fi=" + fid +
						"&pv=1";				
			}
			else
			{
				url = "https://" + apicfg.webRelay +
						"/webrelay/getfulltextcompanion/" + apicfg.token + "/" + URLDecoder.decode(tmp) + ".txt" + 
						"?dis=" + net.obmevia.aws.api.entity.ApiCookies.sid + 
						"&ecd=1";
			}
		}
		return url;
	}
	
	public String getDirectDownloadUri(ApiConfig apicfg,long fid)
	{
		// apicfg is read without a null check, so callers must pass one. The URL matches the .txt
		// branch of getFullTextUrl.
		String downloadUri = "https://" + apicfg.webRelay +
				"/webrelay/directdownload/" + apicfg.token + "/" +
				"?dis=" + net.obmevia.aws.api.entity.ApiCookies.sid +
				"&fi=" + fid + "&pv=1";
		
    return downloadUri;
	}
	
	private String getSizeDisp(long size)
	{
		// Same thresholds as the base class: 5 * MB + 1 gives "5 MB", while exactly MB gives "1024
		// KB".
		return (size>TB?(String.valueOf(Math.round(size/TB))+" TB"):(
				size>GB?(String.valueOf(Math.round(size/GB))+" GB"):(
				size>MB?(String.valueOf(Math.round(size/MB))+" MB"):(
				size>KB?(String.valueOf(Math.round(size/KB))+" KB"):(String.valueOf(size)+" B")))));
	}
}
