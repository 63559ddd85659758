/*
 * Submits a job by serializing the request to XML and sending it to the job relay, then parsing
 * the reply with a SubmitJob handler.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.SubmitJobRequest;
import net.obmevia.aws.api.entity.SubmitJobResponse;
import net.obmevia.aws.api.sax.SubmitJob;

import org.xml.sax.SAXException;

public class JobRelayApi extends BaseApi{

	private final static String TAG ="JobRelayApi";
	public JobRelayApi(String Url, String proxy) {
		super(Url, proxy);
	}

	public SubmitJobResponse submitJob(SubmitJobRequest request)throws IOException, SAXException {
		String params = request.toXml();
		// The XML is appended to the URL path itself, using the two-argument getResponse, rather
		// than being passed as a separate body argument.
		return (SubmitJobResponse) super
				.getResponse("/jobrelay/submitjob/" + params,
						new SubmitJob());
	}

}
