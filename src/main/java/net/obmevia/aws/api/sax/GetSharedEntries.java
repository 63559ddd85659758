/*
 * Builds a GetSharedEntriesResponse from a shared-entries XML reply as SAX events arrive.
 * startElement opens a new SharedEntry on each entry tag and a new Attribute on each attribute
 * tag, and raises a flag for each. endElement uses those two flags to decide whether the closing
 * tag's trimmed text goes to the attribute, the entry or the response. A closed attribute is
 * attached to the current entry, and a closed entry is appended to the response list.
 */
package net.obmevia.aws.api.sax;

import com.ecareme.utils.codec.Base64;

import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.SharedEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSharedEntries extends BaseSaxHandler{
    
    /**
     * Attribute being filled; it is replaced on each attribute start tag and attached to se when
     * that tag closes.
     */
    Attribute at;
    SharedEntry se;
    private GetSharedEntriesResponse response = new GetSharedEntriesResponse();

    /**
     * isSharedEntry is true between an entry's start and end tags, and isAttr between an
     * attribute's, so endElement knows which object a field belongs to.
     */
    boolean isSharedEntry = false;
    boolean isAttr = false;

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	if(isSharedEntry){
	    // Inside an attribute, only the three time fields and the closing tag are handled; any
	    // other tag is ignored here.
	    if(isAttr){
		if(localName.equalsIgnoreCase("attribute")){
		    se.setAttribute(at);
		    isAttr = false;
		}else if(localName.equalsIgnoreCase("creationtime")){
		    at.setCreationtime(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("lastaccesstime")){
		    at.setLastaccesstime(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("lastwritetime")){
		    at.setLastwritetime(builder.toString().trim());
		}
	    }else{
		if(localName.equalsIgnoreCase("entry")){
		    response.getSharedEntryList().add(se);
		    isSharedEntry = false;
		}else if(localName.equalsIgnoreCase("id")){
		    se.setId(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("parent")){
		    se.setParent(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("rawentryname")){
		    se.setRawentryname(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("isfolder")){
		    // The boolean fields are true only for the text "1"; "0", "true" or an empty value all
		    // give false.
		    se.setIsFolder("1".equalsIgnoreCase(builder.toString().trim()));
		}else if(localName.equalsIgnoreCase("isbackup")){
		    se.setIsBackup("1".equalsIgnoreCase(builder.toString().trim()));
		}else if(localName.equalsIgnoreCase("sharingavailabletime")){
		    se.setSharingavailabletime(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("createdtime")){
		    se.setCreatedtime(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("lastchangetime")){
		    // Long.valueOf throws NumberFormatException on empty or non-numeric text, which ends
		    // the parse; size below behaves the same.
		    se.setLastchangetime(Long.valueOf(builder.toString().trim()));
		}else if(localName.equalsIgnoreCase("isorigdeleted")){
		    se.setIsorigdeleted("1".equalsIgnoreCase(builder.toString().trim()));
		}else if(localName.equalsIgnoreCase("marks")){
		    se.setMarks(builder.toString().trim());
		}else if(localName.equalsIgnoreCase("isinfected")){
		    se.setIsinfected("1".equalsIgnoreCase(builder.toString().trim()));
		}else if(localName.equalsIgnoreCase("size")){
		    se.setSize(Long.valueOf(builder.toString().trim()));
		}else if(localName.equalsIgnoreCase("ispublic")){
		    se.setIspublic("1".equalsIgnoreCase(builder.toString().trim()));
		}
	    }
	}else{
            // Response-level tags are only read outside an entry, and they are matched
            // case-sensitively, unlike the entry tags.
            if(localName.equals("status")){
                response.setStatus(Integer.parseInt(builder.toString().trim()));
            }else if(localName.equals("logmessage")){
                response.setLogmessage(builder.toString().trim());
            }else if(localName.equals("lastentrybound")){
                response.setLastentrybound(builder.toString().trim());
            }
	}
	// Clearing builder after every end tag means the next value read starts from an empty buffer.
	builder.setLength(0);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if(localName.equalsIgnoreCase("entry")){
	    isSharedEntry = true;
	    se = new SharedEntry();
	}
	if(localName.equalsIgnoreCase("attribute")){
	    isAttr = true;
	    at = new Attribute();
	}
    }
 
    @Override
    public ApiResponse getResponse() {
	return response;
    }
    
    /**
     * Decodes Base64 and reads the bytes as UTF-8, or prints the trace and returns an empty string
     * if the charset is refused.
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
