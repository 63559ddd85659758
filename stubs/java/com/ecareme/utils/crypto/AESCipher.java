/*
 * Stand-in for the outside library com.ecareme.utils (no registry serves it), written from its
 * callers in this app: AES/ECB/PKCS5Padding through javax.crypto. A key that is not 16, 24 or 32
 * bytes long is turned into a 16-byte key by MD5.
 */
package com.ecareme.utils.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {

	private final SecretKeySpec key;

	private AESCipher(SecretKeySpec key) {
		this.key = key;
	}

	public static AESCipher getInstance(byte[] key) throws CryptoException {
		try {
			if (key.length != 16 && key.length != 24 && key.length != 32)
				key = MessageDigest.getInstance("MD5").digest(key);
			return new AESCipher(new SecretKeySpec(key, "AES"));
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	public byte[] encrypt(byte[] data) throws CryptoException {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}
}
