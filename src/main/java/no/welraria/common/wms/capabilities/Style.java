package no.welraria.common.wms.capabilities;

import org.xmlpull.v1.XmlPullParser;

/**
 * A Style of a WMS layer.
 */
public class Style {

	private String name;

	/** Reads the Style element the parser stands on. */
	Style(XmlPullParser aParser) throws Exception {
		while (WMSCapabilities.nextChild(aParser)) {
			if (aParser.getName().equals("Name")) {
				name = aParser.nextText();
			} else {
				WMSCapabilities.skip(aParser);
			}
		}
	}

	public String getName() {
		return name;
	}
}
