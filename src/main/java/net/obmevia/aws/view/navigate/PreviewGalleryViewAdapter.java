/*
 * Builds one gallery page per FsInfo entry in the shared list, showing a date line and, for file
 * entries, a preview chosen from the extension of the display name. getView inflates a page or
 * reuses the holder on a recycled view's tag, looks up its optional child views, fills the date
 * from the entry's timestamp attributes, and passes File entries to updateItemData. updateItemData
 * maps the extension through parseMIMEType, gets a relay URL from getPreviewUrl or the public URL
 * helpers, and sends images and video snapshots to the image loader and text to the text loader.
 * Entries with negative ids are looked up in the local upload queue and loaded from disk instead.
 * The constructor creates both loaders once and requires the context to be an Activity.
 */
package net.obmevia.aws.view.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.util.Linkify;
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
import java.net.URLDecoder;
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
import net.obmevia.aws.view.present.FilePreviewActivity;

public class PreviewGalleryViewAdapter extends FsInfoArrayAdapter {

	public boolean mBusy = false;

	private LayoutInflater mInflater;
	/**
	 * Drawable ids for the music control; updateItemData resets the icon to playIcon each time an
	 * audio page is bound.
	 */
	public final int playIcon = R.drawable.btn_preview_play;
	public final int stopIcon = R.drawable.btn_preview_stop;
	/**
	 * Stays -1 when the constructor gets a non-positive resource id, which makes getView inflate
	 * R.layout.s_preview_gallery instead.
	 */
	private int layoutresid = -1;
	private FsInfoArrayAdapter selfAdapter;
	/**
	 * Formats timestamps in the device's default time zone; getView passes it seconds multiplied
	 * by 1000.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Caches the child views of one inflated page; a field stays null when its id is absent from
	 * the layout, so callers must null-check any view the layout may lack.
	 */
	protected class ViewHolder {

		/**
		 * Holds the audio preview URL that getPreviewUrl returns for audio entries.
		 */
		String musicUrl;
		View preview_container;
		TextView loadingPreview;
		TextView txtPreview;
		ImageView noPreview;
		ImageView imgPreview;
		ImageView musicPlayerIcon;
		View nonImgArea;
		TextView entry_info;
		TextView entryType;
		View contentArea;
		TextView memoDesc;
		int position;
		/**
		 * Entry id as text; a negative value marks a queued upload, and its absolute value is the
		 * upload queue key.
		 */
		String fid;
		String kind;
		ProgressBar progressBar;
		ImageView entryIcon;
	}

	/**
	 * The context is cast to Activity throughout, so any other Context type throws
	 * ClassCastException here.
	 */
	public PreviewGalleryViewAdapter(Context context, int textViewResourceId,
			List<FsInfo> list, final ApiConfig apicfg) {
		super(context, textViewResourceId, list);
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.apicfg = apicfg;
		this.selfAdapter = this;
		this.ctx = context;
		if (textViewResourceId > 0)
			this.layoutresid = textViewResourceId;

		// findViewById searches the activity's current layout, so this branch only runs once the
		// container has been laid out and is taller than 100 px; before layout its height is 0 and
		// the display-based size is used.
		if (((Activity) ctx).findViewById(R.id.myGallery01Contaner) != null
				&& ((Activity) ctx).findViewById(R.id.myGallery01Contaner)
						.getHeight() > 100) {
			// The loader size is half the container's smaller side, e.g. an 800x600 container
			// gives min(800, 600) / 2 = 300.
			imageLoader = new LocalImageLoader(context.getApplicationContext(),
					Math.min(((Activity) ctx).findViewById(
							R.id.myGallery01Contaner).getWidth(),
							((Activity) ctx).findViewById(
									R.id.myGallery01Contaner).getHeight()) / 2);
		} else {
			WindowManager wm = ((Activity) ctx).getWindowManager();

			Display display = wm.getDefaultDisplay();
			// Example: a 480x800 display gives min(480, 800 - 50) = 480.
			int singleSize = Math.min(display.getWidth(), display.getHeight() - 50) ;
			imageLoader = new LocalImageLoader(context, singleSize);
		}
		

		textDownloader = new LocalTextLoader(ctx);
	}

