// Stand-in of the cloud server for tests and local runs: the storage behind CloudServer. Each
// entry is <dir>/index/<id>.properties (id, parent, name, folder, owner, size, times, mark, share)
// with its bytes in <dir>/data/<id>; accounts are <dir>/accounts/<userid>.properties, tokens
// <dir>/tokens.properties, counters <dir>/store.properties.
package cloud.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

class Store {
	static final String MYSYNC = "MySyncFolder";
	static final long CAPACITY = 1L << 30;

	/** One stored file or folder; p holds its fields as written to the index file. */
	static class Entry {
		final Properties p = new Properties();

		long id() { return Long.parseLong(p.getProperty("id")); }
		long parent() { return Long.parseLong(p.getProperty("parent")); }
		String name() { return p.getProperty("name"); }
		String owner() { return p.getProperty("owner"); }
		boolean folder() { return "1".equals(p.getProperty("folder")); }
		long size() { return Long.parseLong(p.getProperty("size", "0")); }
		long created() { return Long.parseLong(p.getProperty("created")); }
		long modified() { return Long.parseLong(p.getProperty("modified")); }
		String get(String k) { return p.getProperty(k); }
		String get(String k, String dflt) { return p.getProperty(k, dflt); }
	}

	private final File dir;
	private final Map<Long, Entry> entries = new TreeMap<Long, Entry>();
	private final Properties meta, tokens;
	private final SecureRandom random = new SecureRandom();

	Store(File dir) throws IOException {
		this.dir = dir;
		new File(dir, "index").mkdirs();
		new File(dir, "data").mkdirs();
		new File(dir, "accounts").mkdirs();
		meta = load(new File(dir, "store.properties"));
		tokens = load(new File(dir, "tokens.properties"));
		for (File f : new File(dir, "index").listFiles()) {
			Entry e = new Entry();
			e.p.putAll(load(f));
			entries.put(e.id(), e);
		}
	}

	// ---- accounts and tokens

	/** The account of userid, made with its root and MySync folders when absent; a non-null password is (re)set. */
	synchronized Properties account(String userid, String password) throws IOException {
		File f = accountFile(userid);
		Properties a = load(f);
		if (a.getProperty("root") == null) {
			long now = System.currentTimeMillis();
			Entry root = create(userid, 0, "Home", true, null, now);
			Entry sync = create(userid, root.id(), MYSYNC, true, null, now);
			a.setProperty("userid", userid);
			a.setProperty("password", password != null ? password : userid);
			a.setProperty("root", String.valueOf(root.id()));
			a.setProperty("mysync", String.valueOf(sync.id()));
			a.setProperty("capacity", String.valueOf(CAPACITY));
			a.setProperty("expire", "2099/12/31");
		} else if (password != null)
			a.setProperty("password", password);
		store(a, f);
		return a;
	}

	/** Sets the capacity (bytes) of userid's account, made when absent. */
	synchronized void capacity(String userid, long bytes) throws IOException {
		Properties a = account(userid, null);
		a.setProperty("capacity", String.valueOf(bytes));
		store(a, accountFile(userid));
	}

	/** The account if it exists, else null. */
	synchronized Properties findAccount(String userid) {
		File f = accountFile(userid);
		return f.exists() ? load(f) : null;
	}

	synchronized String newToken(String userid) throws IOException {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		tokens.setProperty(sb.toString(), userid);
		store(tokens, new File(dir, "tokens.properties"));
		return sb.toString();
	}

	/** The user a token was issued to, or null. */
	synchronized String user(String token) {
		return token == null ? null : tokens.getProperty(token.trim());
	}

	// ---- entries

	synchronized Entry get(long id) {
		return entries.get(id);
	}

	/** user's entry by id, or null (also when id is no number). */
	Entry owned(String user, String id) {
		try {
			Entry e = get(Long.parseLong(id.trim()));
			return e != null && user.equals(e.owner()) ? e : null;
		} catch (RuntimeException ex) {
			return null;
		}
	}

	synchronized List<Entry> children(long parent) {
		List<Entry> l = new ArrayList<Entry>();
		for (Entry e : entries.values())
			if (e.parent() == parent)
				l.add(e);
		return l;
	}

	synchronized Entry child(long parent, String name) {
		for (Entry e : children(parent))
			if (e.name().equalsIgnoreCase(name))
				return e;
		return null;
	}

