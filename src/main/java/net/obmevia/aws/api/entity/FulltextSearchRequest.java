/*
 * Builds the XML body of a structured full-text search from a userid, paging values, a list of
 * field/value/occur criteria, optional highlight markers and an optional sort. toXml writes the
 * search root with userid, pagesize and offset, then one criteria element per list entry in list
 * order, then the highlight and sort elements only when they are set. toString gives a one-line
 * dump of the same fields for logging; the token is stored for callers but appears in neither
 * output.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class FulltextSearchRequest {

	private String token;

	private String userid = null;
	private int pagesize = 10;
	private int offset = 0;

	private ArrayList<Criteria> criterias = null;

	private String orderby = null;
	/**
	 * descending starts at 1 and is written only together with orderby.
	 */
	private int descending = 1; 

	private String highlightprefix = null;
	private String highlightsuffix = null;

	/**
	 * The no-argument constructor leaves criterias null, so setCriterias has to be called before
	 * toXml.
	 */
	public FulltextSearchRequest() {
	}

	/***************************************************************************
	 * userid := string, token := string, pagesize := integer, offset := integer,
	 * criterias := list of (field, value, occur), orderby := string,
	 * descending := integer, highlightprefix := string ; highlight prefix,
	 * highlightsuffix := string ; highlight suffix
	 * 
	 */
	public FulltextSearchRequest(String userid, String token, int pagesize,
			int offset, ArrayList<Criteria> criterias, String orderby,
			int descending, String highlightprefix,
			String highlightsuffix) {

		this.userid = userid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.criterias = criterias;
		this.orderby = orderby;
		this.descending = descending;
		this.highlightprefix = highlightprefix;
		this.highlightsuffix = highlightsuffix;
		this.token = token;
	}

	/**
	 * Fields are copied by plain assignment, so both requests share the same criterias list and a
	 * criterion added through one shows up in the other.
	 */
	public FulltextSearchRequest(FulltextSearchRequest that) {

		this.userid = that.userid;
		this.pagesize = that.pagesize;
		this.offset = that.offset;
		this.criterias = that.criterias;
		this.orderby = that.orderby;
		this.descending = that.descending;
		this.highlightprefix = that.highlightprefix;
		this.highlightsuffix = that.highlightsuffix;
	}

	public String getUserid() {
		return userid;
	}

	public int getPagesize() {
		return pagesize;
	}

	public int getOffset() {
		return offset;
	}

	public ArrayList<Criteria> getCriterias() {
		return criterias;
	}

	public String getOrderby() {
		return orderby;
	}

	public int getDescending() {
		return descending;
	}

	public String getHighlightprefix() {
		return highlightprefix;
	}

	public String getHighlightsuffix() {
		return highlightsuffix;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setCriterias(ArrayList<Criteria> criterias) {
		this.criterias = criterias;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public void setDescending(int descending) {
		this.descending = descending;
	}

	public void setHighlightprefix(String highlightprefix) {
		this.highlightprefix = highlightprefix;
	}

	public void setHighlightsuffix(String highlightsuffix) {
		this.highlightsuffix = highlightsuffix;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SearchRequest=>");

		sb.append(" userid:").append(userid);
		sb.append(" pagesize:").append(pagesize);
		sb.append(" offset:").append(offset);

		// The list is appended through its own toString, so each Criteria prints however that
		// class formats itself, and a null list prints "null".
		sb.append(" criterias:").append(criterias);

		sb.append(" orderby:").append(orderby);
		sb.append(" descending:").append(descending);

		sb.append(" highlightprefix:").append(highlightprefix);
		sb.append(" highlightsuffix:").append(highlightsuffix);

		return sb.toString();
	};

	public String toXml() {

		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "search");

			// userid
			serializer.startTag("", "userid");
			serializer.text(userid);
			serializer.endTag("", "userid");

			// pagesize
			serializer.startTag("", "pagesize");
			serializer.text(String.valueOf(pagesize));
			serializer.endTag("", "pagesize");

			// offset
			serializer.startTag("", "offset");
			serializer.text(String.valueOf(offset));
			serializer.endTag("", "offset");

			// criterias
			for (int i = 0; i < criterias.size(); i++) {

				serializer.startTag("", "criteria");

				serializer.startTag("", "field");
				serializer.text(criterias.get(i).getField());
				serializer.endTag("", "field");

				serializer.startTag("", "value");
				serializer.text(criterias.get(i).getValue());
				serializer.endTag("", "value");

				serializer.startTag("", "occur");
				serializer
						.text(Integer.toString(criterias.get(i).getOccur().getInt()));
				serializer.endTag("", "occur");

				serializer.endTag("", "criteria");
			}

			// Highlight markers are written only when non-null; an empty string still produces an
			// empty element.
			if (highlightprefix != null) {

				serializer.startTag("", "highlightprefix");
				serializer.text(highlightprefix);
				serializer.endTag("", "highlightprefix");
			}

			if (highlightsuffix != null) {

				serializer.startTag("", "highlightsuffix");
				serializer.text(highlightsuffix);
				serializer.endTag("", "highlightsuffix");
			}
			
			// descending depends on orderby: with a null orderby neither element is written,
			// whatever descending holds.
			if(orderby != null) {

                serializer.startTag("", "orderby");
	            serializer.text(orderby);
	            serializer.endTag("", "orderby");
	            
    			serializer.startTag("", "descending");
    			serializer.text(Integer.toString(descending));
    			serializer.endTag("", "descending");
			}
			
			serializer.endTag("", "search");
			serializer.endDocument();

			return writer.toString();

		} catch (Exception e) {

			throw new RuntimeException(e);
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
