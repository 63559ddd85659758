package net.obmevia.aws.handler;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FulltextQueryRequest.Kind;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FulltextQueryHelper;
import net.obmevia.aws.api.helper.OfflineSqlQueryHelper;
import net.obmevia.aws.api.helper.SqlQueryHelper;

/**
 * Search calls for the browse handler. A failed sign-in is thrown; any other failure returns
 * null.
 */
public class SearchHandler {

	public static FulltextQueryResponse getFulltextQuery(ApiConfig apicfg, String keyword, String markid, String ext,
			int pagesize, int offset) throws AAAException {
		return run(apicfg, new FulltextQueryHelper(keyword, markid, pagesize, offset, Kind.ALL, ext));
	}

	public static FulltextQueryResponse getSqlQuery(ApiConfig apicfg, String keyword, String markid, String ext,
			int pagesize, int offset, Kind kind, boolean orderByTime, boolean orderDescending, String xmlSavePath)
			throws AAAException {
		return run(apicfg, new SqlQueryHelper(keyword, markid, pagesize, offset, kind, ext, null, orderByTime,
				orderDescending, xmlSavePath));
	}

	/**
	 * Reads the reply an earlier getSqlQuery saved at xmlSavePath.
	 */
	public static FulltextQueryResponse getOfflineSqlQuery(ApiConfig apicfg, String keyword, String markid,
			String ext, int pagesize, int offset, Kind kind, boolean orderByTime, boolean orderDescending,
			String xmlSavePath) throws AAAException {
		return run(apicfg, new OfflineSqlQueryHelper(keyword, markid, pagesize, offset, kind, ext, null,
				orderByTime, orderDescending, xmlSavePath));
	}

	private static FulltextQueryResponse run(ApiConfig apicfg, BaseHelper helper) throws AAAException {
		try {
			return (FulltextQueryResponse) helper.process(apicfg);
		} catch (AAAException e) {
			throw e;
		} catch (APIException e) {
			return null;
		}
	}

}
