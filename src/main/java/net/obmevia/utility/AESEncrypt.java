/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both methods derive the key the same way, so a string from Encrypt decrypts with
 * DecryptToken under the same key string.
 */
package net.obmevia.utility;

import com.ecareme.utils.codec.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {
	
	public static String Encrypt(String sSrc, String sKey) throws Exception {        
	    byte[] bKey = sKey.getBytes("utf-8");
	    MessageDigest m=MessageDigest.getInstance("MD5");
	    // MD5 always yields 16 bytes, so a key string of any length gives a 128-bit AES key.
	    byte[] hKey = m.digest(bKey);
	    SecretKeySpec skeySpec = new SecretKeySpec( hKey, "AES");
	    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
	    Base64 baseEn = new Base64();
	    return baseEn.encodeToString(encrypted);
	}  
	
	
	/**
	 * Unlike Encrypt, every exception here, for instance a null key or a padding error, is printed
	 * and turns into a null result.
	 */
	public static String DecryptToken(String token, String sKey) throws Exception {
		String st = null;
		try{
			byte[] bKey = sKey.getBytes("utf-8");
		    MessageDigest m=MessageDigest.getInstance("MD5");
		    byte[] hKey = m.digest(bKey);
	        SecretKeySpec skeySpec = new SecretKeySpec( hKey, "AES");
	        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	        Base64 base64de  = new Base64();
	        byte[] encrypted1 = base64de.decode(token);
			try {		 
			byte[] original = cipher.doFinal(encrypted1);		 
			st = new String(original,"utf-8");
			} catch (Exception e) {
			System.out.println(e.toString());
			st=null;
			}
			
		}catch (Exception ex) {
		        System.out.println(ex.toString());
		        st=null;
		}
		return st;
	}       

}
