package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.PackageInfo;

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

	/**
	 * Sets the time of an <attribute> that localName names, if it names one.
	 */
	protected static void setAttributeTime(Attribute at, String localName, String v) {
		if (localName.equalsIgnoreCase("creationtime")) {
			at.setCreationtime(v);
		} else if (localName.equalsIgnoreCase("lastaccesstime")) {
			at.setLastaccesstime(v);
		} else if (localName.equalsIgnoreCase("lastwritetime")) {
			at.setLastwritetime(v);
		}
	}

	/**
	 * Sets the display, capacity or expire of a <packageinfo> that localName names, if it names one.
	 */
	protected static void setPackageInfo(PackageInfo pi, String localName, String v) {
		if (localName.equalsIgnoreCase("display")) {
			pi.setDisplay(v);
		} else if (localName.equalsIgnoreCase("capacity")) {
			pi.setCapacity(v);
		} else if (localName.equalsIgnoreCase("expire")) {
			pi.setExpire(v);
		}
	}

}
