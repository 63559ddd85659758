/*
 * Represents a shared entry given as "shareCode:display"; the constructor splits that string, then
 * decodes the share code with ShortenURL into an entry id, an area and an entry type.
 */
package net.obmevia.aws.handler.entity;

import com.brireria.sharecode.ShortenURL;

public class ShareCollection {
	public static final String delimiterStr = ":";

	/**
	 * Placeholder values until processShareCode runs; the no-arg constructor never runs it, so
	 * they stay this way there.
	 */
	private long entryId = -999L;
	private FsInfo.EntryType entryType = FsInfo.EntryType.ShareCollection;
	private int area = -1;
	private String shareCode65 = null;
	private String display = "";
	private String collectionStr = null;
	
	public ShareCollection() {
		super();
	}
	
	public ShareCollection(String value) {
		super();
		this.collectionStr = value;
		
		// get share code first
		String[] attrs = value.split(delimiterStr);
		// Empty or missing pieces come back as null, so "abc" alone gives a null display.
		this.shareCode65 = getKeywordAttr(attrs, 0);
		this.display = getKeywordAttr(attrs, 1);

		processShareCode();
	}	

	@Override
	public String toString() {
		// The ':' is always written, even when a part is null or blank; such parts are simply
		// omitted, and the others are trimmed.
		StringBuffer sb = new StringBuffer();
		concatenateFileName(sb, this.shareCode65);
		sb.append(delimiterStr);
		concatenateFileName(sb, this.display);
		
		return sb.toString();
	}

	// //////////////////////// Other Utility methods //////////////////////////

	private StringBuffer concatenateFileName(StringBuffer sb, String s) {
		if (s != null && s.trim().length() > 0) {
			sb.append(s.trim());
		}
		return sb;
	}

	private static String getKeywordAttr(String[] attrs, int i) {

		String s = null;

		if (attrs != null) {
			try {
				s = attrs[i];
				if (s == null)
					s = "";
				if (s.length() > 0) {
					return s;
				}
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
			s = null;
		}
		return s;
	}
	
	/**
	 * Reads index 0 of the decoded array as the entry id, 1 as the area and 2 as the type code.
	 * setShareCode65 does not call this, so call it after changing the code.
	 */
	public void processShareCode() {
		Long[] rest = ShortenURL.shortenURLdec(shareCode65);
		area = rest[1].intValue();
		entryId = rest[0];
		entryType = FsInfo.EntryType.getType(rest[2].intValue());
	}	
	
	
	public static String getDelimiterstr() {
		return delimiterStr;
	}

	public long getEntryId() {
		return entryId;
	}

	public FsInfo.EntryType getEntryType() {
		return entryType;
	}

	public int getArea() {
		return area;
	}

	public String getShareCode65() {
		return shareCode65;
	}

	public String getDisplay() {
		return display;
	}

	public String getCollectionStr() {
		return collectionStr;
	}

	public void setShareCode65(String shareCode65) {
		this.shareCode65 = shareCode65;
	}
	
}
