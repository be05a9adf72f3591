package no.welraria.common.wms.capabilities;

import org.xmlpull.v1.XmlPullParser;

/**
 * The Capability element of a WMS capabilities document; only its root layer is read.
 */
public class Capability {

	private Layer layer;

	/** Reads the Capability element the parser stands on. */
	Capability(XmlPullParser aParser) throws Exception {
		while (WMSCapabilities.nextChild(aParser)) {
			if (aParser.getName().equals("Layer")) {
				layer = new Layer(aParser);
			} else {
				WMSCapabilities.skip(aParser);
			}
		}
	}

	public Layer getLayer() {
		return layer;
	}
}
