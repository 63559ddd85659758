package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** Writes a request body: an XML document with a root tag holding one text tag per {name, value} pair. */
class RequestXml {

	static String toXml(String root, String[][] tags) {
		return toXml(root, tags, false);
	}

	/** As toXml(root, tags), but with skipNulls a pair whose value is null writes no tag. */
	static String toXml(String root, String[][] tags, boolean skipNulls) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter xml = new StringWriter();

		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", root);
			for (String[] tag : tags) {
				if (skipNulls && tag[1] == null)
					continue;
				serializer.startTag("", tag[0]);
				serializer.text(tag[1]);
				serializer.endTag("", tag[0]);
			}
			serializer.endTag("", root);
			serializer.endDocument();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return xml.toString();
	}
}
