/*
 * Asks the service portal for its current time with a request that takes no arguments, sent
 * through a ServicePortalApi client.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetServerTimeRequest;

import org.xml.sax.SAXException;

public class GetServerTimeHelper extends BaseHelper {

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        GetServerTimeRequest request = new GetServerTimeRequest();
        // The host is a fixed string rather than a value from apicfg, so nothing in the passed
        // configuration, such as the token or user id, affects this call.
        ServicePortalApi spl = new ServicePortalApi("approxy", "https://relay.cloud.example/api/");
        return spl.getServerTime(request);
    }
}
