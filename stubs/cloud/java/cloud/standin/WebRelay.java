// Stand-in of the cloud server for tests and local runs: the web relay calls (direct upload and
// download, resized photo, video snapshot, full-text companion) and the share links
// /navigate/s/<code>, /navigate/share/<code>, all computed from the Store.
package cloud.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

class WebRelay {
	private static final int[] PHOTO_EDGE = { 160, 480, 1024 };
	private final Store store;

	WebRelay(Store store) {
		this.store = store;
	}

	/**
	 * /webrelay/<call>/<token>/<rest>: a bad token, or one sent over plain HTTP, gets 403, an
	 * unknown or foreign entry 404.
	 */
	void handle(HttpExchange x) throws IOException {
		String[] p = x.getRequestURI().getPath().split("/", 5);
		String user = p.length > 3 && x instanceof HttpsExchange ? store.user(p[3]) : null;
		if (user == null) {
			CloudServer.reply(x, 403, "text/plain", "token".getBytes());
			return;
		}
		String call = p[2], rest = p.length > 4 ? p[4] : "";
		Map<String, String> q = CloudServer.query(x.getRequestURI().getRawQuery());
		if (call.equals("directupload") && x.getRequestMethod().equals("POST")) {
			upload(x, user);
			return;
		}
		// getresizedphoto / getvideosnapshot / getfulltextcompanion carry b64("k=v,k=v").<ext>
		if (rest.lastIndexOf('.') > 0)
			for (String kv : b64(rest.substring(0, rest.lastIndexOf('.'))).split(","))
				if (kv.indexOf('=') > 0)
					q.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
		Store.Entry e = file(user, call.equals("getresizedphoto") ? q.get("pfd") : q.get("fi"));
		if (e == null)
			CloudServer.reply(x, 404, "text/plain", "no such file".getBytes());
		else if (call.equals("directdownload"))
			serve(x, e);
		else if (call.equals("getresizedphoto"))
			CloudServer.reply(x, 200, "image/jpeg", photo(e, q.get("st")));
		else if (call.equals("getvideosnapshot"))
			CloudServer.reply(x, 200, "image/jpeg", snapshot());
		else if (call.equals("getfulltextcompanion"))
			CloudServer.reply(x, 200, "text/plain; charset=UTF-8", text(e));
		else
			CloudServer.reply(x, 404, "text/plain", "no such call".getBytes());
	}

	/** /navigate/s/<code>, /navigate/share/<code>: the shared file, or a folder's child names. */
	void share(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Store.Entry e = store.byShareCode(path.substring(path.lastIndexOf('/') + 1));
		if (e == null || Long.parseLong(e.get("shareexpire", "0")) > 0
				&& Long.parseLong(e.get("shareexpire")) < System.currentTimeMillis())
			CloudServer.reply(x, 404, "text/plain", "no such share".getBytes());
		else if (e.get("sharepwd") != null)
			CloudServer.reply(x, 403, "text/plain", "password needed".getBytes());
		else if (e.folder()) {
			StringBuilder sb = new StringBuilder();
			for (Store.Entry c : store.children(e.id()))
				sb.append(c.name()).append('\n');
			CloudServer.reply(x, 200, "text/plain; charset=UTF-8", sb.toString().getBytes("UTF-8"));
		} else {
			x.getResponseHeaders().set("Content-Disposition",
					"inline; filename*=UTF-8''" + URLEncoder.encode(e.name(), "UTF-8").replace("+", "%20"));
			serve(x, e);
		}
	}

