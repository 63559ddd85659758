/*
 * Submits a message to a named queue through the job relay host given in the ApiConfig and returns
 * the relay's response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.JobRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SubmitJobRequest;

import org.xml.sax.SAXException;

public class SubmitJobHelper extends BaseHelper
{
	private String queue, message;
	
	public SubmitJobHelper(String queue, String message) {
		this.queue = queue;
		this.message = message;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apicfg)
			throws MalformedURLException, ProtocolException, IOException,
			SAXException
	{
		// Neither token nor user id goes into the request; only the queue and message from
		// construction are sent.
		SubmitJobRequest request = new SubmitJobRequest(queue, message);
		JobRelayApi jr = new JobRelayApi(apicfg.jobRelay, "https://proxy.storage.example/api/");
		return jr.submitJob(request);
	}
}
