package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects element text in builder; subclasses read and reset it in endElement and hand out the
 * filled reply through getResponse.
 */
public abstract class BaseSaxHandler extends DefaultHandler {

	protected StringBuilder builder = new StringBuilder();

	public abstract ApiResponse getResponse();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

}
