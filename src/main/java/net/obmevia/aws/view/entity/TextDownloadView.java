/*
 * A LinearLayout that inflates s_text_item and switches between three children by id: a loading
 * preview, the text content and a no-preview view. startDownload records the URL and shows either
 * the loading view or the text already held in downloadContent. setDownloadContent stores the text
 * and, if it is non-null, shows it and hides the loading view. onFailDisplay shows only the
 * no-preview view. The class makes no network request itself; the DownloadedStringContent handle
 * is only stored and returned for outside code.
 */
package net.obmevia.aws.view.entity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brireria.memo.R;

import net.obmevia.aws.view.common.StringContentDownloader;

public class TextDownloadView extends LinearLayout {
	private StringContentDownloader.DownloadedStringContent dlStringContent;
	private String downloadContent;
	private String downloadUrl;
	private ViewHolder holder;
	private TextDownloadView tdv = this;
	private LayoutInflater mInflater;
	
	/**
	 * Reads downloadContent when it runs, not when it is posted, so it shows the latest stored
	 * text.
	 */
	private final Runnable mUpdateUITimerTask = new Runnable() {
		public void run() {
			((TextView)tdv.findViewById(R.id.downloadTxtContent)).setText(tdv.downloadContent);
		}
	};
	
	private final Handler mHandler = new Handler();
	
	public TextDownloadView(Context context) {
		super(context);

		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.s_text_item, this);
		
		mInflater = LayoutInflater.from(context);     
	}
	
	public TextDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.s_text_item, this);
		
		mInflater = LayoutInflater.from(context);     
	}
	
	public StringContentDownloader.DownloadedStringContent getDlStringContent() {
		return dlStringContent;
	}

	public void setDlStringContent(StringContentDownloader.DownloadedStringContent dlStringContent) {
		this.dlStringContent = dlStringContent;
	}
	
	public String getDownloadContent() {
		return downloadContent;
	}

	public void setDownloadContent(String downloadContent) {
		this.downloadContent = downloadContent;
			
		// A null value is stored, but the views are left as they are, so the earlier text or the
		// loading view stays on screen.
		if(this.downloadContent!=null) {
			TextView downloadTxtContent = (TextView)tdv.findViewById(R.id.downloadTxtContent);
			TextView downloadTxtLoadingPreview = (TextView)tdv.findViewById(R.id.downloadTxtLoadingPreview);
			downloadTxtContent.setText(tdv.downloadContent);
		    downloadTxtLoadingPreview.setVisibility(View.GONE);
		    downloadTxtContent.setVisibility(View.VISIBLE);
		}
	}


	public String getDownloadUrl() {
		return downloadUrl;
	}


	public void startDownload(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		// Blank content counts as missing: "  " trims to length 0, so the loading view is shown in
		// place of the text.
		if(downloadContent == null || downloadContent.trim().length()<=0) {
			findViewById(R.id.downloadTxtLoadingPreview).setVisibility(View.VISIBLE);
		    findViewById(R.id.downloadTxtContent).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.downloadTxtContent)).setText(this.downloadContent);
			findViewById(R.id.downloadTxtLoadingPreview).setVisibility(View.GONE);
		    findViewById(R.id.downloadTxtContent).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides both the loading and content views, so the no-preview view is the only one of the
	 * three left visible.
	 */
	public void onFailDisplay() {
		findViewById(R.id.downloadTxtLoadingPreview).setVisibility(View.GONE);
		findViewById(R.id.downloadTxtContent).setVisibility(View.GONE);
		findViewById(R.id.downloadTxtNoPreview).setVisibility(View.VISIBLE);
	}
	
	protected class ViewHolder {
		TextView txtPreview;
		TextView loadingPreview;
		ImageView noPreview;
	}

}
