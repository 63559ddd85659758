/*
 * Stand-in for the outside library com.ecareme.utils (no registry serves it), written from its
 * callers in this app.
 */
package com.ecareme.utils.crypto;

public class CryptoException extends Exception {

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
