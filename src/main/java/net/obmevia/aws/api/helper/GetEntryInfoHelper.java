/*
 * Fetches information about a single file or folder entry: doApi builds a request from the session
 * token, the folder flag and the entry id, and sends it through an InfoRelayApi client for
 * apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetEntryInfoRequest;

import org.xml.sax.SAXException;

public class GetEntryInfoHelper extends BaseHelper {

    private boolean isFolder;
    private long entryId;

    public GetEntryInfoHelper(boolean isFolder, long entryId) {
        this.isFolder = isFolder;
        this.entryId = entryId;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        // The numeric id is sent as decimal text, e.g. 1024 becomes "1024"; unlike most helpers
        // here, no user id goes into this request.
        GetEntryInfoRequest request = new GetEntryInfoRequest(apicfg.token, isFolder, String.valueOf(entryId));
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.getEntryInfo(request);
    }
}
