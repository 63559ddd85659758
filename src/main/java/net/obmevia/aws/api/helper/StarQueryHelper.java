/*
 * Runs a full-text query on the config's search server with keyword, mark id, paging, kind and
 * extension filters, and passes an XML save path along with the request. Unlike the SQL helpers it
 * has no ancestor filter or ordering options. It takes the save path as a plain argument and
 * stores it as given.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;

import org.xml.sax.SAXException;

public class StarQueryHelper extends BaseHelper
{

	private static final String TAG = StarQueryHelper.class.getSimpleName();

	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private FulltextQueryRequest.Kind kind;
	private String ext;
    private String xmlSavePath;
    
	public StarQueryHelper(String keyword, String markid, int pagesize, int offset, FulltextQueryRequest.Kind kind, String ext,
			String xmlSavePath)
	{
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.xmlSavePath = xmlSavePath;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		// Token and user id are read from the ApiConfig when doApi runs, so the request uses
		// whatever credentials the config holds at that moment.
		FulltextQueryRequest request = new FulltextQueryRequest(apicfg.userid, 
				apicfg.token, keyword, markid, pagesize, offset, kind, ext);
		SearchServerApi ss = new SearchServerApi(apicfg.searchServer,"https://proxy.storage.example/api/");
		return ss.fulltextQuery(request, xmlSavePath);
	}	
}
