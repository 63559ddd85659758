package net.obmevia.aws.handler;

import java.io.File;
import java.io.IOException;

import android.os.Environment;

/**
 * Folders of the app on external storage, each created on request. Every root is null while
 * external storage is not mounted.
 */
public class ExternalStorageHandler {

	private static final String APP_ROOT = "Android" + File.separator + "data" + File.separator + "com.brireria.memo";

	public static String getSdRoot() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Saved browse replies; a .nomedia file keeps media scanning out.
	 */
	public static String getBrowseCacheRoot() {
		String root = getRoot("browse");
		if (root != null) {
			try {
				new File(root, ".nomedia").createNewFile();
			} catch (IOException e) {
			}
		}
		return root;
	}

	public static String getRecentChangeOfflineRoot() {
		return getRoot("offline");
	}

	public static String getAdoRoot() {
		return getRoot("audio");
	}

	public static String getNotRoot() {
		return getRoot("note");
	}

	public static String getCamRoot() {
		return getRoot("camera");
	}

	public static String getFilRoot() {
		return getRoot("file");
	}

	/**
	 * New notes, recordings and edited photos before they are queued.
	 */
	public static String getOpenCacheRoot() {
		return getRoot("opencache");
	}

	private static String getRoot(String name) {
		String sd = getSdRoot();
		if (sd == null)
			return null;
		File dir = new File(sd, APP_ROOT + File.separator + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

}
