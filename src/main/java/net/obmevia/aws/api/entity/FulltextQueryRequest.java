/*
 * Builds the XML body of a full-text query from fields that the constructor and setters fill and
 * toXml reads. toXml writes a query root with userid, keyword, pagesize, offset and kind, and adds
 * markid, ext and an orderby/descending pair only when their conditions hold. The keyword first
 * passes through splitCJKKeyword, which puts spaces around CJK and kana characters, and is then
 * wrapped in asterisks. The Kind enum supplies the numeric codes written in the kind element;
 * token is stored for callers but is never written into the XML.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FulltextQueryRequest {

	private String token = null;
	private String userid = null;
	
	private String keyword = null;
	private String markid = null;
	
	private int pagesize = 10;
	private int offset = 0;
	
	private Kind kind = Kind.ALL;
	
	private String ext = null;
	
	/**
	 * The single constructor sets every other field, so only these two ordering flags keep their
	 * defaults after construction; orderby stays out of the XML unless setOrderByTime(true) is
	 * called.
	 */
	private boolean orderByTime = false;
	private boolean orderDescending = true;
	
	/***************************************************************************
	 * parameters description
	 * 
	 * @param
	 * 
	 *            token String
	 * 
	 * @param
	 * 
	 *            keyword "string" keyword string for search
	 * 
	 ***************************************************************************/
	public FulltextQueryRequest(String userid, String token,
			String keyword, String markid, int pagesize, int offset, Kind kind,
			String ext) {

		this.userid = userid;
		this.token = token;
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getMarkid() {
		return markid;
	}

	public void setMarkid(String markid) {
		this.markid = markid;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Kind getKind() {
		return kind;
	}

	public void setKind(Kind kind) {
		this.kind = kind;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public boolean isOrderByTime() {
		return orderByTime;
	}

	public void setOrderByTime(boolean orderByTime) {
		this.orderByTime = orderByTime;
	}

	public boolean isOrderDescending() {
		return orderDescending;
	}

	public void setOrderDescending(boolean orderDescending) {
		this.orderDescending = orderDescending;
	}

	/**
	 * Elements come out in a fixed order under the query root, and any exception thrown while
	 * serializing is rethrown unchecked as RuntimeException, so callers get either a whole
	 * document or an exception.
	 */
	public String toXml() {

		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			// The second argument makes the XML declaration carry standalone="yes" alongside the
			// UTF-8 encoding.
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "query");
			
			// userid
			serializer.startTag("", "userid");
			serializer.text(this.userid);
			serializer.endTag("", "userid");
			
			// keyword
			serializer.startTag("", "keyword");
			// Null and empty keywords both end up as "**": null takes the else branch, and
			// splitCJKKeyword("") returns "", giving "*" + "" + "*". A keyword "ab中文c" is sent as
			// "*ab 中 文 c*".
			if (keyword != null)
				serializer.text("*" + splitCJKKeyword(keyword) + "*");
			else
				serializer.text("**");
			serializer.endTag("", "keyword");

			// markid
			if (markid != null && markid.length() > 0) {

				serializer.startTag("", "markid");
				serializer.text(markid);
				serializer.endTag("", "markid");
			}

			// pagesize
			serializer.startTag("", "pagesize");
			serializer.text(String.valueOf(pagesize));
			serializer.endTag("", "pagesize");

			// offset
			serializer.startTag("", "offset");
			serializer.text(String.valueOf(offset));
			serializer.endTag("", "offset");
			
			// kind
			serializer.startTag("", "kind");
			// These codes match Kind.getInt: ALL 0, FOLDER 1, FILE 2. A null kind throws
			// NullPointerException at the switch, which the catch below rethrows as
			// RuntimeException.
			switch(kind) {
			case ALL:
				serializer.text("0");
				break;
			case FOLDER:
				serializer.text("1");
				break;
			case FILE:
				serializer.text("2");
				break;
			}
			serializer.endTag("", "kind");

			// ext
			if (ext != null && ext.length() > 0) {

				serializer.startTag("", "ext");
				serializer.text(ext);
				serializer.endTag("", "ext");
			}

			// orderby
			if(orderByTime) {

                serializer.startTag("", "orderby");
                switch(kind) {
                case FOLDER:
                    serializer.text("time");
                    break;
                case FILE:
                    serializer.text("lastchangetime");
                    break;
                default:
                    serializer.text("");
                    break;
                }
                serializer.endTag("", "orderby");

                // descending
                serializer.startTag("", "descending");
                serializer.text(orderDescending ? "1" : "0");
                serializer.endTag("", "descending");
			}
			

			serializer.endTag("", "query");
			serializer.endDocument();

			return writer.toString();
			
		} catch (Exception e) {

			throw new RuntimeException(e);
		}
	}

	/**
	 * Puts single spaces around each CJK ideograph, Hiragana or Katakana char, leaves every other
	 * char as it is, then trims the ends. Before a matched char it checks whether the buffer
	 * already ends in a space, so two neighbouring matches share one space instead of doubling it.
	 * Trace "ab中文c": "ab", then "ab 中 ", then "ab 中 文 " (the space is reused), then "ab 中 文 c".
	 * Each char is tested on its own, so half of a surrogate pair never matches the listed blocks.
	 */
	private String splitCJKKeyword(String keyword) {
		
		char[] keywordArr = keyword.toCharArray();
		StringBuffer keywordcharList = new StringBuffer();
		
		for(int i=0; i<keywordArr.length; i++) {
			
			Character.UnicodeBlock block = Character.UnicodeBlock.of(keywordArr[i]);
			if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) ||
                (Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block) ||
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)) ||
                (Character.UnicodeBlock.HIRAGANA.equals(block) ||
                Character.UnicodeBlock.KATAKANA.equals(block))) {
                //上一個字是文字還是空格
                if(keywordcharList.length() > 0 && " ".equals(Character.toString(keywordcharList.charAt(keywordcharList.length()-1)))) {        	
                        keywordcharList.append(keywordArr[i]).append(" ");
                }else{
                        keywordcharList.append(" ").append(keywordArr[i]).append(" ");
                }               
            } else {
                    keywordcharList.append(keywordArr[i]);
            } 
		}
		
		// trim removes the leading space added when the keyword starts with a matched char and the
		// trailing space left after a final one, so "中" becomes " 中 " and then "中".
		return keywordcharList.toString().trim();
	}

	/**
	 * Numeric kind codes used by toXml. getType maps 0, 1 and 2 back to a constant and returns
	 * FILE for any other id, so getType(7) is FILE.
	 */
	public enum Kind {
        ALL(0),
        FOLDER(1),
        FILE(2);

        private final int key_id;

        Kind(int id) {
            key_id = id;
        }

        public static Kind getType(int id) {

            Kind kind = FILE;

            switch(id) {
                case 0:
                    kind = ALL;
                    break;
                case 1:
                    kind = FOLDER;
                    break;
                case 2:
                    kind = FILE;
                    break;
            }

            return kind;
        }

        public int getInt() {
            return key_id;
        }

        public String getString() {
            return String.valueOf(key_id);
        }
	}
	
	/**
	 * Sort codes. getType maps 1 to TIME and any other id to LASTCHANGETIME, and getString returns
	 * "time" or "lastchangetime", the same strings toXml picks by kind.
	 */
	public enum OrderBy {
        TIME(1),
        LASTCHANGETIME(2);

        private final int key_id;

        OrderBy(int id) {
            key_id = id;
        }

        public static OrderBy getType(int id) {

            OrderBy orderBy = LASTCHANGETIME;

            switch(id) {
                case 1:
                    orderBy = TIME;
                    break;
                case 2:
                    orderBy = LASTCHANGETIME;
                    break;
            }

            return orderBy;
        }

        public int getInt() {
            return key_id;
        }

        public String getString() {

            String string = null;
            switch(key_id) {
                case 1:
                    string = "time";
                    break;
                case 2:
                    string = "lastchangetime";
                    break;
            }

            return string;
        }

	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getToken() {
		return token;
	}
}
