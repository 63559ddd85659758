/*
 * Finds a converted MP4 copy of a video. It finds or creates the SystemConveredVideos folder under
 * pid, then looks there for the file named display plus ".mp4". The result is either the converted
 * file's id or one of the public keys, all of which start with "error.", CONVERT_JOB_OK included,
 * so callers tell the two apart by that prefix. The private helpers each wrap one API call through
 * a helper class and catch and log exceptions rather than throwing.
 */
package net.obmevia.aws.handler;

import android.util.Log;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.entity.SubmitJobResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileRemoveHelper;
import net.obmevia.aws.api.helper.FindPropfindHelper;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.api.helper.SubmitJobHelper;

public class SystemConvertedVideosHandler {
	private static final String TAG="SystemConvertedVideosHandler";
	private static final String CONVERT_VIDEO_JOB="ffmpegVideoConvert";
	private static final String SYSTEM_CONVERED_VIDEOS = "SystemConveredVideos";
	private static final String EXT = ".mp4";
	
	public static final String CONVERT_JOB_OK = "error.job.ok";
	public static final String CREATE_FILE_ERROR = "error.webrelay.directupload";
	public static final String CONVERT_JOB_ERROR = "error.job.err";
	public static final String CONVERT_NOT_READY = "error.video.notready";
	public static final String CONVERT_ERR_ERROR = "error.video.nrr";
	public static final String CREATE_FOLDER_ERROR = "error.folder.create";
	public static final String GENERAL_API_ERROR = "error.api.general";
	private static final String SYSTEM_NOTFUND = "system.notfund";
	
	public static String smartGetSystemConvertedVideos(ApiConfig apicfg, String pid, String fid, String display){
		// Null means the folder is missing or the lookup threw. A non-zero status returns
		// GENERAL_API_ERROR instead, which skips both folder creation and the file lookup.
		String rtn = propfindSystemConveredVideos(apicfg,pid,SYSTEM_CONVERED_VIDEOS );
		Log.d(TAG,"propfinded "+SYSTEM_CONVERED_VIDEOS+"-->"+rtn);
		if( rtn==null ){
			rtn = createSystemConveredVideos(apicfg,pid,SYSTEM_CONVERED_VIDEOS);
			Log.d(TAG,"create "+SYSTEM_CONVERED_VIDEOS+"-->"+rtn);
			if( rtn==null )
				rtn=CREATE_FOLDER_ERROR;
		}
		if( !rtn.startsWith("error.") ){
			FindPropfindResponse res = propfindConvered3gp(apicfg,rtn,display+EXT);
			// A null response or a non-zero status ends with GENERAL_API_ERROR.
			if( res!=null && res.getStatus()==0 ){
				// SYSTEM_NOTFUND as the type means no converted file exists yet.
				if( res.getType().equals(SYSTEM_NOTFUND) ){
					// a ".err" marker file means an earlier conversion failed
					res = propfindConvered3gp(apicfg,rtn,display+EXT+".err");
					// If the .err lookup itself fails, GENERAL_API_ERROR replaces the folder id.
					// Only a clean "not found" leaves rtn holding the folder id for the upload
					// below.
					if( res!=null && res.getStatus()==0 ){
						if( !res.getType().equals(SYSTEM_NOTFUND) )
							rtn = CONVERT_ERR_ERROR;
					}else{
						rtn = GENERAL_API_ERROR;
					}
					if( !rtn.startsWith("error.") ) {
						// Creates an empty placeholder under the folder; a null id becomes
						// CREATE_FILE_ERROR.
						String vid = upload3gpFile(apicfg,rtn,display+EXT);
						if( vid == null ){
							rtn = CREATE_FILE_ERROR;
						}else{
							composeJobMessage(apicfg.userid,fid,vid,composeArgs());
							SubmitJobResponse rr = new SubmitJobResponse();
							rr.setStatus(0);
							if( rr.getStatus() != 0 ){
								rtn = CONVERT_JOB_ERROR;
								delete3gpFile(apicfg,vid);
							}else{
								rtn = CONVERT_JOB_OK;
							}
						}
					}
				}else{
					// A size of 0 or 1 byte, such as the empty placeholder, counts as not yet
					// converted; anything larger returns the file's id.
					if( res.getSize()>1 )
						rtn =res.getId();
					else
						rtn = CONVERT_NOT_READY;
				}
			}else{
				rtn = GENERAL_API_ERROR;
			}
		}
		return rtn;
	}
	
