/*
 * Sends the sharing-to-others query: doApi puts the user id, token and stored client set into one
 * request and sends it through an InfoRelayApi client addressed by apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersRequest;

import org.xml.sax.SAXException;

public class ListSharingToOthersHelper extends BaseHelper {

    /**
     * Passed straight into the request on each call; this class never reads or alters its content.
     */
    private String clientSet;

    public ListSharingToOthersHelper(String clientSet) {
        this.clientSet = clientSet;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        ListSharingToOthersRequest request = new ListSharingToOthersRequest(apicfg.userid ,apicfg.token, clientSet);
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.listSharingToOthers(request);
    }
}
