/*
 * Stand-in for the outside library com.ecareme.utils (no registry serves it), written from its
 * callers in this app: standard Base64 handed on to java.util.Base64.
 */
package com.ecareme.utils.codec;

import java.nio.charset.Charset;

public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public Base64() {
	}

	/** Base64 of the UTF-8 bytes of s. */
	public static String encodeToBase64String(String s) {
		return encodeToString(s.getBytes(UTF8));
	}

	public static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] encodeToByte(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Skips characters outside the alphabet, such as line breaks. */
	public static byte[] decodeFast(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/** Null when s is not valid Base64. */
	public static byte[] decode(String s) {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