	/**
	 * Multipart fields ar (1 = rename on a name clash), at (URL-encoded Attribute XML), pa (folder
	 * id), rn (URL-encoded Base64 name), upid, file part userfile. Reply directupload{status,
	 * fileid, rawfilename}: 218 no such folder, 214 name exists (without ar), 224 over quota.
	 */
	private void upload(HttpExchange x, String user) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		File tmp = multipart(x, f);
		try {
			Store.Entry folder = Calls.folder(store, user, f.get("pa"));
			String name = b64(URLDecoder.decode(f.get("rn") == null ? "" : f.get("rn"), "UTF-8"));
			int status = 0;
			Store.Entry e = null;
			synchronized (store) {
				Properties a = store.findAccount(user);
				if (folder == null)
					status = 218;
				else if (tmp == null || name.length() == 0)
					status = 999;
				else if (store.child(folder.id(), name) != null && !"1".equals(f.get("ar")))
					status = 214;
				else if (store.used(user) + tmp.length() > Long.parseLong(a.getProperty("capacity")))
					status = 224;
				else
					e = store.putFile(user, folder.id(), store.freeName(folder.id(), name), tmp,
							URLDecoder.decode(f.get("at") == null ? "" : f.get("at"), "UTF-8"));
			}
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><directupload>");
			Calls.el(sb, "status", status);
			if (e != null) {
				Calls.el(sb, "fileid", e.id());
				Calls.el(sb, "rawfilename", e.name());
			}
			CloudServer.reply(x, 200, "text/xml; charset=UTF-8", sb.append("</directupload>").toString().getBytes("UTF-8"));
		} finally {
			if (tmp != null)
				tmp.delete();
		}
	}

	/** Reads a multipart/form-data body: text fields into fields, the file part into a temp file (returned). */
	private File multipart(HttpExchange x, Map<String, String> fields) throws IOException {
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] body = x.getRequestBody().readAllBytes();
		byte[] delim = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		byte[] first = ("--" + boundary).getBytes("ISO-8859-1");
		File file = null;
		int pos = indexOf(body, first, 0);
		// each part: "--boundary" CRLF headers CRLF CRLF content CRLF; the last "--boundary--"
		for (pos = pos < 0 ? body.length : pos + first.length; pos + 2 <= body.length && body[pos] != '-';) {
			int head = indexOf(body, "\r\n\r\n".getBytes(), pos);
			int end = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (end < 0)
				break;
			String headers = new String(body, pos, head - pos, "UTF-8");
			String name = param(headers, "name");
			if (param(headers, "filename") != null) {
				file = store.tempFile();
				OutputStream os = new FileOutputStream(file);
				os.write(body, head + 4, end - head - 4);
				os.close();
			} else if (name != null)
				fields.put(name, new String(body, head + 4, end - head - 4, "UTF-8"));
			pos = end + delim.length;
		}
		return file;
	}

	private static String param(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The whole file (200) or one byte range of it (206, Content-Range); HEAD gives only the length. */
	private void serve(HttpExchange x, Store.Entry e) throws IOException {
		File f = store.data(e);
		long len = f.length(), start = 0, end = len - 1;
		int code = 200;
		String range = x.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] bounds = range.substring(6).trim().split("-", 2);
			if (bounds[0].trim().length() == 0)
				start = Math.max(0, len - Long.parseLong(bounds[1].trim()));
			else {
				start = Long.parseLong(bounds[0].trim());
				if (bounds.length > 1 && bounds[1].trim().length() > 0)
					end = Math.min(end, Long.parseLong(bounds[1].trim()));
			}
			if (start > end) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + len);
				CloudServer.reply(x, 416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			x.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
		}
		String type = URLConnection.guessContentTypeFromName(e.name());
		x.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		long n = end - start + 1;
		if (x.getRequestMethod().equals("HEAD") || n == 0) {
			x.getResponseHeaders().set("Content-Length", String.valueOf(n));
			x.sendResponseHeaders(code, -1);
			return;
		}
		x.sendResponseHeaders(code, n);
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		OutputStream os = x.getResponseBody();
		try {
			raf.seek(start);
			byte[] buf = new byte[65536];
			for (int r; n > 0 && (r = raf.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r)
				os.write(buf, 0, r);
		} finally {
			raf.close();
			os.close();
		}
	}

	/** The stored photo scaled down to fit st's edge (0: 160, 1: 480, 2: 1024) as JPEG; the stored bytes if it can't be decoded. */
	private byte[] photo(Store.Entry e, String st) throws IOException {
		BufferedImage in = null;
		try {
			in = ImageIO.read(store.data(e));
		} catch (IOException ex) {
		}
		if (in == null)
			return Files.readAllBytes(store.data(e).toPath());
		int edge = PHOTO_EDGE[Math.max(0, Math.min(PHOTO_EDGE.length - 1, st == null ? 0 : Integer.parseInt(st.trim())))];
		double k = Math.min(1.0, (double) edge / Math.max(in.getWidth(), in.getHeight()));
		int w = Math.max(1, (int) Math.round(in.getWidth() * k)), h = Math.max(1, (int) Math.round(in.getHeight() * k));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(in, 0, 0, w, h, Color.WHITE, null);
		g.dispose();
		return jpeg(out);
	}

	/** No video codec here: a generated 160x120 frame (dark, with a play mark) stands for the snapshot. */
	private static byte[] snapshot() throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { 65, 65, 100 }, new int[] { 40, 80, 60 }, 3);
		g.dispose();
		return jpeg(img);
	}

	private static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		return bos.toByteArray();
	}

	/** The file's text; a binary file (one with a NUL byte) has none extracted. */
	private byte[] text(Store.Entry e) throws IOException {
		byte[] b = Files.readAllBytes(store.data(e).toPath());
		for (byte c : b)
			if (c == 0)
				return new byte[0];
		return b;
	}

	private Store.Entry file(String user, String id) {
		Store.Entry e = store.owned(user, id);
		return e != null && !e.folder() ? e : null;
	}

	/** Base64 as the app's URL builders leave it: URL-decoding may have turned '+' into ' '. */
	static String b64(String s) throws IOException {
		s = s.replace(' ', '+').replace('-', '+').replace('_', '/');
		return new String(Base64.getMimeDecoder().decode(s), "UTF-8");
	}
}
