/*
 * Reads a query reply into a FulltextQueryResponse of EntryInfo items. startElement creates an
 * EntryInfo on each entry tag and an Attribute on each attribute tag, setting isEntry and isAttr.
 * endElement uses those flags to send each closing tag's trimmed text to the attribute, the entry
 * or the response. A closed attribute is attached to the current entry, a closed entry is appended
 * to response.getEntries(), and status and total are only read outside an entry.
 */
package net.obmevia.aws.api.sax;

import com.ecareme.utils.codec.Base64;

import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SqlQuery extends BaseSaxHandler {

    private Attribute at;
    private EntryInfo ee;
    private FulltextQueryResponse response = new FulltextQueryResponse();

    /**
     * isEntry marks the span of an entry and isAttr the span of an attribute; together they choose
     * which object a closing tag fills.
     */
    boolean isEntry = false;
    boolean isAttr = false;

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	if (isEntry) {
	    // While isAttr is set, only the three time fields and the closing attribute tag are
	    // handled.
	    if (isAttr) {
		if (localName.equalsIgnoreCase("attribute")) {
		    ee.setAttribute(at);
		    isAttr = false;
		} else if (localName.equalsIgnoreCase("creationtime")) {
		    at.setCreationtime(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("lastaccesstime")) {
		    at.setLastaccesstime(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("lastwritetime")) {
		    at.setLastwritetime(builder.toString().trim());
		}
	    } else {
		// Entry child tags are matched case-sensitively, except size, while the start tags are
		// matched ignoring case.
		if (localName.equals("entry")) {
		    response.getEntries().add(ee);
		    isEntry = false;
		} else if (localName.equals("id")) {
		    ee.setId(builder.toString().trim());
		} else if (localName.equals("parent")) {
		    ee.setParent(builder.toString().trim());
		} else if (localName.equals("rawentryname")) {
		    ee.setRawentryname(builder.toString().trim());
		} else if (localName.equals("time")) {
		    ee.setTime(builder.toString().trim());
		} else if (localName.equals("ispublic")) {
		    // These flags are true only for exactly "1"; empty or other text gives false.
		    ee.setIspublic("1".equals(builder.toString().trim()));
		} else if (localName.equals("isorigdeleted")) {
		    ee.setIsorigdeleted("1".equals(builder.toString().trim()));
		} else if (localName.equals("isbackup")) {
		    ee.setIsBackup("1".equals(builder.toString().trim()));
		} else if (localName.equals("score")) {
		    ee.setScore(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("size")) {
		    // Long.parseLong throws NumberFormatException on empty or non-numeric size text.
		    ee.setSize(Long.parseLong(builder.toString().trim()));
		} else if (localName.equals("marks")) {
		    ee.setMarks(builder.toString().trim());
		} else if (localName.equals("kind")) {
		    String k = builder.toString().trim();
		    // "0" gives ALL and "1" gives FOLDER. Anything else, including an empty value, falls
		    // through to FILE, so "2" becomes FILE.
		    if("0".equals(k)){
		    	ee.setKind(EntryInfo.KIND.ALL);
		    }else if("1".equals(k)){
		    	ee.setKind(EntryInfo.KIND.FOLDER);
		    }else{
		    	ee.setKind(EntryInfo.KIND.FILE);
		    }
		} else if(localName.equals("isgroupaware")){
		    if(builder.toString().trim().equals("1")){
			ee.setGroupAware(true);
		    }else{
			ee.setGroupAware(false);
		    }
		}
	    }
	} else {
	    if (localName.equals("status")) {
		response.setStatus(Integer.parseInt(builder.toString().trim()));
	    } else if (localName.equals("total")) {
		// total is parsed like status, and empty or non-numeric text makes Integer.parseInt throw.
		response.setTotal(Integer.parseInt(builder.toString().trim()));
	    }
	}
	// Emptying builder after every end tag means the next value starts from an empty buffer.
	builder.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if (localName.equalsIgnoreCase("entry")) {
	    ee = new EntryInfo();
	    isEntry = true;
	}
	if (localName.equalsIgnoreCase("attribute")) {
	    at = new Attribute();
	    isAttr = true;
	}
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }

    /**
     * Decodes Base64 into UTF-8 text, or returns an empty string if the charset is refused.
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
