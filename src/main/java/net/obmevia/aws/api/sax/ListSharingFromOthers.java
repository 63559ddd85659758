/*
 * Parses a sharing-from-others listing into a ListSharingFromOthersResponse. Each entry start tag
 * creates a fresh Entry and sets isEntry. Closing child tags copy their trimmed text into that
 * Entry, and the closing entry tag appends it to the response list. status and logmessage are only
 * taken outside an entry, and unlike the ACL listing no privilege is read.
 */
package net.obmevia.aws.api.sax;

import com.ecareme.utils.codec.Base64;

import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListSharingFromOthersResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ListSharingFromOthers extends BaseSaxHandler{
    Entry ei;
    private ListSharingFromOthersResponse response = new ListSharingFromOthersResponse();

    /**
     * Set from an entry's start tag to its end tag; it routes each closing tag to the Entry or to
     * the response.
     */
    boolean isEntry = false;
    

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	if(isEntry){
	    if(localName.equalsIgnoreCase("entry")){
		response.getEntryList().add(ei);
		isEntry = false;
	    }else if(localName.equalsIgnoreCase("userid")){
		ei.setUserid(builder.toString().trim());
	    }else if(localName.equalsIgnoreCase("entryid")){
		ei.setEntryid(builder.toString().trim());
	    }else if(localName.equalsIgnoreCase("isfolder")){
		// Non-numeric or empty isfolder text makes Integer.valueOf throw.
		ei.setIsfolder(Integer.valueOf(builder.toString().trim()));
	    }else if(localName.equalsIgnoreCase("rawentryname")){
		ei.setRawentryname(builder.toString().trim());
	    }else if(localName.equalsIgnoreCase("ispasswordaccess")){
		// "1" means password access; anything else is stored as false.
		if(builder.toString().trim().equals("1")){
		    ei.setPasswordAccess(true);
		}else{
		    ei.setPasswordAccess(false);
		}
	    }
	}else{
	    if(localName.equalsIgnoreCase("status")){
		response.setStatus(Integer.parseInt(builder.toString().trim()));
	    }else if(localName.equalsIgnoreCase("logmessage")){
		response.setLogmessage(builder.toString().trim());
	    }
	}
	// Reset so each element's value starts from an empty buffer.
	builder.setLength(0);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if(localName.equalsIgnoreCase("entry")){
	    ei = new Entry();
	    isEntry = true;
	}
    }
 
    @Override
    public ApiResponse getResponse() {
	return response;
    }
    
    /**
     * Returns the UTF-8 text of the Base64 input, or an empty string if the charset is refused.
     */
    private String b64decode(String b64) {
	String tmp = "";
	try {
	    tmp = new String(Base64.decodeFast(b64), "UTF8");
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
	return tmp;
    }
}
