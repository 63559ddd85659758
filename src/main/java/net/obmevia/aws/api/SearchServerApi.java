/*
 * Sends full-text and SQL queries to the search server. Each method serializes its request to XML
 * and builds a path from a fixed prefix plus the request token. It passes the XML, a matching SAX
 * handler and xmlSavePath to getResponse, then casts the result to FulltextQueryResponse.
 */
package net.obmevia.aws.api;

import android.util.Log;

import java.io.IOException;

import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;
import net.obmevia.aws.api.sax.FulltextQuery;
import net.obmevia.aws.api.sax.FulltextSearch;
import net.obmevia.aws.api.sax.SqlQuery;

import org.xml.sax.SAXException;

public class SearchServerApi extends BaseApi {

	private final static String TAG ="SearchServerApi";
	public SearchServerApi(String Url, String proxy) {
		super(Url, proxy);
	}

	public FulltextQueryResponse fulltextQuery(FulltextQueryRequest request,
			String xmlSavePath) throws IOException, SAXException {
		String params = request.toXml();
		// The token goes into the URL path, while the XML is passed as its own argument to the
		// four-argument getResponse.
		return (FulltextQueryResponse) super.getResponse(
				"/fulltext/query/" + request.getToken(), params,
				new FulltextQuery(), xmlSavePath);
	}

	public FulltextQueryResponse fulltextSearch(FulltextSearchRequest request,
			String xmlSavePath) throws IOException, SAXException {
		String params = request.toXml();
		// The whole serialized request is written to the debug log before it is sent.
		Log.d(TAG, params);
		return (FulltextQueryResponse) super.getResponse(
				"/fulltext/search/" + request.getToken(), params,
				new FulltextSearch(), xmlSavePath);
	}

	public FulltextQueryResponse sqlQuery(SqlQueryRequest request,
			String xmlSavePath) throws IOException, SAXException {
		String params = request.toXml();
		// SQL results share the FulltextQueryResponse type with text queries, so callers can read
		// both through the same fields; the cast fails if SqlQuery produces another type.
		return (FulltextQueryResponse) super.getResponse(
				"/fulltext/sqlquery/" + request.getToken(), params,
				new SqlQuery(), xmlSavePath);
	}
}
