package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DirectUploadRequest;
import net.obmevia.aws.api.entity.DirectUploadResponse;
import net.obmevia.aws.api.entity.VideoConvertProgressRequest;
import net.obmevia.aws.api.sax.DirectUpload;
import net.obmevia.aws.api.sax.StatusReply;

import org.xml.sax.SAXException;

/**
 * Calls on the web relay that take the token in the path.
 */
public class WebRelayAPI extends BaseApi {

	public WebRelayAPI(String Url, String proxy) {
		super(Url, proxy);
	}

	/**
	 * Uploads the request's bytes; the reply is the same as for the multipart direct upload.
	 */
	public DirectUploadResponse directDataUpload(DirectUploadRequest request, ApiConfig apicfg)
			throws IOException, SAXException {
		return (DirectUploadResponse) super.getResponse("/webrelay/directdataupload/" + apicfg.token + "/",
				request.toXml(), new DirectUpload());
	}

	public ApiResponse getVideoConvertProgress(VideoConvertProgressRequest request, ApiConfig apicfg)
			throws IOException, SAXException {
		return super.getResponse("/webrelay/videoconvertprogress/" + apicfg.token + "/", request.toXml(),
				new StatusReply<ApiResponse>(new ApiResponse() {}));
	}
}
