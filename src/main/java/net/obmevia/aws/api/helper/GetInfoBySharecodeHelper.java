/*
 * Looks up what a share code refers to: doApi combines the session token and user id from
 * ApiConfig with the share code given at construction and sends the request through an
 * InfoRelayApi client for apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeRequest;

import org.xml.sax.SAXException;

public class GetInfoBySharecodeHelper extends BaseHelper {

    private String sharecode;

    public GetInfoBySharecodeHelper(String sharecode) {
        this.sharecode = sharecode;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        // The share code is passed exactly as given, with no trimming or null check here.
        GetInfoBySharecodeRequest request = new GetInfoBySharecodeRequest(apicfg.token, apicfg.userid, sharecode);
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.getGetInfoBySharecode(request);
    }
}
