/*
 * Collects sign-up fields and turns them into a query-string fragment that carries an XML register
 * document. toXml writes userid, hashpwd, email, a fixed isnewssubscribed value and language, then
 * URL-encodes the whole document after a ?xml= prefix. Fields are set through the constructor or
 * the setters before toXml is called.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlSerializer;

public class RegisterRequest {

	public RegisterRequest() {
	}

	public RegisterRequest(String uid, String pwd, String email, String language) {
		_userid = uid;
		_hashpwd = pwd;
		_email = email;
		// A null language keeps the en_US default rather than overwriting it; setLanguage has no
		// such guard.
		if (language != null) {
			_language = language;
		}
	}

	private String _userid;
	private String _hashpwd;
	private String _email;
	private String _language = "en_US";

	public String getUserid() {
		return _userid;
	}

	public void setUserid(String value) {
		_userid = value;
	}

	public String getHashpwd() {
		return _hashpwd;
	}

	public void setHashpwd(String value) {
		_hashpwd = value;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String value) {
		_email = value;
	}

	public String getLanguage() {
		return _language;
	}

	public void setLanguage(String value) {
		_language = value;
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startDocument("UTF-8", true);  
            serializer.startTag("", "register");
            
            serializer.startTag("", "userid");
            serializer.text(_userid);
            serializer.endTag("", "userid");
            
            serializer.startTag("", "hashpwd");
            // The hash is lowercased only on output, and the stored _hashpwd keeps its case, e.g.
            // "AB12" is sent as "ab12".
            serializer.text(_hashpwd.toLowerCase());
            serializer.endTag("", "hashpwd");
            
            serializer.startTag("", "email");
            serializer.text(_email);
            serializer.endTag("", "email");
            
            serializer.startTag("", "isnewssubscribed");
            // Always 1; no field controls it.
            serializer.text("1");
            serializer.endTag("", "isnewssubscribed");
            
            serializer.startTag("", "language");
            serializer.text(_language);
            serializer.endTag("", "language");
            
            
            serializer.endTag("", "register");
            serializer.endDocument();  
  
            // Form encoding turns markup into escapes, e.g. '<' becomes %3C and a space becomes
            // '+', so the result can be appended to a URL as it is.
            return "?xml=" + URLEncoder.encode(writer.toString());  
        } catch (Exception e) {  
            throw new RuntimeException(e);  
        } 
	}
	
}
