package net.obmevia.aws.api.entity;

import android.util.Xml;

import com.ecareme.utils.codec.Base64;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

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
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String[][] tags = { { "parentid", _parentid }, { "filename", _filename },
				{ "data", Base64.encodeToString(_data) } };

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "directupload");
			for (String[] tag : tags) {
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", "directupload");
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
