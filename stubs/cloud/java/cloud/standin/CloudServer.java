// Stand-in of the cloud server for tests and local runs: a small working replacement of the app's
// cloud storage service, on loopback only (HTTPS 127.0.0.1:443, HTTP 127.0.0.1:80).
package cloud.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Host names it hands out at sign-in (all in stubs/cloud/hosts, mapped to 127.0.0.1, and in the
 * certificate made by stubs/cloud/make-certificate.sh): service gateway {@link #SG}, info relay
 * {@link #INFO_RELAY}, web relay {@link #WEB_RELAY}, search server {@link #SEARCH_SERVER}, media
 * relay {@link #MEDIA_RELAY}, job relay {@link #JOB_RELAY}, share links {@link #NAVIGATE}. Every
 * host answers every path (the path alone picks the call), over https and http alike, except that
 * the web relay takes tokens over https only.
 * <p>
 * Tests: {@link #ensureRunning()} once, then {@link #account(String, String)} for a signed-in
 * user (the default one is {@link #USER} / {@link #PASSWORD}), {@link #capacity(String, long)} to
 * change an account's quota. These go through
 * GET http://localhost:&lt;http port&gt;/standin/account?userid=..[&amp;password=..][&amp;capacity=..],
 * which replies a properties text: userid, token, root, mysync (the MySyncFolderId), capacity,
 * expire, packagedisplay and the host names under their ApiConfig names.
 * <p>
 * Ports: system properties cloud.standin.httpsPort (443) and cloud.standin.httpPort (80). Key
 * store: cloud.standin.keystore, else javax.net.ssl.trustStore, else target/stand-in.p12
 * (password changeit).
 */
public class CloudServer {
	public static final String SG = "sg.cloud.example", INFO_RELAY = "inforelay.cloud.example",
			WEB_RELAY = "webrelay.cloud.example", SEARCH_SERVER = "searchserver.cloud.example",
			MEDIA_RELAY = "mediarelay.cloud.example", JOB_RELAY = "jobrelay.cloud.example",
			NAVIGATE = "navigate.cloud.example", PACKAGE_DISPLAY = "standin";
	public static final String USER = "memo.tester", PASSWORD = "memo-pass";

	static final int HTTPS_PORT = Integer.getInteger("cloud.standin.httpsPort", 443);
	static final int HTTP_PORT = Integer.getInteger("cloud.standin.httpPort", 80);

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "target/cloud-data"));
		System.out.println("cloud stand-in listening");
		if (Boolean.getBoolean("cloud.standin.exitOnStdinEof")) {
			// the parent test JVM holds our stdin: when it goes away, so do we
			while (System.in.read() != -1)
				;
			System.exit(0);
		}
	}

	/** Starts both listeners in this JVM on dataDir (made if absent), with the default account. */
	public static void start(File dataDir) throws Exception {
		final Store store = new Store(dataDir);
		store.account(USER, PASSWORD);
		final Calls calls = new Calls(store);
		HttpHandler h = new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				try {
					if (x.getRequestURI().getPath().equals("/standin/account"))
						admin(store, x);
					else
						calls.handle(x);
				} catch (Exception e) {
					e.printStackTrace();
					reply(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					x.close();
				}
			}
		};
		String ksPath = keyStorePath();
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream is = new FileInputStream(ksPath);
		try {
			ks.load(is, pw);
		} finally {
			is.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 50);
		for (HttpServer s : new HttpServer[] { https, http }) {
			s.createContext("/", h);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
	}

	/**
	 * If nothing answers on 127.0.0.1:&lt;https port&gt;, starts the server as a child java process
	 * (same class path) on a fresh data dir beside the key store, waits up to 60 s for it, and
	 * kills it when this JVM exits. Safe to call from several class loaders.
	 */
	public static synchronized void ensureRunning() throws IOException, InterruptedException {
		if (answers())
			return;
		String ks = new File(keyStorePath()).getAbsolutePath();
		File data = new File(new File(ks).getParentFile(), "cloud-data-" + System.currentTimeMillis());
		data.mkdirs();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
				"-Dcloud.standin.exitOnStdinEof=true", "-Dcloud.standin.keystore=" + ks,
				"-Dcloud.standin.httpsPort=" + HTTPS_PORT, "-Dcloud.standin.httpPort=" + HTTP_PORT,
				CloudServer.class.getName(), data.getPath());
		pb.redirectErrorStream(true).redirectOutput(new File(data, "server.log"));
		final Process p = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				p.destroy();
			}
		});
		for (long end = System.currentTimeMillis() + 60000; !answers(); Thread.sleep(200))
			if (!p.isAlive() || System.currentTimeMillis() > end)
				throw new IOException("cloud stand-in did not start, see " + new File(data, "server.log"));
	}

	/** The key store path: cloud.standin.keystore, else javax.net.ssl.trustStore, else target/stand-in.p12. */
	private static String keyStorePath() {
		return System.getProperty("cloud.standin.keystore",
				System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12"));
	}

	private static boolean answers() {
		try {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 1000);
				return true;
			} finally {
				s.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The running stand-in's account for userid (made if absent; password set when non-null) with a
	 * newly issued token: keys userid, token, root, mysync, capacity, expire, packagedisplay,
	 * ServiceGateway, infoRelay, webRelay, searchServer, mediaRelay, jobRelay, navigat.
	 */
	public static Properties account(String userid, String password) throws IOException {
		String q = "userid=" + URLEncoder.encode(userid, "UTF-8")
				+ (password != null ? "&password=" + URLEncoder.encode(password, "UTF-8") : "");
		InputStream is = new URL("http://localhost:" + HTTP_PORT + "/standin/account?" + q).openStream();
		try {
			Properties p = new Properties();
			p.load(is);
			return p;
		} finally {
			is.close();
		}
	}

	/** Sets the capacity (bytes) of userid's account (made when absent). */
	public static void capacity(String userid, long bytes) throws IOException {
		new URL("http://localhost:" + HTTP_PORT + "/standin/account?userid=" + URLEncoder.encode(userid, "UTF-8")
				+ "&capacity=" + bytes).openStream().close();
	}

	private static void admin(Store store, HttpExchange x) throws IOException {
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		if (q.get("capacity") != null)
			store.capacity(q.get("userid"), Long.parseLong(q.get("capacity")));
		Properties a = store.account(q.get("userid"), q.get("password"));
		StringBuilder sb = new StringBuilder();
		String[] kv = { "userid", a.getProperty("userid"), "token", store.newToken(a.getProperty("userid")),
				"root", a.getProperty("root"), "mysync", a.getProperty("mysync"),
				"capacity", a.getProperty("capacity"), "expire", a.getProperty("expire"),
				"packagedisplay", PACKAGE_DISPLAY, "ServiceGateway", SG, "infoRelay", INFO_RELAY,
				"webRelay", WEB_RELAY, "searchServer", SEARCH_SERVER, "mediaRelay", MEDIA_RELAY,
				"jobRelay", JOB_RELAY, "navigat", NAVIGATE };
		for (int i = 0; i < kv.length; i += 2)
			sb.append(kv[i]).append('=').append(kv[i + 1].replace("\\", "\\\\")).append('\n');
		reply(x, 200, "text/plain; charset=UTF-8", sb.toString().getBytes("UTF-8"));
	}

	// ---- helpers shared by the calls

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		if (x.getRequestMethod().equals("HEAD")) {
			x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			x.sendResponseHeaders(code, -1);
			return;
		}
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = x.getResponseBody();
		os.write(body);
		os.close();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
