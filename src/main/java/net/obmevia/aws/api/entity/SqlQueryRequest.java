package net.obmevia.aws.api.entity;

import android.text.TextUtils;

/**
 * The full-text query body plus ancestorid, which limits hits to entries under that folder.
 */
public class SqlQueryRequest extends FulltextQueryRequest {

	private String ancestorid;

	public SqlQueryRequest(String userid, String token, String keyword, String markid, int pagesize,
			int offset, Kind kind, String ext, String ancestorid) {
		super(userid, token, keyword, markid, pagesize, offset, kind, ext);
		this.ancestorid = ancestorid;
	}

	@Override
	public String toXml() {
		String xml = super.toXml();
		if (ancestorid == null || ancestorid.length() == 0)
			return xml;
		return xml.replace("</query>", "<ancestorid>" + TextUtils.htmlEncode(ancestorid) + "</ancestorid></query>");
	}
}
