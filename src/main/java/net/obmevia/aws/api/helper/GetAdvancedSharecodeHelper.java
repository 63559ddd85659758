/*
 * Requests an advanced share code for one entry: doApi packs the session token and user id from
 * the passed ApiConfig with the stored folder flag and entry id into a request, then sends it
 * through an InfoRelayApi client addressed by apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeRequest;

import org.xml.sax.SAXException;

public class GetAdvancedSharecodeHelper extends BaseHelper {

    /**
     * These fields are protected and not final, so subclasses can replace them; doApi reads their
     * values when it is called, not when the helper is built.
     */
    protected boolean isFolder;
    protected String entryid;

    public GetAdvancedSharecodeHelper(boolean isFolder, String entryid) {
        this.isFolder = isFolder;
        this.entryid = entryid;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        GetAdvancedSharecodeRequest request = new GetAdvancedSharecodeRequest(apicfg.token, apicfg.userid, isFolder, entryid);
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.getGetAdvancedSharecode(request);
    }
}
