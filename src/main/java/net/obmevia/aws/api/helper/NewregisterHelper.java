/*
 * Sends a new-register request to the service portal: doApi gathers client and device details into
 * a Provision, combines it with the uid, hashed password, language and option flags given at
 * construction into a NewregisterRequest, and sends it through a ServicePortalApi client.
 */
package net.obmevia.aws.api.helper;

import android.os.Build;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.NewregisterRequest;
import net.obmevia.aws.api.entity.Provision;

import org.xml.sax.SAXException;

public class NewregisterHelper extends BaseHelper {

    private String uid;
    private String hashpwd;
    private String language;
    /**
     * These initial values never take effect, because the only constructor assigns every field.
     */
    private boolean ignorehardwaredata = true;
    private boolean istrustedemail = false;
    private boolean isAES = false;
    private boolean isSSL = true;

    public NewregisterHelper(String uid, String hashpwd, String language,
            boolean ignorehardwaredata, boolean istrustedemail, boolean isAES, boolean isSSL) {
        this.uid = uid;
        this.hashpwd = hashpwd;
        this.language = language;
        this.ignorehardwaredata = ignorehardwaredata;
        this.istrustedemail = istrustedemail;
        this.isAES = isAES;
        this.isSSL = isSSL;
    }

    @Override
    protected ApiResponse doApi(ApiConfig apicfg)
            throws MalformedURLException, ProtocolException, IOException, SAXException {
        // Client type, client version, uuid and macaddr come from static ApiCookies fields, and
        // brand, model and product from android.os.Build of the running device; ignorehardwaredata
        // is sent separately in the request.
        Provision provision = new Provision(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion,
                Build.BRAND, Build.MODEL, Build.PRODUCT, ApiCookies.uuid, ApiCookies.macaddr);
        NewregisterRequest request = new NewregisterRequest(uid, hashpwd, language, provision,
                ignorehardwaredata, istrustedemail, isAES);
        ServicePortalApi spl = new ServicePortalApi("portal.cloud.example", "https://relay.cloud.example/api/");
        // isAES goes both into the request and to newRegister itself, while isSSL is given only to
        // newRegister.
        return spl.newRegister(request, isAES, isSSL);
    }
}
