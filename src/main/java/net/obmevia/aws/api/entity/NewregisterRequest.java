/*
 * Collects account registration data and renders it as a newregister XML document, optionally
 * AES-encrypted and Base64-encoded. Values come from the seven-argument constructor or from the
 * setters. toXml reads them, writes the elements in a fixed order, and returns the plain XML, the
 * encoded ciphertext, or null when encryption produces nothing.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import com.ecareme.utils.codec.Base64;
import com.ecareme.utils.crypto.AESCipher;
import com.ecareme.utils.crypto.CryptoException;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class NewregisterRequest 
{
	
	/**
	 * With the no-argument constructor the defaults below apply: language en_US, service "1",
	 * hardware data ignored, email not trusted and no encryption.
	 */
	private String userid;
	private String hashpwd;
	private String email;
	private String language = "en_US";
	private Provision provision;
	private String referralactionuri;
	private String activationcode;
	private boolean ignorehardwaredata = true;
	private String service = "1";
	/**
	 * Captured as epoch milliseconds when the object is created, not when toXml runs, so a reused
	 * request keeps its first timestamp unless setTime is called.
	 */
	private String time = String.valueOf(System.currentTimeMillis());
	private boolean istrustedemail = false;
	private boolean isAES = false;
	
	public NewregisterRequest ()
	{}
	
	public NewregisterRequest (String uid, String pwd, String language, Provision provision, 
			boolean ignorehardwaredata, boolean istrustedemail, boolean isAES)
	{
		hashpwd = pwd;
		userid = uid;
		// The user id also serves as the email address. A null language keeps the en_US default
		// instead of overwriting it.
		email = uid;
		if(language!=null){
			this.language = language;
		}
		this.provision = provision;
		this.ignorehardwaredata = ignorehardwaredata;
		this.istrustedemail = istrustedemail;
		this.isAES = isAES;
	}
	
	public String getUserid()
	{
		return userid;
	}
	public void setUserid(String value)
	{
		userid = value;
	}
	
	public String getHashpwd()
	{
		return hashpwd;
	}
	public void setHashpwd(String value)
	{
		hashpwd = value;
	}
	
	public String getEmail()
	{
		return email;
	}
	public void setEmail(String value)
	{
		email = value;
	}
	
	public String getLanguage()
	{
		return language;
	}
	public void setLanguage(String value)
	{
		language = value;
	}
	
	public Provision getProvision() {
		return provision;
	}

	public void setProvision(Provision provision) {
		this.provision = provision;
	}
	
	public String getReferralactionuri()
	{
		return referralactionuri;
	}
	public void setReferralactionuri(String value)
	{
		referralactionuri = value;
	}
	
	public String getActivationcode()
	{
		return activationcode;
	}
	public void setActivationcode(String value)
	{
		activationcode = value;
	}
	
	public boolean getIgnorehardwaredata()
	{
		return ignorehardwaredata;
	}
	public void setIgnorehardwaredata(boolean value)
	{
		ignorehardwaredata = value;
	}
	
	public String getService()
	{
		return service;
	}
	public void setService(String value)
	{
		service = value;
	}
	
	public String getTime()
	{
		return time;
	}
	public void setTime(String value)
	{
		time = value;
	}
	
	public boolean getIstrustedemail()
	{
		return istrustedemail;
	}
	public void setIstrustedemail(boolean value)
	{
		istrustedemail = value;
	}
	
	public boolean getIsAES()
	{
		return isAES;
	}
	public void setIsAES(boolean value)
	{
		isAES = value;
	}
	
	public String toXml()
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "newregister");
			// referralactionuri and activationcode are written only when set, and they come before
			// every other element.
			if (referralactionuri != null)
			{
				serializer.startTag("", "referralactionuri");
				serializer.text(referralactionuri);
				serializer.endTag("", "referralactionuri");
			}
			if (activationcode != null)
			{
				// An activation code forces ignorehardwaredata to true on the object itself, so
				// the flag stays true after this call even if it was false before.
				ignorehardwaredata = true;
				
				serializer.startTag("", "activationcode");
				serializer.text(activationcode);
				serializer.endTag("", "activationcode");
			}
			serializer.startTag("", "ignorehardwaredata");
			// Booleans are sent as "1" or "0".
			serializer.text(ignorehardwaredata?"1":"0");
			serializer.endTag("", "ignorehardwaredata");
			serializer.startTag("", "language");
			serializer.text(language);
			serializer.endTag("", "language");
			serializer.startTag("", "service");
			serializer.text(service);
			serializer.endTag("", "service");
			serializer.startTag("", "time");
			serializer.text(time);
			serializer.endTag("", "time");
			// The provision block and its seven child elements appear only when a Provision was
			// supplied; each child value is read through its getter at this point.
			if(provision!=null){
				serializer.startTag("", "provision");
					serializer.startTag("", "clienttype");
					serializer.text(provision.getClienttype());
					serializer.endTag("", "clienttype");
					serializer.startTag("", "clientversion");
					serializer.text(provision.getClientversion());
					serializer.endTag("", "clientversion");
					serializer.startTag("", "manufacturer");
					serializer.text(provision.getManufacturer());
					serializer.endTag("", "manufacturer");
					serializer.startTag("", "productname");
					serializer.text(provision.getProductname());
					serializer.endTag("", "productname");
					serializer.startTag("", "machineid");
					serializer.text(provision.getMachineid());
					serializer.endTag("", "machineid");
					serializer.startTag("", "uuid");
					serializer.text(provision.getUuid());
					serializer.endTag("", "uuid");
					serializer.startTag("", "mac");
					serializer.text(provision.getMac());
					serializer.endTag("", "mac");
				serializer.endTag("", "provision");
			}
			serializer.startTag("", "istrustedemail");
			serializer.text(istrustedemail?"1":"0");
			serializer.endTag("", "istrustedemail");
			serializer.startTag("", "hashpwd");
			// hashpwd must be non-null: a null value throws here, and the outer catch rethrows it
			// as a RuntimeException. The hash is always sent in lower case.
			serializer.text(hashpwd.toLowerCase());
			serializer.endTag("", "hashpwd");
			serializer.startTag("", "email");
			serializer.text(email);
			serializer.endTag("", "email");
			serializer.startTag("", "userid");
			// use email replace userid.
			if(userid == null || userid.trim().length() <= 0 ){
				serializer.text(email);
			}else {
				serializer.text(userid);
			}
			serializer.endTag("", "userid");
			serializer.startTag("", "isnewssubscribed");
			// isnewssubscribed is always sent as "1"; no field controls it.
			serializer.text("1");
			serializer.endTag("", "isnewssubscribed");
			serializer.endTag("", "newregister");
			serializer.endDocument();
			
			// With isAES set, the finished XML bytes are encrypted under a fixed key,
			// Base64-encoded and returned as a string. A CryptoException or a null ciphertext
			// falls through to return null, so callers must handle null in this mode.
			if(isAES){
				try{
					AESCipher aesCipher = AESCipher.getInstance("PLACEHOLDER_KEY!".getBytes());
					byte[] encryptData = aesCipher.encrypt(writer.toString().getBytes());
					if(encryptData != null){
					  byte[] decodeData = Base64.encodeToByte(encryptData);
					  String data = new String(decodeData);
					  return data;
					}				
				}catch (CryptoException e) {
					// encryption failed, null is returned below
				}
				return null;
			}else
				return writer.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
}
