/*
 * Carries a set of numeric and string settings as a response object and renders them as a UTF-8
 * pixwe_ai XML document. The child elements follow the field order ss, bt, st, pw, in, sty, or,
 * mfi, su. Setters fill the fields before toXml reads them, and the fields start at 0, 0, 0, null,
 * 3, 0, 0, -999 and an empty string.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class AlbumInfoResponse extends ApiResponse {

    /**
     * Returns 0 whatever status was stored through the inherited setStatus, so callers reading
     * status from this type never see that value.
     */
    @Override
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
	
	/**
	 * Starts at -999, and toXml writes that number into the mfi element unless setMfi replaces it
	 * first.
	 */
	private long mfi = -999;
	
	private String su = "";


    public int getSs() {
		return ss;
	}

	public void setSs(int ss) {
		this.ss = ss;
	}

	public int getBt() {
		return bt;
	}

	public void setBt(int bt) {
		this.bt = bt;
	}

	public long getSt() {
		return st;
	}

	public void setSt(long st) {
		this.st = st;
	}

	public String getPw() {
		return pw;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}

	public int getIn() {
		return in;
	}

	public void setIn(int in) {
		this.in = in;
	}

	public int getSty() {
		return sty;
	}
	
	public void setSty(int sty) {
		this.sty = sty;
	}
	
	public int getOr() {
		return or;
	}

	public void setOr(int or) {
		this.or = or;
	}
	
	public long getMfi() {
		return mfi;
	}

	public void setMfi(long mfi) {
		this.mfi = mfi;
	}
	
	public String getSu() {
		return su;
	}

	public void setSu(String su) {
		this.su = su;
	}

	/**
	 * Each startTag is closed by a matching endTag before the next sibling opens. Any exception
	 * from the serializer is rethrown unchecked as a RuntimeException, so callers get no partial
	 * string.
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
			
			// A null pw still yields a pw element, but an empty one rather than an absent one.
			serializer.startTag("","pw");
			if (this.pw != null) {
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
			
			serializer.startTag("","mfi");
			serializer.text(String.valueOf(this.mfi));
			serializer.endTag("","mfi");
			
			// String.valueOf turns a null su into the text null instead of throwing.
			serializer.startTag("","su");
			serializer.text(String.valueOf(this.su));
			serializer.endTag("","su");
				
			serializer.endTag("","pixwe_ai");
		
			serializer.endDocument();

	    } catch (Exception ex) {
	        throw new RuntimeException(ex);
	    }
	    
	    String xml = writer.toString();
	    
	    return xml;
	}
}
