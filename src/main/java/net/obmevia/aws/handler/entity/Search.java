/*
 * Holds five search criteria and converts them to and from a single string in which the fields
 * appear in a fixed order, each followed by '?', with '-' standing for an empty field. getExt
 * turns the comma-separated category indexes in choice into a space-prefixed list of file
 * extensions taken from TP_EXT.
 */
package net.obmevia.aws.handler.entity;

public class Search {
	/**
	 * String.split takes a regex, so the '?' separator is escaped here, while concatenatStr holds
	 * it unescaped for appending.
	 */
	private static final String delimiterStr = "\\?";
	private static final String concatenatStr = "?";
	private static final String wildcardStr = "-";
	private static final String TP_DOCS = " html htm xml xls ppt doc xlsx pptx docx odt ods odp pdf epub rtf txt";
	private static final String TP_IMAGE = " jpg gif png jpeg bmp";
	private static final String TP_MUSIC = " mp3 aac";
	private static final String TP_VIDEO = " avi mp4 mpeg mpg m4v mov mkv vob vcd svcd rm rmvb divx wmv 3gp 3gpp flv";
	/**
	 * Index order matters for choice: 0 documents, 1 images, 2 video, 3 music.
	 */
	private static final String[] TP_EXT = { TP_DOCS, TP_IMAGE, TP_VIDEO,
			TP_MUSIC };

	private String choiceall;
	private String choice; // comma separated indexes into TP_EXT
	private String name;
	private String mark;
	private String srhopt;

	public Search() {
		super();
	}
	
	public Search(String value) {
		super();
		
		// split drops trailing empty pieces, so fields missing at the end come back as null
		// through getKeywordAttr.
		String[] attrs = value.split(delimiterStr);
		this.choiceall = getKeywordAttr(attrs, 0);
		this.choice = getKeywordAttr(attrs, 1);
		this.name = getKeywordAttr(attrs, 2);
		this.mark = getKeywordAttr(attrs, 3);
		this.srhopt = getKeywordAttr(attrs, 4);		
	}	

	public Search(String choiceall, String choice, String name,
			String mark, String srhopt) {
		super();
		this.choiceall = choiceall;
		this.choice = choice;
		this.name = name;
		this.mark = mark;
		this.srhopt = srhopt;
	}

	public void setChoiceall(String value) {
		this.choiceall = value;
	}
	public void setChoice(String value) {
		this.choice = value;
	}
	public void setName(String value) {
		this.name = value;
	}	
	public void setMark(String value) {
		this.mark = value;
	}	
	public void setSrhopt(String value) {
		this.srhopt = value;
	}	
	
	public String getChoiceall() {
		return choiceall;
	}
	public String getChoice() {
		return choice;
	}
	public String getName() {
		return name;
	}
	public String getMark() {
		return mark;
	}
	public String getSrhopt() {
		return srhopt;
	}
	
	public String getExt() {
		return getExt(this.choice);
	}

	@Override
	public String toString() {
		// For example, choiceall "a", choice "0,2" and the rest null give "a?0,2?-?-?-?", which
		// the string constructor parses back to the same fields.
		StringBuffer sb = new StringBuffer();
		concatenateFileName(sb, this.choiceall);
		concatenateFileName(sb, this.choice);
		concatenateFileName(sb, this.name);
		concatenateFileName(sb, this.mark);
		concatenateFileName(sb, this.srhopt);
		
		return sb.toString();
	}

	// //////////////////////// Other Utility methods //////////////////////////

	private StringBuffer concatenateFileName(StringBuffer sb, String s) {
		if (s != null && s.trim().length() > 0) {
			sb.append(s.trim()).append(concatenatStr);
		} else {
			sb.append(wildcardStr).append(concatenatStr);
		}
		return sb;
	}

	private static String getExt(String choice) {
		String rtn = null;
		
		// A null choice gives null, while a non-null choice with no usable index gives an empty
		// string.
		if (choice == null) rtn = null;
		else {
			rtn = "";
			// "0,2" yields TP_DOCS followed by TP_VIDEO, and because every list starts with a
			// space the result is one space-separated list. Non-numeric or negative entries throw
			// and are skipped by the empty catch, and indexes past the table are ignored.
			String[] choices = choice.split(",");
			if (choices != null && choices.length > 0) {
				for (int i = 0; i < choices.length; i++) {
					try {
						int cc = Integer.parseInt(choices[i]);
						if (cc < TP_EXT.length)
							rtn += TP_EXT[cc];
					} catch (Exception e) {}
				}
			}
		}
		
		return rtn;
	}

	public static String[] getChoicesArray(String choice) {
		return choice == null ? null : choice.split(",");
	}

	private static String getKeywordAttr(String[] attrs, int i) {

		String s = null;

		if (attrs != null) {
			try {
				s = attrs[i];
				if (s == null)
					s = "";
				// Empty strings and the '-' wildcard both map to null, as does an index beyond the
				// array.
				if (s.length() > 0) {
					if (!wildcardStr.equals(s))
						return s;
					return null;
				}
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
			s = null;
		}
		return s;
	}
}
