/*
 * Adapts a list of FsInfo entries for an Android list view. Counts, items and positional ids come
 * from its own public list rather than from the superclass storage. It also builds web relay
 * thumbnail URLs from an ApiConfig. A registered BrowseEventHandler takes quick menu clicks and
 * browse-more events from the code that renders the rows.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.LocalImageLoader;
import android.view.LocalTextLoader;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ecareme.utils.codec.Base64;

import java.net.URLDecoder;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.entity.FsInfo;

public class FsInfoArrayAdapter extends ArrayAdapter<FsInfo>
{
	protected ApiConfig apicfg;
	
	protected Context ctx;
	
	/**
	 * Backs add, remove, getCount and getItem. The constructor here does not assign it, so it must
	 * be set before any of those run.
	 */
	public List<FsInfo> list;
	
	public BrowseEventHandler browseEventHandler;

	public LocalImageLoader imageDownloader;
	public LocalTextLoader textDownloader;
	public LocalImageLoader imageLoader;
	
	/**
	 * Binary units: TB is 1024 to the fourth power, which fits well within a long.
	 */
	private final long KB=1024;
	private final long MB=KB*KB;
	private final long GB=MB*KB;
	private final long TB=GB*KB;
	
	
	public FsInfoArrayAdapter(Context context,int textViewResourceId,List<FsInfo> objects)
	{
		super(context,textViewResourceId,objects);
		this.ctx=context;
	}
			
	public void add(FsInfo object)
	{
		list.add(object);
	}
	
	public void remove(FsInfo object)
	{
		list.remove(object);
	}
	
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

	public String getThumbnailUrl(ApiConfig apicfg,long fid)
	{
		String ThumbnailUri="";
		if(apicfg!=null)
		{
			// The parameter string is Base64 encoded, then URL-decoded before it becomes a path
			// segment. A null apicfg skips all of this and yields an empty string.
			String tmp = Base64.encodeToBase64String("pfd="+fid +
					",st="+"2" +
					",preview=1");
			ThumbnailUri = "https://" + apicfg.webRelay +
					"/webrelay/getresizedphoto/" + apicfg.token + "/" + URLDecoder.decode(tmp) + ".jpg" +
					"?dis=" + net.obmevia.aws.api.entity.ApiCookies.sid + 
					"&ecd=1";
		}
		return ThumbnailUri;
	}
	
	public interface BrowseEventHandler
	{
		void onClickQuickMenu(View btn);
		boolean onBrowseMoreEvent();
	}

	public void setEvenHandler(BrowseEventHandler eventHandler)
	{
		this.browseEventHandler=eventHandler;
	}
	
	private String getSizeDisp(long size)
	{
		// Long division truncates before Math.round, and each test is strict: 1536 gives "1 KB",
		// while exactly 1024 gives "1024 B".
		return (size>TB?(String.valueOf(Math.round(size/TB))+" TB"):(
				size>GB?(String.valueOf(Math.round(size/GB))+" GB"):(
				size>MB?(String.valueOf(Math.round(size/MB))+" MB"):(
				size>KB?(String.valueOf(Math.round(size/KB))+" KB"):(String.valueOf(size)+" B")))));
	}
}
