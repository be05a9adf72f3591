package no.welraria.common.wms.capabilities;

import org.xmlpull.v1.XmlPullParser;

/**
 * An Extent of a WMS layer (e.g. name "time"); only its name is read.
 */
public class Extent {

	private String name;

	/** Reads the Extent element the parser stands on. */
	Extent(XmlPullParser aParser) throws Exception {
		name = aParser.getAttributeValue(null, "name");
		WMSCapabilities.skip(aParser);
	}

	public String getName() {
		return name;
	}
}
