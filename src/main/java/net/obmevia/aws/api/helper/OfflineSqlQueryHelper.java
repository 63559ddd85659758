/*
 * Runs a SQL-style query through OfflineApi against the config's search server, using keyword,
 * mark id, paging, kind, extension and ancestor filters from construction. Both constructors fill
 * the same fields, but only the first sets time ordering. The second leaves orderByTime false, so
 * its requests carry no ordering settings. An optional XML save path comes from the first varargs
 * element.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.OfflineApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.SqlQueryRequest;

import org.xml.sax.SAXException;

public class OfflineSqlQueryHelper extends BaseHelper
{

	/**
	 * These defaults stay in force under the shorter constructor: no time ordering, and descending
	 * order that would apply only if ordering were turned on.
	 */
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

	public OfflineSqlQueryHelper(String keyword, String markid, int pagesize,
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
		// Only the first varargs element is kept, so passing "a.xml", "b.xml" stores "a.xml". With
		// no element or a null array, xmlSavePath stays null.
		if (xmlSavePath != null && xmlSavePath.length > 0)
			this.xmlSavePath = xmlSavePath[0];
	}

	public OfflineSqlQueryHelper(String keyword, String markid, int pagesize,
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
		// orderDescending is sent only together with orderByTime, so it has no effect while time
		// ordering is off.
		if (orderByTime)
		{
			request.setOrderByTime(orderByTime);
			request.setOrderDescending(orderDescending);
		}
		OfflineApi oa = new OfflineApi(apicfg.searchServer,
				"https://proxy.storage.example/api/");
		return oa.offlineSqlQuery(request, xmlSavePath);
	}

}
