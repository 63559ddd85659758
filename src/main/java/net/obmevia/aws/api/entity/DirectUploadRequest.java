package net.obmevia.aws.api.entity;

import com.ecareme.utils.codec.Base64;

/**
 * Body of an upload of a small in-memory file; the bytes travel Base64-encoded.
 */
public class DirectUploadRequest {

	private String _parentid;
	private String _filename;
	private byte[] _data;

	public void setParentid(String value) { _parentid = value; }
	public void setFileName(String value) { _filename = value; }
	public void setData(byte[] value) { _data = value; }

	public String toXml() {
		String[][] tags = { { "parentid", _parentid }, { "filename", _filename },
				{ "data", Base64.encodeToString(_data) } };
		return RequestXml.toXml("directupload", tags);
	}
}
