/*
 * Checks that WMS capabilities documents of versions 1.1.1 and 1.3.0 are read through a kXML pull
 * parser into a tree of layers. It compares the layer titles in list order, then checks children,
 * queryable flags, styles and extents of single layers. The 1.1.1 document is a classpath resource
 * read as UTF-8. The 1.3.0 document is an inline string in the WMS namespace.
 */
package no.welraria.common.wms.capabilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.kxml2.io.KXmlParser;

class WMSCapabilitiesTest {

	/**
	 * The parser gets the reader directly, so the text is read as characters with no encoding
	 * detection, and WMSCapabilities.fromXML reads from it.
	 */
	private static WMSCapabilities parse(Reader aReader) throws Exception {
		KXmlParser lParser = new KXmlParser();
		lParser.setInput(aReader);
		return WMSCapabilities.fromXML(lParser);
	}

	/**
	 * Titles of the root layer and every layer below it; in the 1.3.0 case, B inside A is expected
	 * before C, so parents come before their children.
	 */
	private static List<String> titles(WMSCapabilities aCap) {
		return aCap.getCapability().getLayer().listWithChildren().stream().map(Layer::getTitle)
				.collect(Collectors.toList());
	}

	@Test
	void readsNestedLayersOfBothVersions() throws Exception {
		WMSCapabilities lCap = parse(new InputStreamReader(getClass().getResourceAsStream("/capabilities_111.xml"), "UTF-8"));
		assertEquals("1.1.1", lCap.getVersion());
		assertEquals("OGC:WMS", lCap.getService().getName());
		assertEquals(List.of("Alle", "Kyst", "Vaer", "Vind", "Uten navn"), titles(lCap));
		List<Layer> lAll = lCap.getCapability().getLayer().listWithChildren();
		// In this list, index 2 is "Vaer", which is expected to hold two child layers; index 1 is
		// "Kyst", which is queryable and has at least two styles.
		assertEquals(2, lAll.get(2).getLayers().length);
		assertTrue(lAll.get(1).isQueryable());
		assertFalse(lAll.get(2).isQueryable());
		assertEquals("thick", lAll.get(1).getStyles()[1].getName());
		assertEquals("time", lAll.get(3).getExtent()[0].getName());

		// The 1.3.0 root is WMS_Capabilities in the WMS namespace, and only layer A carries
		// queryable="true".
		lCap = parse(new StringReader("<?xml version=\"1.0\"?>\n<WMS_Capabilities version=\"1.3.0\" "
				+ "xmlns=\"http://www.opengis.net/wms\"><Service><Name>WMS</Name><Title>T</Title></Service>"
				+ "<Capability><Layer><Title>R</Title><Layer queryable=\"true\"><Name>a</Name><Title>A</Title>"
				+ "<Layer><Name>b</Name><Title>B</Title></Layer></Layer><Layer><Name>c</Name><Title>C</Title>"
				+ "</Layer></Layer></Capability></WMS_Capabilities>"));
		assertEquals("1.3.0", lCap.getVersion());
		assertEquals("T", lCap.getService().getTitle());
		assertEquals(List.of("R", "A", "B", "C"), titles(lCap));
		// A is the first child of the root R, so the flag set on its element is checked there.
		assertTrue(lCap.getCapability().getLayer().getLayers()[0].isQueryable());
	}
}
