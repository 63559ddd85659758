/*
 * Runs a SQL-style query through SearchServerApi on the config's search server, using keyword,
 * mark id, paging, kind, extension and ancestor filters from construction. It matches
 * OfflineSqlQueryHelper field for field but sends through sqlQuery. Only the first constructor can
 * turn on time ordering; the second leaves it off.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;

import org.xml.sax.SAXException;

public class SqlQueryHelper extends BaseHelper
{

	private boolean orderByTime = false;
	private boolean orderDescending = true;
	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private FulltextQueryRequest.Kind kind;
	private String ext;
	private String ancestorid;
	private String xmlSavePath;

	public SqlQueryHelper(String keyword, String markid, int pagesize,
			int offset, FulltextQueryRequest.Kind kind, String ext, String ancestorid,
			boolean orderByTime, boolean orderDescending, String... xmlSavePath)
	{
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.ancestorid = ancestorid;
		this.orderByTime = orderByTime;
		this.orderDescending = orderDescending;
		// Only the first varargs element becomes xmlSavePath. An empty or null array leaves it
		// null, and that null is passed to sqlQuery as is.
		if (xmlSavePath != null && xmlSavePath.length > 0)
			this.xmlSavePath = xmlSavePath[0];
	}

	public SqlQueryHelper(String keyword, String markid, int pagesize,
			int offset, FulltextQueryRequest.Kind kind, String ext, String ancestorid,
			String... xmlSavePath)
	{
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.ancestorid = ancestorid;
		if (xmlSavePath != null && xmlSavePath.length > 0)
			this.xmlSavePath = xmlSavePath[0];
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		SqlQueryRequest request = new SqlQueryRequest(apicfg.userid,
				apicfg.token, keyword, markid, pagesize, offset, kind, ext,
				ancestorid);
		// When orderByTime is false, neither ordering setter is called, so the default
		// orderDescending of true is never sent on its own.
		if (orderByTime)
		{
			request.setOrderByTime(orderByTime);
			request.setOrderDescending(orderDescending);
		}
		SearchServerApi ss = new SearchServerApi(apicfg.searchServer,
				"https://proxy.storage.example/api/");
		return ss.sqlQuery(request, xmlSavePath);
	}

}
