package net.obmevia.aws.api;

import android.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.sax.BaseSaxHandler;

import org.xml.sax.SAXException;

import com.google.gson.Gson;

/**
 * Sends one call to host and parses the XML reply into the call's handler. A call whose request
 * travels in params is a POST of that XML; a call whose request is part of the path is a GET.
 */
public class BaseApi {

	protected String host;

	public BaseApi(String host) {
		this.host = host;
	}

	/**
	 * The proxy is not used.
	 */
	public BaseApi(String host, String proxy) {
		this.host = host;
	}

	protected ApiResponse getResponse(String path, BaseSaxHandler handler) throws IOException, SAXException {
		return parse(send("https", host, path, null, null, null), handler);
	}

	protected ApiResponse getResponse(String path, String params, BaseSaxHandler handler) throws IOException, SAXException {
		return getResponse(path, params, handler, null);
	}

	/**
	 * With an xmlSavePath the raw reply is also kept there.
	 */
	protected ApiResponse getResponse(String path, String params, BaseSaxHandler handler, String xmlSavePath)
			throws IOException, SAXException {
		byte[] reply = send("https", host, path, params, null, null);
		if (xmlSavePath != null)
			save(reply, xmlSavePath);
		return parse(reply, handler);
	}

	/**
	 * Parses a reply saved by an earlier call; a missing file raises FileNotFoundException.
	 */
	protected ApiResponse getOfflineFileResponse(BaseSaxHandler handler, String xmlSavePath) throws IOException, SAXException {
		InputStream is = new FileInputStream(xmlSavePath);
		try {
			return parse(is, handler);
		} finally {
			is.close();
		}
	}

	/**
	 * Posts the payload to the ChameleonDB host with the call's token, target and client set as
	 * headers, and returns the JSON reply as a map. The first binarySavePath keeps the raw reply.
	 */
	protected HashMap getChameleonDbResponse(Chameleon chameleon, boolean isSSL, String... binarySavePath)
			throws IOException {
		String[][] headers = {
				{ "X-Omni-Token", chameleon.getxOmniToken() },
				{ "X-Omni-Target", chameleon.getxOmniTarget() },
				{ "X-Omni-ClientSet", chameleon.getxOmniClientSet() },
				{ "X-Omni-Sid", chameleon.getSid() },
				{ "X-Omni-ProgKey", chameleon.getProgroamKey() } };
		byte[] reply = send(isSSL ? "https" : "http", chameleon.getChameleonDBuri(), "/",
				chameleon.getPayload(), "application/json", headers);
		if (binarySavePath != null && binarySavePath.length > 0 && binarySavePath[0] != null)
			save(reply, binarySavePath[0]);
		return new Gson().fromJson(new String(reply, "UTF-8"), HashMap.class);
	}

	private byte[] send(String scheme, String server, String path, String body, String contentType,
			String[][] headers) throws IOException {
		URL url;
		try {
			url = new URI(scheme, server, path, null, null).toURL();
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			if (headers != null) {
				for (String[] h : headers) {
					if (h[1] != null)
						conn.setRequestProperty(h[0], h[1]);
				}
			}
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						(contentType != null ? contentType : "text/xml") + "; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(data);
				} finally {
					os.close();
				}
			}
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				Utils.CopyStream(is, bos);
				return bos.toByteArray();
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void save(byte[] reply, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(reply);
		} finally {
			os.close();
		}
	}

	private ApiResponse parse(byte[] reply, BaseSaxHandler handler) throws IOException, SAXException {
		return parse(new ByteArrayInputStream(reply), handler);
	}

	private ApiResponse parse(InputStream is, BaseSaxHandler handler) throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.newSAXParser().parse(is, handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return handler.getResponse();
	}

}
