/*
 * Lists a folder's contents through InfoRelayApi.folderBrowse, optionally paged, limited to a time
 * window and saving the raw XML to a path. Sort, paging and window values sit in fields set by the
 * constructor or setters, and doApi reads them only when it runs. Setters must therefore be called
 * before doApi to take effect.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;

import org.xml.sax.SAXException;

public class FolderBrowseHelper extends BaseHelper {
	private String parent;
	private int pagesize = 500;
	private int page = -1;
	private long starttime = 0;
	private long endtime = 0;
	private int sort = 1;
	private int sortByDesc = 0;
	private boolean pageEnable = false;

	private String xmlSavePath = null;
	
	public FolderBrowseHelper(String parent, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page, String... xmlSavePath){
		this.parent = parent;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
		this.pagesize = pagesize;
		this.page = page;
		this.pageEnable = pageEnable;
		
		// Only the first optional path is kept; if none is passed, xmlSavePath stays null.
		if(xmlSavePath != null && xmlSavePath.length > 0){
			this.xmlSavePath = xmlSavePath[0];
		}
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
	
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setPage(int page) {
		this.page = page;
	}
	
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getSortByDesc() {
		return sortByDesc;
	}

	public void setSortByDesc(int sortByDesc) {
		this.sortByDesc = sortByDesc;
	}
	
	public boolean isPageEnable() {
		return pageEnable;
	}

	public void setPageEnable(boolean pageEnable) {
		this.pageEnable = pageEnable;
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FolderBrowseRequest request = new FolderBrowseRequest(apicfg.userid, apicfg.token, parent, sort, sortByDesc);
		
		// Paging is sent only when all three conditions hold, for example page 2 with pagesize 500
		// and pageEnable true. A page of 0 or -1 leaves both unset.
		if(page>0 && pagesize>0 && pageEnable){
			request.setPageno(page);
			request.setPagesize(pagesize);
		}

		// The window needs a positive start that comes before the end. A start of 100 with an end
		// of 50 sends neither, and the defaults of 0 skip the window unless both setters were
		// called.
		if(endtime>starttime && starttime>0){
			request.setStarttime(starttime);
			request.setEndtime(endtime);
		}
		
		// pageEnable is passed even when the paging values above were left out.
		request.setPageEnable(pageEnable);
		
		InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://gateway.example/api/");
		return ir.folderBrowse(request, xmlSavePath);
	}
}
