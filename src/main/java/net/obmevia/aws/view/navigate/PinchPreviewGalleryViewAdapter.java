/*
 * An adapter that turns a list of FsInfo entries into full-page gallery previews. The constructor
 * sizes a LocalImageLoader from the gallery container or the screen and creates a LocalTextLoader.
 * For each page, getView builds or reuses a ViewHolder and shows a timestamp. For file entries it
 * hands off to updateItemData, which picks a preview path from the MIME type guessed from the
 * name's extension. Images and video snapshots go to the image loader, text goes to the text
 * loader, and audio gets a play icon plus a stored URL. The list, apicfg, ctx and both loaders are
 * fields shared by every call, and the context must be an Activity because it is cast to one
 * throughout.
 */
package net.obmevia.aws.view.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.LocalImageLoader;
import android.view.LocalTextLoader;
import android.view.PinchImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brireria.memo.R;
import com.ecareme.utils.codec.Base64;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class PinchPreviewGalleryViewAdapter extends
		FsInfoArrayAdapter {
	/**
	 * Binary size units used as the thresholds in getSizeDisp; each unit is 1024 times the one
	 * before it.
	 */
	private final long KB = 1024L;
	private final long MB = 1048576L;
	private final long GB = 1073741824L;
	private final long TB = 1099511627776L;	
	private LayoutInflater mInflater;
	/**
	 * Stays -1 unless a positive layout id is passed in, and in that case getView inflates
	 * R.layout.s_preview_gallery.
	 */
	private int layoutresid;
	@SuppressWarnings("rawtypes")
	private FsInfoArrayAdapter selfAdapter;
	public boolean mBusy = false;

	public PinchPreviewGalleryViewAdapter(Context context, int textViewResourceId,
			List<FsInfo> list, ApiConfig apicfg) {
		super(context, textViewResourceId, list);
		this.layoutresid = -1;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.apicfg = apicfg;
		this.selfAdapter = this;
		this.ctx = context;
		if(textViewResourceId > 0)
			this.layoutresid=textViewResourceId;
		// Uses the screen when the container is missing or has not yet been laid out to more than
		// 100 px tall. For example, a 1080x1920 display gives min(1080, 1870) = 1080. Otherwise
		// the size is half the container's smaller side, so 800x600 gives 300.
		if (((Activity)this.ctx).findViewById(R.id.myGallery01Contaner) == null || ((Activity)this.ctx).findViewById(R.id.myGallery01Contaner).getHeight() <= 100){
			WindowManager wm = ((Activity)this.ctx).getWindowManager(); 
		    Display display = wm.getDefaultDisplay(); 
		    int w = Math.min(display.getWidth(), display.getHeight() - 50);
		    imageLoader = new LocalImageLoader(context.getApplicationContext(), w);
		}else{
			int loaderSize = Math.min(((Activity) this.ctx).findViewById(
					R.id.myGallery01Contaner).getWidth(), ((Activity) this.ctx)
					.findViewById(R.id.myGallery01Contaner).getHeight()) / 2;
			imageLoader = new LocalImageLoader(context.getApplicationContext(), loaderSize);
		}	

		textDownloader = new LocalTextLoader(ctx);
	}

	@Override
	public void add(FsInfo object) {
		// Edits the shared list directly and sends no change notification, so whoever changes the
		// list must refresh the gallery.
		list.add(object);
	}
	
	@Override
	public void remove(FsInfo object){
		list.remove(object);
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return list != null ? list.size() : 0;
	}

	@Override
	public FsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
	
	/**
	 * Encodes the spec string as Base64 and passes it through URLDecoder.decode before placing it
	 * in the path with the token and session id. Returns an empty string when apicfg is null.
	 */
	@Override
	public String getThumbnailUrl(ApiConfig apicfg, long fileId) {
		String url = "";
		if (apicfg != null) {
			String oriId = "pfd=" + fileId + ",st=1,preview=1";
			String b64Id = Base64.encodeToBase64String(oriId);
			url = "https://" + apicfg.webRelay + "/webrelay/getresizedphoto/"
					+ apicfg.token + "/" +  java.net.URLDecoder.decode(b64Id) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
		}
		return url;
	}

	/**
	 * Same encoding as getThumbnailUrl, but asks the getfulltextcompanion endpoint for a .txt
	 * rendering of the file.
	 */
	public String getFullTextUrl(ApiConfig apicfg, long fileId) {
		String url = "";
		if (apicfg != null) {
			String oriId = "fi=" + fileId + ",pv=1,k=0";
			String b64Id = Base64.encodeToBase64String(oriId);
			url = "https://" + apicfg.webRelay + "/webrelay/getfulltextcompanion/"
					+ apicfg.token + "/" +  java.net.URLDecoder.decode(b64Id) + ".txt?dis=" + ApiCookies.sid + "&ecd=1";
		}
		return url;
	}

	/**
	 * Unlike the other builders, this puts the raw file id in the query string instead of an
	 * encoded path segment.
	 */
	public String getDownloadUrl(ApiConfig apicfg, long fileId) {
		String url = "";
		if (apicfg != null) {
			String oriId = "fi=" + fileId + ",pv=1,k=0";
			String b64Id = Base64.encodeToBase64String(oriId);
			
			url = "https://" + apicfg.webRelay + "/webrelay/directdownload/"
					+ apicfg.token + "/?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=1";
		}
		return url;
	}
	
	private String parseMIMEType(final String url) {
		String type = "*/*";
		String extension = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();

		if (extension.equals("mp3")) {
			type = "audio/mp3";
		} else if (extension.equals("m4a") || extension.equals("mid") || extension.equals("xmf")
				|| extension.equals("ogg") || extension.equals("wav") 
				|| extension.equals("amr") || extension.equals("aac") || extension.equals("3gpp")) {
			type = "audio/*";
		} else if (extension.equals("avi") || extension.equals("mp4") || extension.equals("mpeg") || extension.equals("mpg")
				|| extension.equals("m4v") || extension.equals("mov") || extension.equals("mkv") || extension.equals("vob")
				|| extension.equals("vcd") || extension.equals("svcd") || extension.equals("rm") || extension.equals("rmvb")
				|| extension.equals("divx") || extension.equals("wmv") || extension.equals("3gp") || extension.equals("3gpp")
				|| extension.equals("flv")) {
			type = "video/*";
		} else if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png") || extension.equals("jpeg") 
				|| extension.equals("bmp") ) {
			type = "image/*";
		} else if (extension.equals("pdf") || extension.equals("epub") || extension.equals("rtf") || extension.equals("txt") 
				|| extension.equals("xml") || extension.equals("xls") || extension.equals("ppt") || extension.equals("doc")
				|| extension.equals("xlsx") || extension.equals("pptx") || extension.equals("docx") || extension.equals("odt")
				|| extension.equals("ods") || extension.equals("odp"))  {
			type = "text/*";
		}
		return type;
	}
	
	private String getPreviewUrl(ApiConfig apicfg, long fileId, String fileName, String mimeType) {
		String rtnUrl = null;
		String st = "0";
		String oriId;
		
		String s;
		if("image/*".equals(mimeType)) {
			if(fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("gif") || fileName.toLowerCase().endsWith("png") || fileName.toLowerCase().endsWith("jpeg") || fileName.toLowerCase().endsWith("bmp") ) {
				if(((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
					st = "0";
				}
				oriId = "pfd=" + fileId + ",st=" + st + ",preview=1";
				s = Base64.encodeToBase64String(oriId);
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getresizedphoto/" + apicfg.token + "/" +  java.net.URLDecoder.decode(s) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
			}
		}
		else if("text/*".equals(mimeType)) {
			oriId = "fi=" + fileId + ",pv=1,k=0";
			s = Base64.encodeToBase64String(oriId);
			if(fileName.toLowerCase().endsWith(".txt")) {
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/directdownload/"
						+ apicfg.token + "/?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=1";
			}
			else {
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getfulltextcompanion/" + apicfg.token + "/" +  java.net.URLDecoder.decode(s) + ".txt?dis=" + ApiCookies.sid + "&ecd=1";
			}
		}
		else if(mimeType.startsWith("audio/")) {
			rtnUrl = "https://" + apicfg.webRelay + "/webrelay/directdownload/"
					+ apicfg.token + "/?dis=" + ApiCookies.sid + "&fi=" + fileId + "&pv=1";
		}
		else if("video/*".equals(mimeType)) {
			// Videos are previewed as a .jpg snapshot, which is why the caller can feed this URL
			// to the image loader.
			oriId = "fi=" + fileId + ",pv=1";
			s = Base64.encodeToBase64String(oriId);
			rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getvideosnapshot/" + apicfg.token + "/" +  java.net.URLDecoder.decode(s) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
		}
		
		return rtnUrl;
	}
	
	/**
	 * Returns display width divided by pic_width, as a truncated percentage. For example, 1080 /
	 * 540 gives 200. A pic_width of 0 yields infinity, which intValue turns into
	 * Integer.MAX_VALUE.
	 */
	private int getScale(int pic_width){
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE); 
	    
	    Display display = wm.getDefaultDisplay(); 
	    int width = display.getWidth();

	    Double val = new Double(width)/new Double(pic_width);
	    val = val * 100;
	    
	    return val.intValue();
	}
	
	private String getSizeDisp(long size) {
		// The integer division happens before Math.round, so values are truncated: 1572864 bytes
		// gives "1 MB". The comparisons are strict, so exactly 1024 gives "1024 B".
		return size > TB ? String.valueOf(Math.round(size / TB)) + " TB" : (size > GB ? String.valueOf(Math.round(size / GB)) + " GB" : (size > MB ? String.valueOf(Math.round(size / MB)) + " MB" : (size > KB ? String.valueOf(Math.round(size / KB)) + " KB" : String.valueOf(size) + " B")));
	}
	
	/**
	 * One formatter instance is reused for every row.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FsInfo fi = list.get(position);
		// A view is only reused when it carries a tag. Otherwise a new one is inflated and each
		// child is looked up, and any child the layout lacks stays null in the holder.
		if (convertView == null || convertView.getTag() == null) {
			if (this.layoutresid > -1)
				convertView = mInflater.inflate(this.layoutresid, null);
			else
				convertView = mInflater.inflate(R.layout.s_preview_gallery,
						null);

			holder = new ViewHolder();
			if (convertView.findViewById(R.id.preview_container) != null)
				holder.preview_container = convertView.findViewById(R.id.preview_container);
			
			if (convertView.findViewById(R.id.loadingPreview) != null) {
				holder.loadingPreview = (TextView) convertView.findViewById(R.id.loadingPreview); 
				holder.loadingPreview.setVisibility(View.VISIBLE);
			}
			if (convertView.findViewById(R.id.txtPreview) != null)
				holder.txtPreview = (TextView) convertView.findViewById(R.id.txtPreview);
			if (convertView.findViewById(R.id.noPreview) != null)
				holder.noPreview = (ImageView) convertView.findViewById(R.id.noPreview);
			if (convertView.findViewById(R.id.musicPlayerIcon) != null)
				holder.musicPlayerIcon = (ImageView) convertView.findViewById(R.id.musicPlayerIcon);
			if (convertView.findViewById(R.id.imgPreview) != null)
				holder.imgPreview = (PinchImageView) convertView.findViewById(R.id.imgPreview);
			if (convertView.findViewById(R.id.nonImgArea) != null)
				holder.nonImgArea = convertView.findViewById(R.id.nonImgArea);
			if (convertView.findViewById(R.id.entry_info) != null)
				holder.entry_info = (TextView) convertView.findViewById(R.id.entry_info);
			if (convertView.findViewById(R.id.entryType) != null)
				holder.entryType = (TextView) convertView.findViewById(R.id.entryType);
			if (convertView.findViewById(R.id.entryIcon) != null)
				holder.entryIcon = (ImageView) convertView.findViewById(R.id.entryIcon);
			if (convertView.findViewById(R.id.contentArea) != null)
				holder.contentArea = convertView.findViewById(R.id.contentArea);
			if (convertView.findViewById(R.id.memodesc) != null)
				holder.memoDesc = (TextView) convertView.findViewById(R.id.memodesc);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resets the layout params on every call so each page fills the gallery. The layout must
		// contain preview_container or this line throws.
		holder.preview_container.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		
		Long lastModifyDate = (long) 0;
		String lastModifyDateDisp = " ";

		// Tries last-write, creation and last-access times in that order, taking the first
		// non-blank one. The value is read as seconds and multiplied by 1000, so 60 becomes 60000
		// ms. A non-numeric value throws, the catch swallows it, and the label stays blank.
		try {

			if (fi.attribute != null && fi.attribute.getLastwritetime() != null
					&& fi.attribute.getLastwritetime().trim().length() > 0)
				lastModifyDate = Long.valueOf(fi.attribute.getLastwritetime());
			else if (fi.attribute != null
					&& fi.attribute.getCreationtime() != null
					&& fi.attribute.getCreationtime().trim().length() > 0)
				lastModifyDate = Long.valueOf(fi.attribute.getCreationtime());
			else if (fi.attribute != null
					&& fi.attribute.getLastaccesstime() != null
					&& fi.attribute.getLastaccesstime().trim().length() > 0)
				lastModifyDate = Long.valueOf(fi.attribute.getLastaccesstime());

			if (lastModifyDate > 0) {
				Date mDate = new Date((long) 1000 * lastModifyDate);
				lastModifyDateDisp += dateFormat.format(mDate);
			}
		} catch (Exception ex) {

		}
		// The leading space is trimmed away, so an entry with no usable time shows an empty label.
		// The layout must contain entry_info.
		holder.entry_info.setText(lastModifyDateDisp.trim());
		// Kind, id and position are written to the holder on every call, so a reused holder always
		// describes the current item.
		holder.kind = fi.entryType.getString();
		holder.fid = fi.id;
		holder.position = position;

		if (holder.progressBar != null) {
			holder.progressBar.setVisibility(View.GONE);
		}
		// Only File entries get preview content. Every other type shows just the date row.
		if (fi.entryType == EntryType.SavedSearch) {
			Search search = new Search(fi.display);

		} else if (fi.entryType == EntryType.File) 
			this.updateItemData(holder, position, fi);
		else if (fi.entryType == EntryType.Folder) {
		} else if (fi.entryType == EntryType.SearchMore) {

		} else if (fi.entryType == EntryType.BrowseMore) {

		} else if (fi.entryType == EntryType.SavedSearch) {

		} else if (fi.entryType == EntryType.NUll) 
			;
		else if (fi.entryType == EntryType.Process) {
			;
		} else if (fi.entryType == EntryType.Separate) {
		}
		
		if (fi.entryType == EntryType.SavedSearch) {

		} else if (fi.entryType == EntryType.Separate) {

		} else if (fi.entryType == EntryType.File) {

		} else if (fi.entryType == EntryType.Folder) {
			
			
		}
		
		return convertView;
	}
	
	/**
	 * The type label uses the same after-the-last-dot rule as parseMIMEType, in uppercase.
	 * fi.display must be non-null because it is read before the null check on fi.
	 */
	public void updateItemData(ViewHolder holder, int position, FsInfo fi) {
		String extDisp = fi.display.substring(fi.display.lastIndexOf(".") + 1, fi.display.length()).toUpperCase();
		holder.entryType.setText(extDisp);
		
		UploadItem uploadItem;
		File file;
		if(fi != null) {
			String mimeType = parseMIMEType(fi.display);
			int dotPos = fi.display.lastIndexOf(".");
			String extName = fi.display.substring(dotPos + 1, fi.display.length()).toLowerCase();
			
			if(holder.memoDesc != null) {
				// names without an extension are shown whole
				holder.memoDesc.setText(dotPos >= 0 ? fi.display.substring(0, dotPos) : fi.display);
			}

			// Built once and used two ways: as the image URL for images and videos, and as
			// musicUrl for audio.
			String previewUrl = getPreviewUrl(apicfg, Long.valueOf(fi.id), fi.display, mimeType);
			if("image/*".equals(mimeType) || "video/*".equals(mimeType)) {
				holder.loadingPreview.setVisibility(View.GONE);
				
				// negative ids refer to items still waiting in the upload queue
				if(Long.valueOf(fi.id) < 0) {
					// Negating the string id gives the upload-queue key, so "-12" looks up item
					// 12. The local file is shown only if it still exists on disk. Otherwise the
					// image view is left untouched.
					uploadItem = UploadQueueHelper.getUploadQueueItem(ctx,  Long.valueOf(holder.fid) * -1);
					if(uploadItem != null) {
						file = new File(uploadItem.path);
						if(file.exists()) {
							holder.imgPreview.setTag(file.getAbsolutePath());
							imageLoader.DisplayImage(file, (Activity) ctx, holder.imgPreview);
						}
					}
				}
				else {
					// The same "l" + id key is set as the view's tag and passed to the loader.
					holder.imgPreview.setTag("l" + fi.id);
					imageLoader.DisplayImage(previewUrl, (Activity) ctx, holder.imgPreview, "l" + fi.id);
				}
			}
			else {
				if("text/*".equals(mimeType)) {
					// For text, the icon's parent is hidden and the text area is shown instead.
					holder.nonImgArea.setVisibility(View.VISIBLE);
					if(holder.entryIcon != null) {
						if(holder.entryIcon.getParent() != null) {
							((View)holder.entryIcon.getParent()).setVisibility(View.GONE);
						}
					}

					getThumbnailUrl(apicfg, Long.valueOf(holder.fid));
					// Both branches below reset this tag: a local path for queued uploads, or the
					// same "icon" + id key passed to the loader for remote text.
					holder.txtPreview.setTag("icon" + holder.fid);
					holder.txtPreview.setVisibility(View.VISIBLE);
					holder.contentArea.setVisibility(View.VISIBLE);
					
					if(Long.valueOf(fi.id) < 0) {
						uploadItem = UploadQueueHelper.getUploadQueueItem(ctx,  Long.valueOf(holder.fid) * -1);
						if(uploadItem != null) {
							file = new File(uploadItem.path);
							if(file.exists()) {
								holder.txtPreview.setTag(file.getAbsolutePath());
								textDownloader.DisplayContent(file, (Activity) ctx, holder.txtPreview);
							}
						}
					}
					else {
						if(fi.display.toLowerCase().endsWith(".txt"))
							textDownloader.DisplayText(getDownloadUrl(apicfg, Long.valueOf(holder.fid)), (Activity) ctx, holder.txtPreview, "icon" + holder.fid);
						else
							textDownloader.DisplayText(getFullTextUrl(apicfg, Long.valueOf(holder.fid)), (Activity) ctx, holder.txtPreview, "icon" + holder.fid);
					}	
					
					holder.loadingPreview.setVisibility(View.GONE);
					holder.memoDesc.setVisibility(View.GONE);
				} else if(mimeType.startsWith("audio/")) {
					// The URL is not played here; it is only kept in musicUrl alongside the play
					// icon. When fi.area is above zero, the player icon and content area are
					// hidden.
					holder.entryIcon.setImageResource(R.drawable.preview_music);
					if(holder.entryIcon != null) {
						if(holder.entryIcon.getParent() != null) {
							((View)holder.entryIcon.getParent()).setVisibility(View.GONE);
						}
					}
					
					holder.nonImgArea.setVisibility(View.VISIBLE);

					holder.musicUrl = previewUrl;
					holder.musicPlayerIcon.setImageResource(playIcon);
					
					if (fi.area <= 0) {
						holder.musicPlayerIcon.setVisibility(View.VISIBLE);
						holder.contentArea.setVisibility(View.VISIBLE);
					}
					else {
						holder.musicPlayerIcon.setVisibility(View.GONE);
						holder.contentArea.setVisibility(View.GONE);
					}
					holder.loadingPreview.setVisibility(View.GONE);
					holder.memoDesc.setVisibility(View.VISIBLE);
				}
				else {
					// Any other file type gets a generic icon, the visible extension label, and no
					// content area.
					holder.entryIcon.setImageResource(R.drawable.preview_others);
					holder.entryType.setVisibility(View.VISIBLE);
					holder.nonImgArea.setVisibility(View.VISIBLE);
					holder.contentArea.setVisibility(View.GONE);
					holder.loadingPreview.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Caches the child views of one inflated page, together with the item's id, kind, position and
	 * audio URL. A view reference is null whenever the inflated layout lacks that child.
	 */
	protected class ViewHolder {

		View preview_container;
		TextView loadingPreview;
		TextView txtPreview;
		PinchImageView imgPreview;
		ImageView noPreview;
		ImageView musicPlayerIcon;
		View nonImgArea;
		TextView entry_info;
		ImageView entryIcon;
		TextView entryType;
		View contentArea;
		TextView memoDesc;
		ProgressBar progressBar;
		int position;
		String musicUrl;
		String fid;
		String kind;
	}
	
	/**
	 * Drawable ids for the audio button. updateItemData sets playIcon on every audio page.
	 */
	public final int playIcon = R.drawable.btn_preview_play;
	public final int stopIcon = R.drawable.btn_preview_stop;
}
