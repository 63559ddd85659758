package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the values written into a pixwe_ai XML document; fields and defaults match
 * AlbumInfoResponse.
 */
public class AlbumInfo{

    /**
     * Always returns 0; no field backs this value.
     */
    public int getStatus() {
        return 0;
    }

    private int ss = 0;

    private int bt = 0;

    private long st = 0;

    private String pw = null;

    private int in = 3;

    private int sty = 0;

    private int or = 0;

    private long mfi = -999;

    private String su = "";


    /**
     * get ss value
     * @return
     */
    public int getSs() {
        return ss;
    }

    /**
     * set ss value
     * @param ss
     */
    public void setSs(int ss) {
        this.ss = ss;
    }

    /**
     * get bt value
     * @return
     */
    public int getBt() {
        return bt;
    }

    /**
     * set bt value
     * @param bt
     */
    public void setBt(int bt) {
        this.bt = bt;
    }

    /**
     * get st value
     * @return
     */
    public long getSt() {
        return st;
    }

    /**
     * set st value
     * @param st
     */
    public void setSt(long st) {
        this.st = st;
    }

    /**
     * get pw value
     * @return
     */
    public String getPw() {
        return pw;
    }

    /**
     * set pw value
     * @param pw
     */
    public void setPw(String pw) {
        this.pw = pw;
    }

    /**
     * get in value
     * @return
     */
    public int getIn() {
        return in;
    }

    /**
     * set in value
     * @param in
     */
    public void setIn(int in) {
        this.in = in;
    }

    /**
     * get sty value
     * @return
     */
    public int getSty() {
        return sty;
    }

    /**
     * get mfi value
     * @return
     */
    public long getMfi() {
        return mfi;
    }

    /**
     * set mfi value
     * @param mfi
     */
    public void setMfi(long mfi) {
        this.mfi = mfi;
    }

    /**
     * get or value
     * @return
     */
    public int getOr() {
        return or;
    }

    /**
     * set or value
     * @param or
     */
    public void setOr(int or) {
        this.or = or;
    }

    /**
     * get su value
     * @return
     */
    public String getSu() {
        return su;
    }

    /**
     * set su value
     * @param su
     */
    public void setSu(String su) {
        this.su = su;
    }

    /**
     * set sty value
     * @param sty
     */
    public void setSty(int sty) {
        this.sty = sty;
    }

    /**
     * build pixwe_ai xml data
     * @return
     */
    public String toXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);

            //Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument("UTF-8", true);

            serializer.startTag("","pixwe_ai");

            serializer.startTag("","ss");
            serializer.text(String.valueOf(this.ss));
            serializer.endTag("","ss");

            serializer.startTag("","bt");
            serializer.text(String.valueOf(this.bt));
            serializer.endTag("","bt");

            serializer.startTag("","st");
            serializer.text(String.valueOf(this.st));
            serializer.endTag("","st");

            serializer.startTag("","pw");
            if(this.pw != null) {
                serializer.text(this.pw);
            }
            serializer.endTag("","pw");

            serializer.startTag("","in");
            serializer.text(String.valueOf(this.in));
            serializer.endTag("","in");

            serializer.startTag("","sty");
            serializer.text(String.valueOf(this.sty));
            serializer.endTag("","sty");

            serializer.startTag("","or");
            serializer.text(String.valueOf(this.or));
            serializer.endTag("","or");

            // mfi is written only when positive, so the default -999 leaves the element out;
            // AlbumInfoResponse always writes it.
            if(this.mfi > 0) {
                serializer.startTag("","mfi");
                serializer.text(String.valueOf(this.mfi));
                serializer.endTag("","mfi");
            }
            serializer.startTag("","su");
            // String.valueOf turns a null su into the literal text "null".
            serializer.text(String.valueOf(this.su));
            serializer.endTag("","su");

            serializer.endTag("","pixwe_ai");

            serializer.endDocument();
        } catch (Exception ex) {
            // Wraps IOException and serializer errors so callers need no throws clause.
            throw new RuntimeException(ex);
        }

        // Read only after endDocument, which closes open tags and flushes buffered output into the
        // writer.
        String xml = writer.toString();

        return xml;
    }
}
