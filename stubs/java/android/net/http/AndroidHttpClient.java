/*
 * Stand-in for android.net.http.AndroidHttpClient, the legacy Android HTTP client (in neither the
 * API 35 platform classes nor Apache's artifacts). Only what the app calls: newInstance(userAgent)
 * and close() (inherited); the requests are run by Apache HttpClient 4.5's DefaultHttpClient.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public final class AndroidHttpClient extends DefaultHttpClient {
	private AndroidHttpClient() {
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		return client;
	}
}
