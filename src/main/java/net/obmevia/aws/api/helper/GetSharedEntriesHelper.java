/*
 * Fetches one page of shared entries: the constructor stores the kind filter, page size, sort
 * field, sort direction and a starting bound, and doApi adds the user id and token from ApiConfig
 * and sends the request through InfoRelayApi for apicfg.infoRelay.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.GetSharedEntriesRequest;

import org.xml.sax.SAXException;

public class GetSharedEntriesHelper extends BaseHelper {
    /**
     * These fields are package-private and not final, so code in this package can change them
     * between calls; each doApi call uses their current values.
     */
    EntryInfo.KIND kind;
    int pagesize;
    int sortby;
    int sortdirection;
    String firstentrybound;

    public GetSharedEntriesHelper(EntryInfo.KIND kind, int pagesize, int sortby,
            int sortdirection, String firstentrybound) {
        this.kind = kind;
        this.pagesize = pagesize;
        this.sortby = sortby;
        this.sortdirection = sortdirection;
        this.firstentrybound = firstentrybound;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        // The user id comes before the token in this constructor, the reverse of the share-code
        // requests.
        GetSharedEntriesRequest request = new GetSharedEntriesRequest(apicfg.userid, apicfg.token, kind,
                pagesize, sortby, sortdirection, firstentrybound);
        InfoRelayApi ir = new InfoRelayApi(apicfg.infoRelay, "https://relay.cloud.example/api/");
        return ir.getSharedEntries(request);
    }
}
