package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.AcquireServiceGatewayRequest;
import net.obmevia.aws.api.entity.AcquireServiceGatewayResponse;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.GetServerTimeRequest;
import net.obmevia.aws.api.entity.NewregisterRequest;
import net.obmevia.aws.api.entity.NewregisterResponse;
import net.obmevia.aws.api.entity.RegisterRequest;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;
import net.obmevia.aws.api.entity.RequestServiceGatewayResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;
import net.obmevia.aws.api.entity.SelfActivationRequest;
import net.obmevia.aws.api.entity.SelfActivationResponse;
import net.obmevia.aws.api.entity.ToCompactFormRequest;
import net.obmevia.aws.api.sax.GetAdvancedSharecode;
import net.obmevia.aws.api.sax.Newregister;
import net.obmevia.aws.api.sax.RequestToken;
import net.obmevia.aws.api.sax.SelfActivation;
import net.obmevia.aws.api.sax.ServiceGateway;
import net.obmevia.aws.api.sax.StatusReply;

import org.xml.sax.SAXException;

/**
 * Calls on the service portal: finding the service gateway, registration and a few utilities.
 */
public class ServicePortalApi extends BaseApi {

	public ServicePortalApi(String Url, String proxy) {
		super(Url, proxy);
	}

	public AcquireServiceGatewayResponse acquireServiceGateway(AcquireServiceGatewayRequest request)
			throws IOException, SAXException {
		return (AcquireServiceGatewayResponse) super.getResponse("/portal/acquireservicegateway",
				request.toXml(), new ServiceGateway(new AcquireServiceGatewayResponse()));
	}

	public RequestServiceGatewayResponse requestServiceGateway(RequestServiceGatewayRequest request)
			throws IOException, SAXException {
		return (RequestServiceGatewayResponse) super.getResponse("/portal/requestservicegateway",
				request.toXml(), new ServiceGateway(new RequestServiceGatewayResponse()));
	}

	/**
	 * RegisterRequest.toXml gives a query string ("?xml=..."), so the request travels in the path.
	 */
	public NewregisterResponse register(RegisterRequest request) throws IOException, SAXException {
		return (NewregisterResponse) super.getResponse("/portal/register" + request.toXml(), new Newregister());
	}

	/**
	 * The request encrypts itself when it was built with isAES; the reply is plain XML.
	 */
	public NewregisterResponse newRegister(NewregisterRequest request, boolean isAES, boolean isSSL)
			throws IOException, SAXException {
		return (NewregisterResponse) super.getResponse("/portal/newregister", request.toXml(),
				new Newregister());
	}

	public SelfActivationResponse selfActivation(SelfActivationRequest request) throws IOException, SAXException {
		return (SelfActivationResponse) super.getResponse("/portal/selfactivation", request.toXml(),
				new SelfActivation());
	}

	public ApiResponse resendRegistrationEmail(ResendRegistrationEmailRequest request)
			throws IOException, SAXException {
		return super.getResponse("/portal/resendregistrationemail", request.toXml(),
				new StatusReply<ApiResponse>(new ApiResponse() {}));
	}

	/**
	 * The reply's time is read into a RequestTokenResponse (getTime).
	 */
	public RequestTokenResponse getServerTime(GetServerTimeRequest request) throws IOException, SAXException {
		return (RequestTokenResponse) super.getResponse("/portal/servertime", request.toXml(), new RequestToken());
	}

	/**
	 * The compact code comes back as sharecode (getSharecode).
	 */
	public GetAdvancedSharecodeResponse toCompactForm(ToCompactFormRequest request)
			throws IOException, SAXException {
		return (GetAdvancedSharecodeResponse) super.getResponse("/portal/compactform", request.toXml(),
				new GetAdvancedSharecode());
	}
}
