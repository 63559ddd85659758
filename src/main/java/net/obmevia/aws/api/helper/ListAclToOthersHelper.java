/*
 * Sends the ACL-to-others query, the same way as the from-others helper: user id, token and the
 * stored client set go into one request, sent through InfoRelayApi for apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ListAclToOthersRequest;

import org.xml.sax.SAXException;

public class ListAclToOthersHelper extends BaseHelper {

    /**
     * Forwarded unchanged into the request; no parsing or null check happens in this class.
     */
    private String clientSet;

    public ListAclToOthersHelper(String clientSet) {
        this.clientSet = clientSet;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        ListAclToOthersRequest request = new ListAclToOthersRequest(apicfg.userid ,apicfg.token, clientSet);
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.listAclToOthers(request);
    }
}