	synchronized Entry create(String owner, long parent, String name, boolean folder, String attr, long now)
			throws IOException {
		long id = Long.parseLong(meta.getProperty("nextid", "10001"));
		meta.setProperty("nextid", String.valueOf(id + 1));
		store(meta, new File(dir, "store.properties"));
		Entry e = new Entry();
		e.p.setProperty("id", String.valueOf(id));
		e.p.setProperty("parent", String.valueOf(parent));
		e.p.setProperty("name", name);
		e.p.setProperty("owner", owner);
		e.p.setProperty("folder", folder ? "1" : "0");
		e.p.setProperty("size", "0");
		e.p.setProperty("created", String.valueOf(now));
		e.p.setProperty("modified", String.valueOf(now));
		e.p.setProperty("version", "0");
		setAttribute(e, attr, now);
		entries.put(id, e);
		save(e);
		return e;
	}

	/** Takes creationtime/lastaccesstime/lastwritetime (epoch seconds) from an Attribute XML text. */
	static void setAttribute(Entry e, String attr, long now) {
		for (String k : new String[] { "creationtime", "lastaccesstime", "lastwritetime" }) {
			String v = null;
			if (attr != null) {
				java.util.regex.Matcher m = java.util.regex.Pattern
						.compile("<" + k + ">\\s*([^<]*?)\\s*</" + k + ">").matcher(attr);
				if (m.find() && m.group(1).length() > 0)
					v = m.group(1);
			}
			e.p.setProperty(k, v != null ? v : String.valueOf(now / 1000));
		}
	}

	/** Moves upload in as the file name under parent (a file of that name gets the new content). */
	synchronized Entry putFile(String owner, long parent, String name, File upload, String attr) throws IOException {
		long now = System.currentTimeMillis();
		Entry e = child(parent, name);
		if (e == null)
			e = create(owner, parent, name, false, attr, now);
		else {
			e.p.setProperty("version", String.valueOf(Long.parseLong(e.get("version", "0")) + 1));
			setAttribute(e, attr, now);
		}
		Files.move(upload.toPath(), data(e).toPath(), StandardCopyOption.REPLACE_EXISTING);
		e.p.setProperty("size", String.valueOf(data(e).length()));
		e.p.setProperty("modified", String.valueOf(now));
		save(e);
		return e;
	}

	/** A name not yet used under parent: name, then "base(1).ext", "base(2).ext", ... */
	synchronized String freeName(long parent, String name) {
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		String n = name;
		for (int i = 1; child(parent, n) != null; i++)
			n = base + "(" + i + ")" + ext;
		return n;
	}

	synchronized void remove(Entry e) throws IOException {
		for (Entry c : children(e.id()))
			remove(c);
		entries.remove(e.id());
		new File(dir, "index/" + e.id() + ".properties").delete();
		data(e).delete();
		touch(e.parent());
	}

	/** Bytes used by owner's files. */
	synchronized long used(String owner) {
		long n = 0;
		for (Entry e : entries.values())
			if (owner.equals(e.owner()) && !e.folder())
				n += e.size();
		return n;
	}

	synchronized Entry byShareCode(String code) {
		for (Entry e : entries.values())
			if (code.equals(e.get("share")))
				return e;
		return null;
	}

	synchronized String newShareCode() {
		String abc = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", c;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++)
				sb.append(abc.charAt(random.nextInt(abc.length())));
			c = sb.toString();
		} while (byShareCode(c) != null);
		return c;
	}

	/** Writes e's index file (e is the entry stored under its id); e and its parent get the next change sequence number. */
	synchronized void save(Entry e) throws IOException {
		touch(e.id());
		touch(e.parent());
	}

	private void touch(long id) throws IOException {
		Entry entry = entries.get(id);
		if (entry != null) {
			entry.p.setProperty("seq", nextSeq());
			store(entry.p, new File(dir, "index/" + id + ".properties"));
		}
	}

	private String nextSeq() throws IOException {
		String s = String.valueOf(Long.parseLong(meta.getProperty("seq", "0")) + 1);
		meta.setProperty("seq", s);
		store(meta, new File(dir, "store.properties"));
		return s;
	}

	File data(Entry e) {
		return new File(dir, "data/" + e.id());
	}

	File tempFile() throws IOException {
		return File.createTempFile("upload", ".tmp", new File(dir, "data"));
	}

	// ---- files

	private File accountFile(String userid) {
		try {
			return new File(dir, "accounts/" + URLEncoder.encode(userid.toLowerCase(), "UTF-8") + ".properties");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Properties load(File f) {
		Properties p = new Properties();
		if (f.exists()) {
			try {
				InputStream is = new FileInputStream(f);
				try {
					p.load(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}

	private static void store(Properties p, File f) throws IOException {
		OutputStream os = new FileOutputStream(f);
		try {
			p.store(os, null);
		} finally {
			os.close();
		}
	}
}
