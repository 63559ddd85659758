package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderBrowseResponse;
import net.obmevia.aws.api.entity.ParentFolder;
import net.obmevia.aws.api.entity.SelfFolder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for a folder browse: one FileInfo per file element, the self and parent folder, and
 * the paging fields. Sub-folder elements are skipped.
 */
public class BrowseFolder extends BaseSaxHandler {

    private FolderBrowseResponse response = new FolderBrowseResponse();
    private FileInfo fi;
    private SelfFolder sf;
    private ParentFolder pf;
    private Attribute at;

    boolean isFile = false;
    boolean isFolder = false;
    boolean isAttr = false;

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	super.endElement(uri, localName, qName);
	String v = builder.toString().trim();
	if (isAttr) {
	    if (localName.equalsIgnoreCase("attribute")) {
		isAttr = false;
		if (isFile)
		    fi.setAttribute(at);
	    } else {
		setAttributeTime(at, localName, v);
	    }
	} else if (isFolder) {
	    if (localName.equalsIgnoreCase("folder"))
		isFolder = false;
	} else if (isFile) {
	    if (localName.equalsIgnoreCase("file")) {
		response.getFileList().add(fi);
		isFile = false;
	    } else if (localName.equalsIgnoreCase("id")) {
		fi.setId(v);
	    } else if (localName.equalsIgnoreCase("status")) {
		fi.setStatus(Integer.parseInt(v));
	    } else if (localName.equalsIgnoreCase("display")) {
		fi.setDisplay(v);
	    } else if (localName.equalsIgnoreCase("isencrypted")) {
		fi.setIsencrypted("1".equals(v));
	    } else if (localName.equalsIgnoreCase("size")) {
		fi.setSize(Long.parseLong(v));
	    } else if (localName.equalsIgnoreCase("isowner")) {
		fi.setIsowner("1".equals(v));
	    } else if (localName.equalsIgnoreCase("isbackup")) {
		fi.setIsbackup("1".equals(v));
	    } else if (localName.equalsIgnoreCase("isorigdeleted")) {
		fi.setIsorigdeleted("1".equals(v));
	    } else if (localName.equalsIgnoreCase("isinfected")) {
		fi.setIsinfected("1".equals(v));
	    } else if (localName.equalsIgnoreCase("ispublic")) {
		fi.setIspublic("1".equals(v));
	    } else if (localName.equalsIgnoreCase("headversion")) {
		fi.setHeadversion(Integer.parseInt(v));
	    } else if (localName.equalsIgnoreCase("createdtime")) {
		fi.setCreatedtime(v);
	    } else if (localName.equalsIgnoreCase("lastmodifiedtime")) {
		fi.setLastmodifiedtime(v);
	    } else if (localName.equalsIgnoreCase("isgroupaware")) {
		fi.setIsgroupaware(Integer.parseInt(v));
	    } else if (localName.equalsIgnoreCase("markid")) {
		fi.setMarkid(v);
	    }
	} else if (sf != null) {
	    if (localName.equalsIgnoreCase("selffolder")) {
		response.setSelfFolder(sf);
		sf = null;
	    } else if (localName.equalsIgnoreCase("systemrootid")) {
		sf.setSystemrootid(v);
	    } else if (localName.equalsIgnoreCase("display")) {
		sf.setDisplay(v);
	    } else if (localName.equalsIgnoreCase("treesize")) {
		sf.setTreeSize(Long.parseLong(v));
	    } else if (localName.equalsIgnoreCase("isbackup")) {
		sf.setIsbackup("1".equals(v));
	    } else if (localName.equalsIgnoreCase("ispublic")) {
		sf.setIspublic("1".equals(v));
	    } else if (localName.equalsIgnoreCase("createdtime")) {
		sf.setCreatedtime(v);
	    }
	} else if (pf != null) {
	    if (localName.equalsIgnoreCase("parentfolder")) {
		response.setParentFolder(pf);
		pf = null;
	    } else if (localName.equalsIgnoreCase("id")) {
		pf.setId(v);
	    } else if (localName.equalsIgnoreCase("name")) {
		pf.setName(v);
	    }
	} else if (localName.equalsIgnoreCase("status")) {
	    response.setStatus(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("scrip")) {
	    response.setScrip(v);
	} else if (localName.equalsIgnoreCase("pageno")) {
	    response.setPageno(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("pagesize")) {
	    response.setPagesize(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("totalcount")) {
	    response.setTotalcount(Integer.parseInt(v));
	} else if (localName.equalsIgnoreCase("hasnextpage")) {
	    response.setHasnextpage("1".equals(v));
	}
	builder.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	if (isFolder)
	    return;
	if (localName.equalsIgnoreCase("file")) {
	    fi = new FileInfo();
	    isFile = true;
	} else if (localName.equalsIgnoreCase("folder")) {
	    isFolder = true;
	} else if (localName.equalsIgnoreCase("selffolder")) {
	    sf = new SelfFolder();
	} else if (localName.equalsIgnoreCase("parentfolder")) {
	    pf = new ParentFolder();
	} else if (localName.equalsIgnoreCase("attribute")) {
	    at = new Attribute();
	    isAttr = true;
	}
	builder.setLength(0);
    }

    @Override
    public ApiResponse getResponse() {
	return response;
    }
}
