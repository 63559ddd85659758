/*
 * Builds response objects from XML already saved at a local path rather than from a server
 * request. Each method pairs a SAX handler with xmlSavePath, hands both to getOfflineFileResponse,
 * and casts the parsed result to its response type.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.FolderBrowseRequest;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesRequest;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.SqlQueryRequest;
import net.obmevia.aws.api.sax.BrowseFolder;
import net.obmevia.aws.api.sax.LatestChangeFiles;
import net.obmevia.aws.api.sax.SqlQuery;

import org.xml.sax.SAXException;

public class OfflineApi extends BaseApi {

	private final static String TAG = "OfflineApi";

	public OfflineApi(String Url, String proxy) {
		super(Url, proxy);
	}

	public FolderBrowseResponse offlineFolderBrowse(FolderBrowseRequest request,
			String xmlSavePath) throws IOException, SAXException {
		// The cast holds only if BrowseFolder yields a FolderBrowseResponse; any other result
		// throws ClassCastException here.
		return (FolderBrowseResponse) super.getOfflineFileResponse(
				new BrowseFolder(), xmlSavePath);
	}

	public FulltextQueryResponse offlineSqlQuery(SqlQueryRequest request,
			String xmlSavePath) throws IOException, SAXException {
		// This uses the same SqlQuery handler and FulltextQueryResponse cast as
		// SearchServerApi.sqlQuery, so both give results of the same type.
		return (FulltextQueryResponse) super.getOfflineFileResponse(
				new SqlQuery(), xmlSavePath);
	}
	
	
	public GetLatestChangeFilesResponse getOfflineLatestChangeFiles(
			GetLatestChangeFilesRequest request, String xmlSavePath)
			throws IOException, SAXException {
		// A wrong type from the LatestChangeFiles handler surfaces as a ClassCastException at this
		// cast.
		return (GetLatestChangeFilesResponse) super.getOfflineFileResponse(
				new LatestChangeFiles(), xmlSavePath);
	}

}
