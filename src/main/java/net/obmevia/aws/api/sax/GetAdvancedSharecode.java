package net.obmevia.aws.api.sax;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

/**
 * SAX handler for a share code reply; shareforuserid may repeat.
 */
public class GetAdvancedSharecode extends StatusReply<GetAdvancedSharecodeResponse> {

    public GetAdvancedSharecode() {
	super(new GetAdvancedSharecodeResponse());
    }

    @Override
    protected void element(String localName, String v) {
	if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	} else if (localName.equalsIgnoreCase("sharecode")) {
	    response.setSharecode(v);
	} else if (localName.equalsIgnoreCase("ispasswordneeded")) {
	    response.setIspasswordneeded(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("isgroupaware")) {
	    response.setIsgroupaware(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("shareforuserid")) {
	    if (response.getShareforuserid() == null)
		response.setShareforuserid(new ArrayList<String>());
	    response.getShareforuserid().add(v);
	} else if (localName.equalsIgnoreCase("expiredtime")) {
	    response.setExpiredtime(v);
	} else if (localName.equalsIgnoreCase("folderquota")) {
	    response.setFolderquota(Long.parseLong(v));
	}
    }
}
