/*
 * Holds a now-playing snapshot and renders it as an XML document rooted at np. Callers fill the
 * fields through the short-named setters, then call toXml, which writes each field as a child
 * element and returns the text. getStatus is overridden to return 0 whatever the playback fields
 * hold. Only setPft applies any logic when a value is written: it replaces non-positive values
 * with the current time.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class NowPlayInfoResponse extends ApiResponse {

	/**
	 * Overrides the ApiResponse status with a constant 0; the playback state is kept separately in
	 * the state field, which getS reads.
	 */
	@Override
	public int getStatus() {
		return 0;
	}
	
	private String url;
	
	/**
	 * state, repeat and playType start at 0 and are written by toXml as decimal integers.
	 */
	private int state = 0;
	private int repeat = 0;
	private int playType = 0;
	private boolean isFavorite = false;
	private long position;
	private long itemId;
	private String name;
	private long duration;
	/**
	 * Stays 0 until setPft is called, and toXml emits whatever is held, so a snapshot that was
	 * never stamped writes 0 in pft.
	 */
	private long playFromTime = 0;
	
	
	public String getU() {
		return url;
	}
	public void setU(String value) {
		this.url = value;
	}
	public int getS() {
		return state;
	}
	public void setS(int value) {
		this.state = value;
	}
	public int getR() {
		return repeat;
	}
	public void setR(int value) {
		this.repeat = value;
	}
	public int getPt() {
		return playType;
	}
	public void setPt(int value) {
		this.playType = value;
	}
	public boolean getIf() {
		return isFavorite;
	}
	public void setIf(boolean value) {
		this.isFavorite = value;
	}
	public long getP() {
		return position;
	}
	public void setP(long value) {
		this.position = value;
	}
	public long getI() {
		return itemId;
	}
	public void setI(long value) {
		this.itemId = value;
	}
	public String getN() {
		return name;
	}
	public void setN(String value) {
		this.name = value;
	}
	public long getD() {
		return duration;
	}
	public void setD(long value) {
		this.duration = value;
	}
	
	public long getPft() {
		return playFromTime;
	}
	
	/**
	 * Positive values are kept as given; zero or negative means now, e.g. setPft(0) or setPft(-1)
	 * stores new Date().getTime(), the current epoch milliseconds.
	 */
	public void setPft(long value) {
		if (value > 0) {
			playFromTime = value;
		} else {
			playFromTime = new Date().getTime();
		}
	}
	
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            // The true argument makes the XML declaration carry standalone="yes".
            serializer.startDocument("UTF-8", true);  
            // Children are written in the fixed order if, p, i, n, d, u, s, r, pt, pft.
            serializer.startTag("", "np");
            
            serializer.startTag("", "if");
            serializer.text(String.valueOf(isFavorite));
            serializer.endTag("", "if");
            
            serializer.startTag("", "p");
            serializer.text(String.valueOf(position));
            serializer.endTag("", "p");
            
            serializer.startTag("", "i");
            serializer.text(String.valueOf(itemId));
            serializer.endTag("", "i");
            
            serializer.startTag("", "n");
            // A null name still yields an empty n element, so the set of elements does not change
            // with the data; u below is handled the same way.
            if (name != null) {
                serializer.text(name);
            }
            serializer.endTag("", "n");
            
            serializer.startTag("", "d");
            serializer.text(String.valueOf(duration));
            serializer.endTag("", "d");
            
            serializer.startTag("", "u");
            if (url != null) {
                serializer.text(url);
            }
            serializer.endTag("", "u");
            
            serializer.startTag("", "s");
            serializer.text(String.valueOf(state));
            serializer.endTag("", "s");
            
            serializer.startTag("", "r");
            serializer.text(String.valueOf(repeat));
            serializer.endTag("", "r");
            
            serializer.startTag("", "pt");
            serializer.text(String.valueOf(playType));
            serializer.endTag("", "pt");
            
            serializer.startTag("", "pft");
            serializer.text(String.valueOf(playFromTime));
            serializer.endTag("", "pft");
            
            serializer.endTag("", "np");
            serializer.endDocument();  
  
            return writer.toString();  
        } catch (Exception e) {  
            // Serializer failures, including IOException, surface as an unchecked RuntimeException
            // that wraps the cause.
            throw new RuntimeException(e);  
        } 
	}
}
