/*
 * Assembles the XML body of a token request under an aaa root element. userid, password and time
 * are always written; token and progkey only when non-null; auxpassword, symmetrypwd and brand
 * only when they hold a non-blank value. The symmetrypwd is not sent as given but passed through
 * DESedeEncoder with the static ApiCookies.progKey as key, read when toXml runs, so whatever that
 * holds at call time is what gets used.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import net.obmevia.utility.DESedeEncoder;

import org.xmlpull.v1.XmlSerializer;

public class RequestTokenRequest {

    public RequestTokenRequest() {
    }

    public RequestTokenRequest(String uid, String pwd) {
        _userid   = uid;
        _password = pwd;
    }

    /**
     * The third constructor adds the auxpassword; the two-argument form leaves it null, which
     * leaves the element out.
     */
    public RequestTokenRequest(String uid, String pwd, String auxpassword) {
        _userid   = uid;
        _password = pwd;
        this.auxpassword = auxpassword;
    }

    private String auxpassword;

    public String getAuxpassword() {
        return auxpassword;
    }

    public void setAuxpassword(String auxpassword) {
        this.auxpassword = auxpassword;
    }

    private String _userid;

    public String getUserid() {
        return _userid;
    }

    public void setUserid(String value) {
        _userid = value;
    }

    private String _password;

    public String getPassword() {
        return _password;
    }

    public void setPassword(String value) {
        _password = value;
    }

    private String _token    = null;

    public String getToken() {
        return _token;
    }

    public void setToken(String value) {
        _token = value;
    }

    /**
     * Captured when the object is created, as epoch milliseconds in decimal, not when toXml runs;
     * setTime overrides it.
     */
    private String _time     = String.valueOf(System.currentTimeMillis());

    public String getTime() {
        return _time;
    }

    public void setTime(String value) {
        _time = value;
    }

    /**
     * This per-request value is written as plain text and is distinct from the static
     * ApiCookies.progKey used as the encryption key.
     */
    private String _progkey = null;

    public String getProgkey() {
        return _progkey;
    }

    public void setProgkey(String value) {
        _progkey = value;
    }

    private String _symmetrypwd = null;

    public String getSymmetrypwd() {
        return _symmetrypwd;
    }

    public void setSymmetrypwd(String value) {
        _symmetrypwd = value;
    }

    private String brand = null;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "aaa");

            serializer.startTag("", "userid");
            serializer.text(_userid);
            serializer.endTag("", "userid");

            serializer.startTag("", "password");
            serializer.text(_password);
            serializer.endTag("", "password");

            if (null != _token) {
                serializer.startTag("", "token");
                serializer.text(_token);
                serializer.endTag("", "token");
            }

            serializer.startTag("", "time");
            serializer.text(_time);
            serializer.endTag("", "time");

            if (null != _progkey) {
                serializer.startTag("", "progkey");
                serializer.text(_progkey);
                serializer.endTag("", "progkey");
            }

            // trim() only decides whether the element is written; the untrimmed value is sent,
            // e.g. "  " is skipped but " x " is written with its spaces.
            if (null != auxpassword && auxpassword.trim().length() > 0) {
                serializer.startTag("", "auxpassword");
                serializer.text(auxpassword);
                serializer.endTag("", "auxpassword");
            }

            if (null != _symmetrypwd && _symmetrypwd.trim().length() > 0) {
                serializer.startTag("", "symmetrypwd");
                // Only the encrypted form reaches the XML; the plain _symmetrypwd stays in the
                // field unchanged.
                String content = DESedeEncoder.encryptThreeDESECB(_symmetrypwd, ApiCookies.progKey);
                serializer.text(content);
                serializer.endTag("", "symmetrypwd");
            }

            if (null != brand && brand.trim().length() > 0) {
                serializer.startTag("", "brand");
                serializer.text(brand);
                serializer.endTag("", "brand");
            }


            serializer.endTag("", "aaa");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // Serializer or encryption failures are rethrown unchecked, with the original
            // exception as the cause.
            throw new RuntimeException(e);
        }
    }

}
