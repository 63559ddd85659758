package net.obmevia.utility;

import com.ecareme.utils.codec.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESedeEncoder {

	/**
	 * Triple-DES (ECB, PKCS5 padding) of the UTF-8 plain text, returned as Base64. The key is the
	 * UTF-8 bytes of key, zero-padded or cut to 24 bytes.
	 */
	public static String encryptThreeDESECB(String plain, String key) {
		try {
			byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 24);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
