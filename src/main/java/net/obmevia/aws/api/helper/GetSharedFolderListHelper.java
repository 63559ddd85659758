/*
 * Retrieves the shared folder list: doApi builds a request from only the user id and token in
 * ApiConfig and sends it through an InfoRelayApi client for apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedFolderListRequest;

import org.xml.sax.SAXException;

/**
 * Holds no state of its own, so one instance gives the same request for any number of calls with
 * the same ApiConfig.
 */
public class GetSharedFolderListHelper extends BaseHelper {


    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        GetSharedFolderListRequest request = new GetSharedFolderListRequest(apicfg.userid, apicfg.token);
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.getSharedFolderList(request);
    }
}
