package android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Utils {

	/**
	 * Copies everything left in is to os; neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1)
			os.write(buf, 0, n);
	}

	/**
	 * Downloads url into f, replacing what f held. Both streams are closed, also when the copy fails.
	 */
	public static void CopyUrlToFile(String url, File f) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			OutputStream os = new FileOutputStream(f);
			try {
				CopyStream(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

}
