/*
 * Runs a criteria-based full-text search on the search server. The constructor stores page size,
 * offset, a list of Criteria, an order field, a descending flag, and a highlight prefix and
 * suffix. doApi passes all of these, with the config's user id and token, in a
 * FulltextSearchRequest to SearchServerApi.fulltextSearch, using a client built from
 * apicfg.searchServer on each call.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.FulltextSearchRequest;

import org.xml.sax.SAXException;

public class FulltextSearchHelper extends BaseHelper {
	private String xmlSavePath = null;
	private int pageSize;
	private int offSet;
	private ArrayList<Criteria> criterias;
	private String orderby;
	private int descending;
	private String highlightprefix;
	private String highlightsuffix;
	
	public FulltextSearchHelper(int pageSize, int offSet, ArrayList<Criteria> criterias, String orderby, int descending, String highlightprefix, String highlightsuffix, String... xmlSavePath){
		this.pageSize = pageSize;
		this.offSet = offSet;
		this.criterias = criterias;
		this.orderby = orderby;
		this.descending = descending;
		this.highlightprefix = highlightprefix;
		this.highlightsuffix = highlightsuffix;

		// Only the first optional save path is used. If none is given, xmlSavePath stays null and
		// is passed as null to fulltextSearch.
		if(xmlSavePath != null && xmlSavePath.length > 0){
			this.xmlSavePath = xmlSavePath[0];
		}
	}
	
	protected ApiResponse doApi(ApiConfig apicfg) throws MalformedURLException, ProtocolException, IOException, SAXException {
		FulltextSearchRequest request = new FulltextSearchRequest(apicfg.userid, apicfg.token, pageSize, offSet, criterias, orderby, descending, highlightprefix, highlightsuffix);
		SearchServerApi ss = new SearchServerApi(apicfg.searchServer, "https://gateway.example/api/");
		return ss.fulltextSearch(request, xmlSavePath);
	}
}
