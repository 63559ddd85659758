/*
 * Builds the web relay direct-upload URL and stores saved searches as one-byte files in a fixed
 * folder on the service.
 */
package net.obmevia.aws.handler;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.sqlite.entity.UploadItem;

public class UploadHandler {
	public List<UploadItem> audios;
	public List<UploadItem> photos;
	public List<UploadItem> notes;
	public List<UploadItem> sdfs;
	
	private static final String UP = "/webrelay/directupload/";
	
	public static String getUploadUrl(ApiConfig apicfg){
	    return "https://"+apicfg.webRelay+UP+apicfg.token+"/";
	}

	public boolean upload( UploadItem itm ){
		return false;
	}

	public boolean smartCreateFolder( UploadItem itm ){
		return false;
	}

	public boolean createWorkSpace(String parent, String workspace ) {
		return false;
	}

	/**
	 * Stores the search as a file named search.toString() whose body is a single zero byte; status
	 * 0 or 214 counts as saved. Any exception, including one from a null response, is printed and
	 * returns false.
	 */
	public static boolean savedSearch(Search search,ApiConfig apicfg){
		boolean rtn = false;
		byte[] data = new byte[1]; data[0]=0;
		WebRelayAPI wr = new WebRelayAPI(apicfg.webRelay,"https://gateway.example/api/");
		DirectUploadResponse response ;
		try {
			DirectUploadRequest request = new DirectUploadRequest();
			request.setData(data);
			request.setFileName(search.toString());
			// fixed parent id used for saved searches
			request.setParentid(String.valueOf(AreaApiConfig.SAVED_SEARCH_REAL_FOLDER));
			response = wr.directDataUpload( request , apicfg);
			if( response.getStatus() == 0 || response.getStatus() == 214 ){
				rtn = true;
			}
		}catch (Exception e) {
            e.printStackTrace();
		}
		return rtn;
	}

}
