/*
 * Queries the conversion progress of one video file: doApi builds an empty progress request, sets
 * the stored file id on it, and sends it through a WebRelayAPI client for apicfg.webRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.WebRelayAPI;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.VideoConvertProgressRequest;

import org.xml.sax.SAXException;

public class GetVideoConvertProgressHelper extends BaseHelper {

    private long fileId;

    public GetVideoConvertProgressHelper(long fileId) {
        this.fileId = fileId;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        VideoConvertProgressRequest request = new VideoConvertProgressRequest();
        request.setFileId(fileId);
        WebRelayAPI wr = new WebRelayAPI(apicfg.webRelay, "https://relay.cloud.example/api/");
        // Unlike the InfoRelayApi helpers, the token and user id are not put into the request
        // here; the whole ApiConfig is handed to the call instead.
        return wr.getVideoConvertProgress(request, apicfg);
    }
}
