/*
 * Builds HTTPS URLs for a file id from the relay host and token in an ApiConfig; each URL is the
 * host, a fixed path, the token, then the id.
 */
package net.obmevia.aws.handler;

import net.obmevia.aws.api.ApiConfig;

public class PresentHandler {

	private static final String DL = "/webrelay/directdownload/";
	private static final String RP = "/webrelay/getresizedphoto/";
	private static final String STREAMDL = "/mediarelay/streamingdownload/";
	private static final String TEXT = "/webrelay/getfulltextcompanion/";

	/**
	 * Uses the media relay host, while the other builders use the web relay.
	 */
	public String getStreammingUrl(String fid, ApiConfig apicfg) {
		return "https://" + apicfg.mediaRelay + STREAMDL + apicfg.token + "/" + fid;
	}

	/**
	 * This and getPreviewImageUrl put a fixed proxy prefix before the web relay host.
	 */
	public String getfulltextcompanionUrl(String fid, ApiConfig apicfg) {
		return "https://" + "proxy.cloudstore.example/api/" + apicfg.webRelay + TEXT + apicfg.token + "/"
				+ "fi=" + fid + ",pv=1,k=0.txt";
	}

	public String getDirectDownloadUrl(String fid, ApiConfig apicfg) {
		return "https://" + apicfg.webRelay + DL + apicfg.token + "/" + "?fi=" + fid + "&pv=0";
	}

	/**
	 * Same as getDirectDownloadUrl except pv=1 instead of pv=0.
	 */
	public String getStreamingSrcUrl(String fid, ApiConfig apicfg) {
		return "https://" + apicfg.webRelay + DL + apicfg.token + "/" + "?fi=" + fid + "&pv=1";
	}

	public String getPreviewImageUrl(String fid, ApiConfig apicfg) {
		return "https://" + "proxy.cloudstore.example/api/" + apicfg.webRelay + RP + apicfg.token + "/" + "pfd="
				+ fid + ",st=0,preview=1.jpg";
	}

}