	/**
	 * Writes straight to the list without calling super, so ArrayAdapter's automatic change
	 * notification does not happen and callers must call notifyDataSetChanged themselves.
	 */
	@Override
	public void add(FsInfo object) { 
		list.add(object);
	};

	@Override
	public void remove(FsInfo object) {
		list.remove(object);
	};

	/**
	 * A null list counts as empty, so the gallery shows no pages instead of failing.
	 */
	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}

		return 0;
	}

	/**
	 * No bounds check; an out-of-range position throws IndexOutOfBoundsException from the list.
	 */
	@Override
	public FsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Returns null for positions past the end or when the list is null.
		if (list != null && position < list.size()) {
			final FsInfo fi = list.get(position);
			ViewHolder holder;
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				if (layoutresid > -1) {
					convertView = mInflater.inflate(layoutresid, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.s_preview_gallery, null);
				}
				holder = new ViewHolder();

				// Each lookup is optional so one holder type can serve several layouts.
				if (convertView.findViewById(R.id.preview_container) != null) {
					holder.preview_container = convertView
							.findViewById(R.id.preview_container);
				}

				if (convertView.findViewById(R.id.loadingPreview) != null) {
					holder.loadingPreview = (TextView) convertView
							.findViewById(R.id.loadingPreview);
					// The loading text starts visible on a fresh page; every mime branch in
					// updateItemData hides it again.
					holder.loadingPreview.setVisibility(View.VISIBLE);
				}

				if (convertView.findViewById(R.id.txtPreview) != null)
					holder.txtPreview = (TextView) convertView
							.findViewById(R.id.txtPreview);

				if (convertView.findViewById(R.id.noPreview) != null)
					holder.noPreview = (ImageView) convertView
							.findViewById(R.id.noPreview);

				if (convertView.findViewById(R.id.musicPlayerIcon) != null)
					holder.musicPlayerIcon = (ImageView) convertView
							.findViewById(R.id.musicPlayerIcon);

				if (convertView.findViewById(R.id.imgPreview) != null) {
					holder.imgPreview = (PinchImageView) convertView
							.findViewById(R.id.imgPreview);
				}
				if (convertView.findViewById(R.id.nonImgArea) != null) {
					holder.nonImgArea = convertView.findViewById(R.id.nonImgArea);
				}
				if (convertView.findViewById(R.id.entry_info) != null)
					holder.entry_info = (TextView) convertView
							.findViewById(R.id.entry_info);

				if (convertView.findViewById(R.id.entryType) != null)
					holder.entryType = (TextView) convertView
							.findViewById(R.id.entryType);

				if (convertView.findViewById(R.id.entryIcon) != null)
					holder.entryIcon = (ImageView) convertView
							.findViewById(R.id.entryIcon);

				if (convertView.findViewById(R.id.contentArea) != null)
					holder.contentArea = convertView
							.findViewById(R.id.contentArea);

				if (convertView.findViewById(R.id.memodesc) != null)
					holder.memoDesc = (TextView) convertView
							.findViewById(R.id.memodesc);

			}

			// Unlike the lookups above this is not null-checked, so the layout must contain
			// preview_container.
			holder.preview_container
					.setLayoutParams(new Gallery.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// 加入預覽圖檔的日期
			String lastModifyDateDisp = " ";
			// The first non-blank timestamp wins, in the order last write, creation, last access;
			// values are seconds since the epoch, hence the multiplication by 1000 below.
			long dateLong = 0;
			// A non-numeric timestamp throws NumberFormatException, which is swallowed; dateLong
			// then stays 0 and the page shows an empty date.
			try {
				if (fi.attribute != null && fi.attribute.getLastwritetime() != null
						&& fi.attribute.getLastwritetime().trim().length() > 0) {
					dateLong = Long.valueOf(fi.attribute.getLastwritetime());
				} else if (fi.attribute != null && fi.attribute.getCreationtime() != null
						&& fi.attribute.getCreationtime().trim().length() > 0) {
					dateLong = Long.valueOf(fi.attribute.getCreationtime());
				} else if (fi.attribute != null && fi.attribute.getLastaccesstime() != null
						&& fi.attribute.getLastaccesstime().trim().length() > 0) {
					dateLong = Long.valueOf(fi.attribute.getLastaccesstime());
				}

				if (dateLong > 0) {
					Date mDate = new Date(dateLong * 1000);
					lastModifyDateDisp += dateFormat.format(mDate);
				}
			} catch (Exception e) {
			}
			// Trimming the leading space leaves an empty string when no timestamp was found;
			// entry_info must exist in the layout.
			holder.entry_info.setText(lastModifyDateDisp.trim());
			
			// entryType must be non-null or this line throws NullPointerException.
			holder.kind = fi.entryType.getString();
			holder.fid = fi.id;
			holder.position = position;

			if (holder.progressBar != null) {
				holder.progressBar.setVisibility(View.GONE);
			}

			// Only File entries are bound further; other types keep just the date and whatever the
			// inflated or recycled view already shows.
			if (fi.entryType == EntryType.SavedSearch) {
				new Search(fi.display);

			} else if (fi.entryType == EntryType.File) {
				updateItemData(holder, position, fi);
			} else if (fi.entryType == EntryType.Folder
					|| fi.entryType == EntryType.SearchMore
					|| fi.entryType == EntryType.BrowseMore
					|| fi.entryType == EntryType.SavedSearch
					|| fi.entryType == EntryType.NUll
					|| fi.entryType == EntryType.Process) {
			} else if (fi.entryType == EntryType.Separate) {
			}

			if (fi.entryType == EntryType.SavedSearch
					|| fi.entryType == EntryType.Separate
					|| fi.entryType == EntryType.File
					|| fi.entryType == EntryType.Folder)
				;
		} else {
			convertView = null;
		}

		return convertView;
	}

	private String parseMIMEType(String path) {
		String rtn = "*/*";
		String ext = path.substring(path.lastIndexOf(".") + 1, path.length())
				.toLowerCase();
		if (ext.equals("mp3")) {
			rtn = "audio/mp3";
		} else if (ext.equals("m4a") || ext.equals("mid") || ext.equals("xmf")
				|| ext.equals("ogg") || ext.equals("wav") || ext.equals("amr")
				|| ext.equals("aac") || ext.equals("3gpp")) {
			rtn = "audio/*";
		} else if (ext.equals("avi") || ext.equals("mp4") || ext.equals("mpeg")
				|| ext.equals("mpg") || ext.equals("m4v") || ext.equals("mov")
				|| ext.equals("mkv") || ext.equals("vob") || ext.equals("vcd")
				|| ext.equals("svcd") || ext.equals("rm") || ext.equals("rmvb")
				|| ext.equals("divx") || ext.equals("wmv") || ext.equals("3gp")
				|| ext.equals("3gpp") || ext.equals("flv")) {
			rtn = "video/*";
		} else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png")
				|| ext.equals("jpeg") || ext.equals("bmp")) {
			rtn = "image/*";
		} else if (ext.equals("pdf") || ext.equals("epub") || ext.equals("rtf")
				|| ext.equals("txt") || ext.equals("xml") || ext.equals("xls")
				|| ext.equals("ppt") || ext.equals("doc") || ext.equals("xlsx")
				|| ext.equals("pptx") || ext.equals("docx") || ext.equals("odt")
				|| ext.equals("ods") || ext.equals("odp")) {
			rtn = "text/*";
		}

		return rtn;
	}

	private String getPreviewUrl(ApiConfig apicfg, long fileId, String filename,
			String mimeType) {

		String rtnUrl = null;
		if ("image/*".equals(mimeType)) {
			if (filename.toLowerCase().endsWith("jpg")
					|| filename.toLowerCase().endsWith("gif")
					|| filename.toLowerCase().endsWith("png")
					|| filename.toLowerCase().endsWith("jpeg")
					|| filename.toLowerCase().endsWith("bmp")) {
				// pfd={0},st={1},preview={2}
				String st = "0";

				// only when tablet
				if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					st = "0";
				}

				String s = "pfd=" + fileId + ",st=" + st + ",preview=" + 1;
				s = Base64.encodeToBase64String(s);
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getresizedphoto/"
						+ apicfg.token + "/" + URLDecoder.decode(s)
						+ ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
			}
		} else if ("text/*".equals(mimeType)) {
			// fi={0},pv={1},k={2}
			String s = "fi=" + fileId + ",pv=1,k=0"; // all text file
			s = Base64.encodeToBase64String(s);

			// Plain .txt files are fetched whole through directdownload with plain query
			// parameters; other text-class files use the extracted full-text endpoint with the
			// encoded payload.
			if (filename.toLowerCase().endsWith(".txt")) {
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/directdownload/"
						+ apicfg.token + "/" + "?dis=" + ApiCookies.sid + "&fi="
						+ fileId + "&pv=1";
			} else {
				rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getfulltextcompanion/"
						+ apicfg.token + "/" + URLDecoder.decode(s)
						+ ".txt?dis=" + ApiCookies.sid + "&ecd=1";
			}
		} else if (mimeType.startsWith("audio/")) {
			rtnUrl = "https://" + apicfg.webRelay + "/webrelay/directdownload/"
					+ apicfg.token + "/" + "?dis=" + ApiCookies.sid + "&fi="
					+ fileId + "&pv=1";
		} else if ("video/*".equals(mimeType)) {
			String s = "fi=" + fileId + ",pv=1";
			s = Base64.encodeToBase64String(s);
			// Video previews are a snapshot image, which lets updateItemData show videos through
			// the image loader.
			rtnUrl = "https://" + apicfg.webRelay + "/webrelay/getvideosnapshot/"
					+ apicfg.token + "/" + URLDecoder.decode(s)
					+ ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
		}
		return rtnUrl;
	}

	/**
	 * Returns the display width as a truncated percentage of the picture width, e.g. 720 / 1440 *
	 * 100 = 50. A picture width of 0 gives Infinity, which intValue turns into Integer.MAX_VALUE.
	 */
	private int getScale(int pic_width) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width) / new Double(pic_width);
		val = val * 100d;
		return val.intValue();
	}

	/**
	 * Expects holder views from getView; entryType, loadingPreview and the views used by the
	 * matching mime branch must exist in the layout.
	 */
	public void updateItemData(final ViewHolder holder, int position,
			final FsInfo fi) {
		// 加入預覽圖檔的類型
		String extension = fi.display.substring(
				fi.display.lastIndexOf(".") + 1, fi.display.length())
				.toUpperCase();
		holder.entryType.setText(extension);

		if (fi != null) {
			/**
			 * 判斷圖檔是不是 jpg/jpeg/gif/png
			 * .jpg/.gif/.png/.jpeg/.mp3/.m4a/.mid/.xmf/.ogg/.wav
			 * .amr/.aac/.3gpp/.avi/.mp4/.mpeg/.mpg/.m4v/.mov/.mkv/.vob
			 * .vcd/.svcd/.rm/.rmvb/.divx/.wmv/.3gp/.3gpp/.flv/*
			 */

			String mimeType = parseMIMEType(fi.display);
			String postfix = "";
			int dotPos = fi.display.lastIndexOf(".");
			// The dot must come after position 0, so "notes.txt" (dotPos 5) gives postfix "txt"
			// and memo text "notes", while ".profile" gives both empty.
			if (dotPos > 0 && fi.display.length() > dotPos) {
				postfix = fi.display.substring(dotPos + 1, fi.display.length())
						.toLowerCase();
			}

			if (holder.memoDesc != null) {
				if (dotPos > 0 && fi.display != null && fi.display.length() > dotPos) {
					holder.memoDesc.setText(fi.display.substring(0, dotPos));
				} else {
					holder.memoDesc.setText("");
				}
			}

			// fi.id must parse as a long or NumberFormatException is thrown before any view is
			// updated.
			String previewUrl = getPreviewUrl(apicfg, Long.valueOf(fi.id),
					fi.display, mimeType);

			if ("image/*".equals(mimeType) || "video/*".equals(mimeType)) {
				holder.loadingPreview.setVisibility(View.GONE);

				// A queued upload is shown from its local file, and only while that file still
				// exists.
				if (Long.valueOf(fi.id) < 0) {// upload
					UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx,
							-1 * Long.valueOf(holder.fid));
					if (ui != null) {
						File f = new File(ui.path);
						if (f.exists()) {
							holder.imgPreview.setTag(f.getAbsolutePath());
							imageLoader.DisplayImage(f, (Activity) ctx,
									holder.imgPreview);
						}
					}
				} else {
					// The tag and the key passed to the loader are the same string, "l" plus the
					// id.
					holder.imgPreview.setTag("l" + fi.id);
					String url = previewUrl;
					imageLoader.DisplayImage(url, (Activity) ctx,
							holder.imgPreview, "l" + fi.id);
				}

				holder.imgPreview.setVisibility(View.VISIBLE);

			} else if ("text/*".equals(mimeType)) {

				// The entry icon's parent container is hidden so the text preview fills the
				// non-image area.
				holder.nonImgArea.setVisibility(View.VISIBLE);
				if (holder.entryIcon != null && holder.entryIcon.getParent() != null) {
					((View) holder.entryIcon.getParent())
							.setVisibility(View.GONE);
				}

				getThumbnailUrl(apicfg, Long.valueOf(holder.fid));

				holder.txtPreview.setTag("icon" + holder.fid);
				holder.txtPreview.setVisibility(View.VISIBLE);
				// Links are made clickable everywhere except when the adapter runs inside
				// FilePreviewActivity.
				if (holder.txtPreview != null
						&& !(ctx instanceof FilePreviewActivity)) {
					holder.txtPreview.setAutoLinkMask(Linkify.ALL);
				}

				holder.contentArea.setVisibility(View.VISIBLE);
				if (Long.valueOf(fi.id) < 0) {// upload
					UploadItem ui = UploadQueueHelper.getUploadQueueItem(ctx,
							-1 * Long.valueOf(holder.fid));
					if (ui != null) {
						File f = new File(ui.path);
						if (f.exists()) {
							holder.txtPreview.setTag(f.getAbsolutePath());
							textDownloader.DisplayContent(f,(Activity)ctx,holder.txtPreview);
						}
					}
				} else {
					// An empty file clears the text and issues no request.
					if (fi.fsize > 0) {
						// This picks the same endpoint per extension as getPreviewUrl: direct
						// download for .txt, full-text extraction otherwise.
						if (fi.display.toLowerCase().endsWith(".txt")) {
							String url = getDownloadUrl(apicfg, Long.valueOf(holder.fid));
							textDownloader.DisplayText(url, (Activity) ctx,
									holder.txtPreview, "icon" + holder.fid);
						} else {
							String url = getFullTextUrl(apicfg, Long.valueOf(holder.fid));
							textDownloader.DisplayText(url, (Activity) ctx,
									holder.txtPreview, "icon" + holder.fid);
						}
					} else {
						holder.txtPreview.setText("");
					}
				}

				holder.loadingPreview.setVisibility(View.GONE);
				holder.memoDesc.setVisibility(View.GONE);

			} else if (mimeType.startsWith("audio/")) {

				holder.entryIcon.setImageResource(R.drawable.preview_music);

				if (holder.entryIcon != null && holder.entryIcon.getParent() != null) {
					((View) holder.entryIcon.getParent())
							.setVisibility(View.GONE);
				}

				holder.nonImgArea.setVisibility(View.VISIBLE);
				// Only the URL is stored; nothing in this adapter starts playback.
				holder.musicUrl = previewUrl;
				holder.musicPlayerIcon.setImageResource(playIcon);
				
				// The play control and content area are shown only when fi.area is zero or
				// negative.
				if (fi.area <= 0) {
					holder.musicPlayerIcon.setVisibility(View.VISIBLE);
					holder.contentArea.setVisibility(View.VISIBLE);
				} else {
					holder.musicPlayerIcon.setVisibility(View.GONE);
					holder.contentArea.setVisibility(View.GONE);
				}
					
				holder.loadingPreview.setVisibility(View.GONE);
				holder.memoDesc.setVisibility(View.VISIBLE);

			} else {
				// Any extension with no preview gets the generic icon and its uppercase extension
				// label, with the content area hidden.
				holder.entryIcon.setImageResource(R.drawable.preview_others);

				holder.entryType.setVisibility(View.VISIBLE);
				holder.nonImgArea.setVisibility(View.VISIBLE);

				holder.contentArea.setVisibility(View.GONE);
				holder.loadingPreview.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Unlike getPreviewUrl's image URL this requests st=1; the result is empty when apicfg is
	 * null.
	 */
	@Override
	public String getThumbnailUrl(ApiConfig apicfg, long fid) {
		String url = "";
		if (apicfg != null) {
			String s = "pfd=" + fid + ",st=1,preview=1";
			s = Base64.encodeToBase64String(s);
			url = "https://" + apicfg.webRelay + "/webrelay/getresizedphoto/"
					+ apicfg.token + "/" + URLDecoder.decode(s)
					+ ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
		}
		return url;
	}

	/**
	 * Same URL as getPreviewUrl builds for non-.txt text files, or empty when apicfg is null.
	 */
	public String getFullTextUrl(ApiConfig apicfg, long fid) {
		String url = "";
		if (apicfg != null) {
			String s = "fi=" + fid + ",pv=1,k=0";
			s = Base64.encodeToBase64String(s);
			url = "https://" + apicfg.webRelay + "/webrelay/getfulltextcompanion/"
					+ apicfg.token + "/" + URLDecoder.decode(s)
					+ ".txt?dis=" + ApiCookies.sid + "&ecd=1";
		}

		return url;
	}

	/**
	 * The file id goes into the query string directly; the result is empty when apicfg is null.
	 */
	public String getDownloadUrl(ApiConfig apicfg, long fid) {
		String url = "";
		if (apicfg != null) {
			String s = "fi=" + fid + ",pv=1,k=0";
			s = Base64.encodeToBase64String(s);
			url = "https://" + apicfg.webRelay + "/webrelay/directdownload/"
					+ apicfg.token + "/" + "?dis=" + ApiCookies.sid + "&fi="
					+ fid + "&pv=1";
		}

		return url;
	}

	/**
	 * Comparisons are strict, so exactly 1024 gives "1024 B". Long division truncates before
	 * Math.round, so 1536 gives "1 KB" and 5 MB plus one byte gives "5 MB".
	 */
	private String getSizeDisp(long size) {
		final long KB = 1024;
		final long MB = 1024 * 1024;
		final long GB = 1024 * 1024 * 1024;
		final long TB = 1024L * 1024 * 1024 * 1024;

		if (size > TB)
			return String.valueOf(Math.round(size / TB)) + " TB";

		if (size > GB)
			return String.valueOf(Math.round(size / GB)) + " GB";

		if (size > MB)
			return String.valueOf(Math.round(size / MB)) + " MB";

		if (size > KB)
			return String.valueOf(Math.round(size / KB)) + " KB";

		return String.valueOf(size) + " B";
	}

}
