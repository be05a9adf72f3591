package no.welraria.common.wms.capabilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parsed WMS capabilities document: WMT_MS_Capabilities (WMS 1.0.0, 1.1.1) or WMS_Capabilities
 * (WMS 1.3.0). Only the version, the service and the layer tree are read.
 */
public class WMSCapabilities {

	private String version;
	private Service service;
	private Capability capability;

	/**
	 * Reads the document from aParser, which may stand anywhere before the root element
	 * (WMT_MS_Capabilities or WMS_Capabilities).
	 * 
	 * @throws XmlPullParserException when the document ends before its root element
	 */
	public static WMSCapabilities fromXML(XmlPullParser aParser) throws Exception {
		while (aParser.getEventType() != XmlPullParser.START_TAG) {
			if (aParser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("The answer holds no capabilities", aParser, null);
			}
			aParser.next();
		}
		WMSCapabilities lCap = new WMSCapabilities();
		lCap.version = aParser.getAttributeValue(null, "version");
		while (nextChild(aParser)) {
			if (aParser.getName().equals("Service")) {
				lCap.service = new Service(aParser);
			} else if (aParser.getName().equals("Capability")) {
				lCap.capability = new Capability(aParser);
			} else {
				skip(aParser);
			}
		}
		return lCap;
	}

	public String getVersion() {
		return version;
	}

	public Service getService() {
		return service;
	}

	public Capability getCapability() {
		return capability;
	}

	/**
	 * Moves to the next child element of the current element.
	 * 
	 * @return false at the end of the current element (the parser then stands on its end tag)
	 */
	static boolean nextChild(XmlPullParser aParser) throws Exception {
		int lEvent = aParser.next();
		while (lEvent != XmlPullParser.START_TAG) {
			if (lEvent == XmlPullParser.END_TAG || lEvent == XmlPullParser.END_DOCUMENT) {
				return false;
			}
			lEvent = aParser.next();
		}
		return true;
	}

	/**
	 * Skips the current element and all within it, stopping on its end tag.
	 */
	static void skip(XmlPullParser aParser) throws Exception {
		while (nextChild(aParser)) {
			skip(aParser);
		}
	}
}
