/*
 * Sends the sharing-from-others query: doApi combines the user id and token from ApiConfig with
 * the client set given at construction and sends the request through an InfoRelayApi client for
 * apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListSharingFromOthersRequest;

import org.xml.sax.SAXException;

public class ListSharingFromOthersHelper extends BaseHelper {

    /**
     * Kept as given and passed through untouched, so its format is whatever the request class
     * expects.
     */
    private String clientSet;

    public ListSharingFromOthersHelper(String clientSet) {
        this.clientSet = clientSet;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        ListSharingFromOthersRequest request = new ListSharingFromOthersRequest(apicfg.userid ,apicfg.token, clientSet);
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.listSharingFromOthers(request);
    }
}
