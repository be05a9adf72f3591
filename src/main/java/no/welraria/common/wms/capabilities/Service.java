package no.welraria.common.wms.capabilities;

import org.xmlpull.v1.XmlPullParser;

/**
 * The Service element of a WMS capabilities document.
 */
public class Service {

	private String name;
	private String title;

	/** Reads the Service element the parser stands on. */
	Service(XmlPullParser aParser) throws Exception {
		while (WMSCapabilities.nextChild(aParser)) {
			if (aParser.getName().equals("Name")) {
				name = aParser.nextText();
			} else if (aParser.getName().equals("Title")) {
				title = aParser.nextText();
			} else {
				WMSCapabilities.skip(aParser);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}
}
