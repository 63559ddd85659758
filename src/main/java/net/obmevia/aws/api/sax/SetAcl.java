/*
 * Collects a set-ACL reply into a SetAclResponse. Each acl start tag creates a new Acl and sets
 * isAcl. While that flag is set, only shareforuserid, privilege and the closing acl tag are
 * handled, and the closing tag appends the Acl to the response's list. Outside an acl, closing
 * tags set the scalar response fields, and each invaliduserid is added to a running list.
 */
package net.obmevia.aws.api.sax;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAclResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SetAcl extends BaseSaxHandler {

    /**
     * Holds every invaliduserid value seen so far; it is created on the first one and handed to
     * the response again after each addition.
     */
    ArrayList<String> invaliduserid;
    Acl nowAcl;
    SetAclResponse response = new SetAclResponse();
    
    /**
     * True between an acl's start and end tags; any response-level tag inside an acl is ignored.
     */
    boolean isAcl = false;
    
    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	if(isAcl){
	    if(localName.equalsIgnoreCase("shareforuserid")){
		nowAcl.shareForUserid = builder.toString().trim();
	    }else if (localName.equalsIgnoreCase("privilege")) {
		nowAcl.privilege = builder.toString().trim();
	    } else if(localName.equalsIgnoreCase("acl")){
		isAcl = false;
		ArrayList<Acl> acls = response.getAcls();
		// The response's list starts null, so the first closed acl creates it. For example, two
		// acl blocks give a list of two, in document order.
		if(acls == null){
		    acls = new ArrayList<Acl>();
		}
		acls.add(nowAcl);
		response.setAcls(acls);
	    }
	}else if(localName.equalsIgnoreCase("status")){
	    // Integer.parseInt throws NumberFormatException if status is empty or not a number.
	    response.setStatus(Integer.parseInt(builder.toString().trim()));
	}else if(localName.equalsIgnoreCase("scrip")){
	    response.setScrip(builder.toString().trim());
	}else if(localName.equalsIgnoreCase("sharecode")){
	    response.setShareCode(builder.toString().trim());
	}else if(localName.equalsIgnoreCase("ispasswordneeded")){
	    response.setIsPassWordNeeded(builder.toString().trim());
	}else if(localName.equalsIgnoreCase("isgroupaware")){
	    response.setIsGroupaAware(builder.toString().trim());
	}else if(localName.equalsIgnoreCase("nonmemberprivilege")){
	    response.setNonMemberPrivilege(builder.toString().trim());
	}else if(localName.equalsIgnoreCase("expiredtime")){
	    response.setExpiredTime(builder.toString().trim());
	}else if(localName.equalsIgnoreCase("folderquota")){
	    response.setFolderQuota(builder.toString().trim());
	}else if(localName.equalsIgnoreCase("invaliduserid")){
	    if(invaliduserid == null){
		invaliduserid = new ArrayList<String>();
	    }
	    invaliduserid.add(builder.toString().trim());
	    response.setInvalidUserId(invaliduserid);
	}
        // Cleared after each end tag so values do not run together.
        builder.setLength(0);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if(localName.equalsIgnoreCase("acl")){
	    isAcl = true;
	    nowAcl = new Acl();
	}
    }
    
   @Override
    public ApiResponse getResponse() {
	return response;
    }
}