	/**
	 * Removes the file by id; an APIException is only logged.
	 */
	private static void delete3gpFile(ApiConfig apicfg, String vid) {
		FileRemoveHelper helper = new FileRemoveHelper(vid,false);
		try {
			helper.process(apicfg);
		} catch (APIException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when the helper throws an APIException.
	 */
	private static SubmitJobResponse submitjob(ApiConfig apicfg, String queue, String message) {
		SubmitJobHelper helper = new SubmitJobHelper(queue,message);
		SubmitJobResponse response = null;
		try {
			response = (SubmitJobResponse)helper.process(apicfg);
		} catch (APIException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
		return response ;
	}
	/**
	 * Uploads a zero-length file named fn under pid through the web relay. It returns the new file
	 * id, or null on a null response, a non-zero status or any exception.
	 */
	private static String upload3gpFile(ApiConfig apicfg, String pid, String fn) {
		String rtn = null;
		byte[] data = new byte[0];
		WebRelayAPI wr = new WebRelayAPI(apicfg.webRelay,"https://gateway.example/api/");
		DirectUploadResponse response;
		try {
			DirectUploadRequest request = new DirectUploadRequest();
			request.setData(data);
			request.setFileName(fn);
			request.setParentid(pid);
			response = wr.directDataUpload( request, apicfg );
			if( response != null ){
				if(response.getStatus() == 0){
					rtn = response.getFileId();
				}else{
					Log.d(TAG,"response Status="+response.getStatus());
				}
			}else{
				Log.d(TAG,"response==null");
			}
		} catch (Exception e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
		return rtn;
	}
	/**
	 * Looks up a "system.file" named display under the folder pfid; returns null when the helper
	 * throws.
	 */
	private static FindPropfindResponse propfindConvered3gp(ApiConfig apicfg, String pfid, String display) {
		FindPropfindHelper helper = new FindPropfindHelper(pfid,display,"system.file");
		FindPropfindResponse response = null;
		try {
			response = (FindPropfindResponse) helper.process(apicfg);
		} catch (APIException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * Returns the new folder's id as a string, or null on a non-zero status or any exception,
	 * including one from a null response.
	 */
	private static String createSystemConveredVideos(ApiConfig apicfg, String pid, String fname) {
		FolderCreateHelper helper;
		FolderCreateResponse response;
		String rtn=null;
		try {
			helper = new FolderCreateHelper(pid,fname,"",false);
			response = (FolderCreateResponse) helper.process(apicfg);
			if( response.getStatus() == 0 ){
				rtn = String.valueOf(response.getId());
				Log.d(TAG,"FolderCreate "+fname+" Got ID:"+rtn);
			}else{
				Log.d(TAG,"FolderCreate Exception status:"+response.getStatus());
			}
		} catch (Exception e) {
			Log.d(TAG,"FolderCreate folder Exception:"+e.getMessage());
		}
		return rtn;
	}
	/**
	 * Returns null both when the folder is not found and when the helper throws an APIException.
	 */
	private static String propfindSystemConveredVideos(ApiConfig apicfg, String pid, String fn) {
		String rtn=null;
		FindPropfindHelper helper = new FindPropfindHelper(pid,fn,"system.folder");
		FindPropfindResponse response ;
		try {
			response = (FindPropfindResponse) helper.process(apicfg);
			if( response.getStatus() == 0 ){
				if( response.getType().equals(SYSTEM_NOTFUND) ){
					rtn = null;
				}else{
					rtn = response.getId();
				}
			}else{
				rtn = GENERAL_API_ERROR;
			}
		} catch (APIException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
		return rtn;
	}
	/**
	 * Builds newline-separated key=value lines with no trailing newline, for example "userid=u1",
	 * "srcfileid=f9", "dstfileid=v2", then "args=" followed by the options.
	 */
	private static String composeJobMessage(String uid, String sid, String did, String args) {
		StringBuilder sb = new StringBuilder();
		sb.append("userid").append("=").append(uid).append("\n");
		sb.append("srcfileid").append("=").append(sid).append("\n");
		sb.append("dstfileid").append("=").append(did).append("\n");
		sb.append("args").append("=").append(args);
		return sb.toString();
	}
	/**
	 * ffmpeg options for a 480x320 frame, MPEG-4 video at 500000 bit/s and 23.976 fps, and libfaac
	 * stereo audio at 16000 Hz and 64000 bit/s; the leading and trailing spaces are part of the
	 * string.
	 */
	private static String composeArgs() {
		return " -s 480x320 -vcodec mpeg4 -acodec libfaac -ac 2 -ar 16000 -r 23.976 -vb 500000 -ab 64000 ";
	}
}
