/*
 * Runs a keyword full-text query against the search server and returns the response from
 * SearchServerApi.fulltextQuery, optionally saving the XML to a path. The constructors capture
 * keyword, markid, page size, offset, kind and ext. doApi builds the FulltextQueryRequest from
 * these plus the config's user id and token, using a client built from apicfg.searchServer.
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

public class FulltextQueryHelper extends BaseHelper {
	private static final String TAG = "FulltextQueryHelper";
	private boolean orderByTime = false;
	private boolean orderDescending = true;
	
	private String xmlSavePath = null;
	
	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private FulltextQueryRequest.Kind kind;
	private String ext;
	
	public FulltextQueryHelper(String keyword, String markid, int pagesize, int offset, FulltextQueryRequest.Kind kind, String ext, boolean orderByTime, boolean orderDescending, String... xmlSavePath){
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.orderByTime = orderByTime;
		this.orderDescending = orderDescending;
		
		if(xmlSavePath != null && xmlSavePath.length > 0){
			this.xmlSavePath = xmlSavePath[0];
		}
	}
	
	/**
	 * This constructor leaves orderByTime false, so its requests never carry ordering settings and
	 * orderDescending keeps its default of true unused.
	 */
	public FulltextQueryHelper(String keyword, String markid, int pagesize, int offset, FulltextQueryRequest.Kind kind, String ext, String... xmlSavePath){
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		
		if(xmlSavePath != null && xmlSavePath.length > 0){
			this.xmlSavePath = xmlSavePath[0];
		}
	}

	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {		
		FulltextQueryRequest request = new FulltextQueryRequest(apicfg.userid, apicfg.token, keyword, markid, pagesize, offset, kind, ext);
		// Ordering is sent only when time ordering is on. With orderByTime false, orderDescending
		// is ignored even if the first constructor set it to false.
		if(orderByTime){
			request.setOrderByTime(orderByTime);
			request.setOrderDescending(orderDescending);
		}
		
		SearchServerApi ss = new SearchServerApi(apicfg.searchServer, "https://gateway.example/api/");
		return ss.fulltextQuery(request, xmlSavePath);
	}
}
