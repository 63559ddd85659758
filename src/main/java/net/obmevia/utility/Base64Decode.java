/*
 * Bundles Base64 helpers with AES encoding under two kinds of key: a fixed key held in a static
 * AESCipher for AESencode, AESdecode(String) and AESdecodeWithoutURDDecode, and a 16-character
 * user key passed per call. AESencode applies AES, Base64 and then URL encoding, and
 * AESdecode(String) undoes them in reverse order. UserAESencodeWithoutURDDecode and
 * AESdecode(String, String) form a second pair built on an outer Base64 layer.
 */
package net.obmevia.utility;

import com.ecareme.utils.codec.Base64;
import com.ecareme.utils.crypto.AESCipher;
import com.ecareme.utils.crypto.CryptoException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Base64Decode
{
	/**
	 * Shared by the static methods that use the fixed key; set by the static block and set again
	 * on each AESencode call.
	 */
	private static AESCipher cipher; 
	static {
	
		try
		{
			cipher = AESCipher.getInstance("YOUR_AES_KEY_16B".getBytes());
		} catch (CryptoException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Has a return type, so this is an ordinary instance method despite sharing the class name.
	 */
	public String Base64Decode(String param) throws IOException{
		return new String(Base64.decodeFast(param), "UTF8");
	}

	public String Base64Encode(String param) throws IOException{
		return new String(Base64.encodeToBase64String(param));
	}
	

	/**
	 * 用默认密钥对字符串进行AES加密，再进行BASE64和URL编码
	 */
	public static final String AESencode( String v)
	{	
		// Null returns null and an empty string returns an empty string, both without encryption.
		if(v == null)
			return null;
		if(v.length() == 0)
			return "";
		
		String result = null;
		try
		{
			cipher = AESCipher.getInstance("YOUR_AES_KEY_16B".getBytes());
			result = Base64.encodeToString(cipher.encrypt(v.getBytes("UTF-8")));
			// On an exception the method falls through: result is null if encryption failed, or
			// the plain Base64 text if only URL encoding failed.
			return URLEncoder.encode(result, "utf-8");
		}
		catch (UnsupportedEncodingException ee)
		{
			ee.printStackTrace();
		} catch (CryptoException e)
		{
			e.printStackTrace();
		}
		
		return result;		
	}

	

	/**
	 * 先对字符串进行URLDecode和BASE64解码，再用默认密钥进行AES解密
	 */
	public static final String AESdecode( String v)
	{
		String result = null;
		try
		{
			// URL decoding comes first because AESencode applied it last.
			byte[] bs = Base64.decode(URLDecoder.decode(v, "utf-8"));
			if (bs != null)
			{
				bs = cipher.decrypt(bs);
				if (bs != null)
				{
					result = new String(bs);
				}
			}
		}
		catch (CryptoException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * 该方法下对参数进行BASE64解码
	 * @param v 待解析的字符串参数
	 * @param UserCipherKey 用户的cipher, 字符串长度必须为16个字符。若长度不对，则不对字符串进行解密。
	 * @throws UnsupportedEncodingException 
	 * @throws CryptoException 
	 */
	public static final String AESdecode( String v , String UserCipherKey) throws UnsupportedEncodingException, CryptoException
	{
		// The outer Base64 layer is always removed; with a key that is null or not exactly 16
		// characters the decoded text is returned as is.
		String returnStr = new String(Base64.decodeFast(v), "UTF8");
		if(UserCipherKey != null && UserCipherKey.length() == 16){
			returnStr = UserAESdecodeWithoutURDDecode(returnStr, UserCipherKey);
		}
		
		return returnStr;
	}
	
	/**
	 * 该方法与AESdecode的不同就是相当于不再进行URLDecode,因为在传输时没有进行URLEncode
	 */
	public static final String AESdecodeWithoutURDDecode( String v)
	{
		String result = null;
		try
		{
			byte[] bs = Base64.decode(v);
			if (bs != null)
			{
				bs = cipher.decrypt(bs);
				if (bs != null)
				{
					result = new String(bs, "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (CryptoException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	
	/**
	 * 该方法与AESdecode的不同就是相当于不再进行URLDecode,因为在传输时没有进行URLEncode
	 * 该方法采用实际用户的AESCipher对参数进行解码
	 * @param v			 要解码的参数字符串
	 * @param UserCipherKey		用户的Cipher
	 * @throws CryptoException 
	 * @throws UnsupportedEncodingException 
	 */
	public static final String UserAESdecodeWithoutURDDecode( String v, String UserCipherKey) throws CryptoException, UnsupportedEncodingException
	{
		String result = null;
		AESCipher userAEScipher = AESCipher.getInstance(UserCipherKey.getBytes());
		byte[] bs;
		if(v.startsWith("EncryptedPassword:"))
		{
			// The prefix is 18 characters long; only the rest is decrypted, and the prefix is put
			// back in front of the plaintext.
			bs = Base64.decode(v.substring(18));
			if (bs != null)
			{
				bs = userAEScipher.decrypt(bs);
				if (bs != null)
				{
					result = "EncryptedPassword:" + new String(bs, "UTF-8");
				}
			}
		}else{
			bs = Base64.decode(v);
			if (bs != null)
			{
				bs = userAEScipher.decrypt(bs);
				if (bs != null)
				{
					result = new String(bs, "UTF-8");
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 该方法与AESdecode(String, String)相反：密钥长度为16时先用用户的AESCipher加密，再进行BASE64编码。
	 */
	public static final String UserAESencodeWithoutURDDecode( String v, String UserCipherKey) throws CryptoException, UnsupportedEncodingException
	{
		// With a 16-character key the text is encrypted and Base64 encoded; in every case it is
		// then Base64 encoded once more, matching AESdecode(String, String).
		String result = v;
		if(UserCipherKey != null && UserCipherKey.length() == 16){
			AESCipher userAEScipher = AESCipher.getInstance(UserCipherKey.getBytes());
			result = Base64.encodeToString(userAEScipher.encrypt(result.getBytes("UTF-8")));
		}
		return new String(Base64.encodeToBase64String(result));
	}
	
	public static String getVString(String id, String pwd){
		// The plaintext is id, pwd and the current time in milliseconds, each followed by a
		// newline.
		return AESencode(new StringBuilder().append(id).append("\n").append(pwd).append("\n").append(System.currentTimeMillis()).append("\n").toString());
	}
}
