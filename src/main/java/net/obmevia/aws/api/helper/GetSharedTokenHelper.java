/*
 * Requests a shared token from the service gateway: doApi sends a GetSharedTokenRequest built with
 * no arguments through a ServiceGatewayApi client addressed by apicfg.ServiceGateway.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;

import org.xml.sax.SAXException;

public class GetSharedTokenHelper extends BaseHelper {

    /**
     * Starts as null and changes only through setAuxpassword; getAuxpassword returns whatever was
     * last set.
     */
    private String auxpassword = null;


    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        // Only the gateway address is taken from apicfg; the request itself carries no token or
        // user id.
        GetSharedTokenRequest request = new GetSharedTokenRequest();
        ServiceGatewayApi sgw = new ServiceGatewayApi(apicfg.ServiceGateway, "https://relay.cloud.example/api/");
        return sgw.getSharedToken(request);
    }

    public String getAuxpassword() {
        return auxpassword;
    }

    public void setAuxpassword(String auxpassword) {
        this.auxpassword = auxpassword;
    }
}
