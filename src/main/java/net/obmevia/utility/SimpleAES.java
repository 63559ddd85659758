package net.obmevia.utility;

import android.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimpleAES {

	/**
	 * Reads a file holding Base64 text of AES data under the default key (as
	 * Base64Decode.AESdecodeWithoutURDDecode takes it) and returns the plain text, or null when
	 * the file cannot be read or decoded.
	 */
	public static String decodeFromFile(File file) {
		try {
			InputStream is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				Utils.CopyStream(is, bos);
			} finally {
				is.close();
			}
			return Base64Decode.AESdecodeWithoutURDDecode(bos.toString("UTF-8").trim());
		} catch (IOException e) {
			return null;
		}
	}

}
