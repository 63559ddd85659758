// Stand-in of the cloud server for tests and local runs: routes each request by path and answers
// the XML calls (service gateway, portal, info relay; paths and element names as the app's API
// classes use them) from the Store. Requests are the app's request XML, POSTed.
package cloud.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

class Calls {
	private final Store store;
	private final WebRelay web;

	Calls(Store store) {
		this.store = store;
		this.web = new WebRelay(store);
	}

	void handle(HttpExchange x) throws Exception {
		String path = x.getRequestURI().getPath();
		if (path.startsWith("/webrelay/"))
			web.handle(x);
		else if (path.startsWith("/navigate/s/") || path.startsWith("/navigate/share/"))
			web.share(x);
		else if (x.getRequestMethod().equals("POST")) {
			byte[] body = x.getRequestBody().readAllBytes();
			Element req = body.length == 0 ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body)).getDocumentElement();
			String root = req == null ? "reply" : req.getTagName();
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
			if (!call(path, req, sb)) {
				CloudServer.reply(x, 404, "text/plain", "no such call".getBytes());
				return;
			}
			sb.append("</").append(root).append('>');
			CloudServer.reply(x, 200, "text/xml; charset=UTF-8", sb.toString().getBytes("UTF-8"));
		} else
			CloudServer.reply(x, 404, "text/plain", "no such call".getBytes());
	}

	/** Appends the reply's children for path (status first); false if path is no call. */
	private boolean call(String path, Element q, StringBuilder r) throws Exception {
		if (path.equals("/portal/acquireservicegateway")) {
			el(r, "status", 0);
			el(r, "servicegateway", CloudServer.SG);
			return true;
		}
		if (path.equals("/portal/requestservicegateway")) {
			boolean ok = signIn(v(q, "userid"), v(q, "password"));
			el(r, "status", ok ? 0 : 2);
			el(r, "servicegateway", ok ? CloudServer.SG : "");
			return true;
		}
		if (path.equals("/member/acquiretoken") || path.equals("/member/requesttoken")) {
			String userid = v(q, "userid");
			boolean ok = signIn(userid, v(q, "password"))
					|| userid != null && userid.equalsIgnoreCase(String.valueOf(store.user(v(q, "token"))));
			el(r, "status", ok ? 0 : 2);
			if (ok) {
				Properties a = store.findAccount(userid);
				el(r, "token", store.newToken(a.getProperty("userid")));
				String[] hosts = { "inforelay", CloudServer.INFO_RELAY, "webrelay", CloudServer.WEB_RELAY,
						"searchserver", CloudServer.SEARCH_SERVER, "mediarelay", CloudServer.MEDIA_RELAY,
						"jobrelay", CloudServer.JOB_RELAY, "navigate", CloudServer.NAVIGATE };
				for (int i = 0; i < hosts.length; i += 2)
					el(r, hosts[i], hosts[i + 1]);
				el(r, "time", System.currentTimeMillis());
				r.append("<packageinfo>");
				el(r, "display", CloudServer.PACKAGE_DISPLAY);
				el(r, "capacity", a.getProperty("capacity"));
				el(r, "expire", a.getProperty("expire"));
				r.append("</packageinfo>");
			}
			return true;
		}
		String[] calls = { "/folder/browse", "/entry/findpropfind", "/folder/create", "/file/remove",
				"/sharecode/get", "/sharecode/set", "/sharecode/uri", "/folder/changeseq", "/folder/remove" };
		int call = java.util.Arrays.asList(calls).indexOf(path);
		if (call < 0)
			return false;
		String user = store.user(v(q, "token"));
		if (user == null) {
			el(r, "status", 403);
			return true;
		}
		synchronized (store) {
			if (call == 0)
				browse(user, q, r);
			else if (call == 1)
				findPropfind(user, q, r);
			else if (call == 2)
				folderCreate(user, q, r);
			else if (call == 3)
				fileRemove(user, q, r);
			else if (call == 8)
				folderRemove(user, q, r);
			else if (call == 7) {
				Store.Entry e = store.owned(user, v(q, "folderid"));
				el(r, "status", e == null ? 219 : 0);
				el(r, "scrip", v(q, "scrip"));
				if (e != null)
					el(r, "changeseq", e.get("seq"));
			} else
				share(call, user, q, r);
		}
		return true;
	}

	/**
	 * browse{parent, sortby (1 name, 2 change time, else id), sortdirection (1 desc), pageenable,
	 * pageno, pagesize, starttime, endtime}: the folder's entries, folders first.
	 */
	private void browse(String user, Element q, StringBuilder r) {
		Store.Entry f = folder(store, user, v(q, "parent"));
		if (f == null) {
			el(r, "status", 218);
			return;
		}
		long from = num(v(q, "starttime"), 0), to = num(v(q, "endtime"), 0);
		List<Store.Entry> l = new ArrayList<Store.Entry>();
		for (Store.Entry e : store.children(f.id()))
			if ((from <= 0 || e.modified() >= from) && (to <= 0 || e.modified() <= to))
				l.add(e);
		final int by = (int) num(v(q, "sortby"), 3), dir = num(v(q, "sortdirection"), 0) == 1 ? -1 : 1;
		Collections.sort(l, new Comparator<Store.Entry>() {
			public int compare(Store.Entry a, Store.Entry b) {
				if (a.folder() != b.folder())
					return a.folder() ? -1 : 1;
				int c = by == 1 ? a.name().compareToIgnoreCase(b.name())
						: by == 2 ? Long.compare(a.modified(), b.modified()) : Long.compare(a.id(), b.id());
				return dir * (c != 0 ? c : Long.compare(a.id(), b.id()));
			}
		});
		int total = l.size(), page = 1, size = total;
		if ("1".equals(v(q, "pageenable"))) {
			page = (int) Math.max(1, num(v(q, "pageno"), 1));
			size = (int) Math.max(1, num(v(q, "pagesize"), 100));
		}
		int start = Math.min(total, (page - 1) * size), end = Math.min(total, start + size);
		el(r, "status", 0);
		el(r, "scrip", v(q, "scrip"));
		el(r, "pageno", page);
		el(r, "pagesize", size);
		el(r, "totalcount", total);
		el(r, "hasnextpage", end < total ? 1 : 0);
		r.append("<selffolder>");
		el(r, "display", f.name());
		el(r, "ispublic", shared(f) ? 1 : 0);
		el(r, "isbackup", 0);
		el(r, "systemrootid", store.findAccount(user).getProperty("root"));
		el(r, "treesize", treeSize(f));
		el(r, "createdtime", date(f.created()));
		r.append("</selffolder><parentfolder>");
		Store.Entry p = store.get(f.parent());
		el(r, "id", f.parent());
		el(r, "name", p == null ? "" : p.name());
		r.append("</parentfolder>");
		for (Store.Entry e : l.subList(start, end)) {
			String tag = e.folder() ? "folder" : "file";
			r.append('<').append(tag).append('>');
			el(r, "id", e.id());
			el(r, "display", e.name());
			r.append("<attribute>");
			for (String k : new String[] { "creationtime", "lastaccesstime", "lastwritetime" })
				el(r, k, e.get(k));
			r.append("</attribute>");
			el(r, "isencrypted", 0);
			el(r, "size", e.folder() ? treeSize(e) : e.size());
			el(r, "isowner", 1);
			el(r, "isbackup", 0);
			el(r, "isorigdeleted", 0);
			el(r, "isinfected", 0);
			el(r, "ispublic", shared(e) ? 1 : 0);
			el(r, "headversion", e.get("version", "0"));
			el(r, "createdtime", date(e.created()));
			el(r, "lastmodifiedtime", e.modified() / 1000);
			el(r, "isgroupaware", 0);
			el(r, "markid", e.get("mark", "0"));
			r.append("</").append(tag).append('>');
		}
	}

	/** findpropfind{parent, find, type}: type "system.notfund" (id empty) when absent. */
	private void findPropfind(String user, Element q, StringBuilder r) {
		Store.Entry f = folder(store, user, v(q, "parent"));
		Store.Entry e = f == null ? null : store.child(f.id(), v(q, "find"));
		String type = v(q, "type");
		if (e != null && e.folder() != "system.folder".equals(type))
			e = null;
		el(r, "status", f == null ? 218 : 0);
		el(r, "scrip", v(q, "scrip"));
		el(r, "id", e == null ? "" : String.valueOf(e.id()));
		el(r, "type", e == null ? "system.notfund" : type);
		el(r, "size", e == null ? 0 : e.folder() ? treeSize(e) : e.size());
	}

	/** create{parent, display, attribute}: 214 with the existing id when the name is taken. */
	private void folderCreate(String user, Element q, StringBuilder r) throws IOException {
		Store.Entry f = folder(store, user, v(q, "parent"));
		String name = v(q, "display");
		Store.Entry e = f == null || name == null ? null : store.child(f.id(), name);
		int status = f == null ? 218 : name == null || name.trim().length() == 0 ? 999 : e != null ? 214 : 0;
		if (status == 0)
			e = store.create(user, f.id(), name, true, v(q, "attribute"), System.currentTimeMillis());
		el(r, "status", status);
		el(r, "scrip", v(q, "scrip"));
		if (e != null)
			el(r, "id", e.id());
	}

	/** remove{id}: the folder with all it holds; 218 when there is no such folder. */
	private void folderRemove(String user, Element q, StringBuilder r) throws IOException {
		Store.Entry e = store.owned(user, v(q, "id"));
		if (e != null && e.folder())
			store.remove(e);
		el(r, "status", e != null && e.folder() ? 0 : 218);
		el(r, "scrip", v(q, "scrip"));
	}

	/** remove{id}: the file; 214 when there is no such file. */
	private void fileRemove(String user, Element q, StringBuilder r) throws IOException {
		Store.Entry e = store.owned(user, v(q, "id"));
		if (e != null && !e.folder())
			store.remove(e);
		el(r, "status", e != null && !e.folder() ? 0 : 214);
		el(r, "scrip", v(q, "scrip"));
	}

	/**
	 * 4 get{entryid}: 219 no entry, 218 no (live) share code; 5 set{entryid, clearshare,
	 * clearpassword, clearvalidityduration, password, validityduration (hours)}; 6 uri{entryid}:
	 * the share link, made if needed.
	 */
	private void share(int call, String user, Element q, StringBuilder r) throws IOException {
		Store.Entry e = store.owned(user, v(q, "entryid"));
		int status = e == null ? 219 : call == 4 && !shared(e) ? 218 : 0;
		if (status == 0 && call == 5) {
			if ("1".equals(v(q, "clearshare"))) {
				for (String k : new String[] { "share", "shareexpire", "sharepwd" })
					e.p.remove(k);
			} else {
				if (!shared(e))
					e.p.setProperty("share", store.newShareCode());
				long hours = num(v(q, "validityduration"), 0);
				if (hours > 0)
					e.p.setProperty("shareexpire", String.valueOf(System.currentTimeMillis() + hours * 3600000L));
				if ("1".equals(v(q, "clearvalidityduration")))
					e.p.remove("shareexpire");
				if (v(q, "password") != null && v(q, "password").length() > 0)
					e.p.setProperty("sharepwd", v(q, "password"));
				if ("1".equals(v(q, "clearpassword")))
					e.p.remove("sharepwd");
			}
			store.save(e);
		} else if (status == 0 && call == 6 && !shared(e)) {
			e.p.remove("shareexpire");
			e.p.setProperty("share", store.newShareCode());
			store.save(e);
		}
		el(r, "status", status);
		el(r, "scrip", v(q, "scrip"));
		if (status != 0)
			return;
		if (call == 6) {
			el(r, "uri", "https://" + CloudServer.NAVIGATE + "/navigate/s/" + e.get("share"));
			return;
		}
		el(r, "sharecode", e.get("share", ""));
		if (call == 4) {
			el(r, "ispasswordneeded", e.get("sharepwd") != null ? 1 : 0);
			el(r, "isgroupaware", 0);
			el(r, "expiredtime", e.get("shareexpire") == null ? "" : date(Long.parseLong(e.get("shareexpire"))));
		}
	}

	// ---- helpers

	/** True if userid's password is hashed (MD5 hex of the lower-cased password, as the app sends) or plain. */
	private boolean signIn(String userid, String password) throws Exception {
		Properties a = userid == null ? null : store.findAccount(userid);
		if (a == null || password == null)
			return false;
		String plain = a.getProperty("password");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.trim().toLowerCase().getBytes("UTF-8"));
		return password.equals(plain) || password.equalsIgnoreCase(String.format("%032x", new BigInteger(1, md5)));
	}

	private boolean shared(Store.Entry e) {
		return e.get("share") != null
				&& (e.get("shareexpire") == null || Long.parseLong(e.get("shareexpire")) > System.currentTimeMillis());
	}

	private long treeSize(Store.Entry f) {
		long n = 0;
		for (Store.Entry c : store.children(f.id()))
			n += c.folder() ? treeSize(c) : c.size();
		return n;
	}

	/** userid's folder by id; "system.<package>.home.root" and the like name the root folder. */
	static Store.Entry folder(Store store, String user, String id) {
		if (id != null && id.startsWith("system.") && id.endsWith(".root"))
			id = store.findAccount(user).getProperty("root");
		Store.Entry e = store.owned(user, id);
		return e != null && e.folder() ? e : null;
	}

	/** Text of the first element named name below q, or null. */
	private static String v(Element q, String name) {
		NodeList l = q == null ? null : q.getElementsByTagName(name);
		return l == null || l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private static long num(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static void el(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(CloudServer.esc(value == null ? "" : value.toString()))
				.append("</").append(name).append('>');
	}
}
