/*
 * Checks WmsServerDescriptor built from a capabilities document fetched over HTTP and from a
 * configuration element. It covers the layer, style and query-layer strings, switching layers on
 * and off, map and feature-info URLs that gain a TIME parameter once a timeline has a position,
 * and that deepCopy gives layers independent of the original.
 */
package no.welraria.webmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import no.welraria.giscore.TimeNavigatorListener;
import no.welraria.giscore.Timeline;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

class WmsServerDescriptorTest {

	@Test
	void fromCapabilitiesServedOnThisMachine() throws Exception {
		// The served capabilities come from a resource on the test class path.
		byte[] lDoc = getClass().getResourceAsStream("/capabilities_111.xml").readAllBytes();
		// A one-element array lets the handler lambda record the query it received, since a local
		// variable it captures cannot be reassigned.
		String[] lQuery = new String[1];
		HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lServer.createContext("/wms", aExchange -> {
			lQuery[0] = aExchange.getRequestURI().getQuery();
			aExchange.sendResponseHeaders(200, lDoc.length);
			aExchange.getResponseBody().write(lDoc);
			aExchange.close();
		});
		lServer.start();
		try {
			WmsServerDescriptor lWms = new WmsServerDescriptor("http://127.0.0.1:"
					+ lServer.getAddress().getPort() + "/wms");
			// The constructor fetched the capabilities with a 1.1.1 GetCapabilities request.
			assertEquals("SERVICE=WMS&REQUEST=GetCapabilities&v1.1=useq_2", lQuery[0]);
			assertEquals("Kystkart", lWms.getName());
			assertEquals("1.1.1", lWms.getVersion());
			assertTrue(lWms.hasTime());
			assertEquals(2, lWms.getLayers().size());
			// The layer string uses the layer IDs. The query-layer string encodes the comma
			// between them as %2C, while the layer string keeps it plain.
			assertEquals("coast,wind+speed", lWms.getLayerString());
			// Styles are joined per layer even when empty, so the second layer's empty style
			// leaves a trailing comma.
			assertEquals("thin,", lWms.getStyleString());
			assertEquals("coast%2Cwind+speed", lWms.getQueryLayerString());
			// Layers are switched by name ("Kyst") while the strings show IDs ("coast"), so
			// turning Kyst off removes coast.
			lWms.setLayerOn("Kyst", false);
			assertEquals("wind+speed", lWms.getLayerString());
			// Only the second layer is left, and its style is empty, so the style string is empty
			// too.
			assertEquals("", lWms.getStyleString());
			assertEquals("wind+speed", lWms.getQueryLayerString());
		} finally {
			lServer.stop(0);
		}
	}

	@Test
	void fromConfigurationWithTimeInfoAndCopy() throws Exception {
		// Two layers are configured: depth (on, style blue) and lights (off).
		Element lElem = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<wmsserver name='Sjokart' baseUrl='http://h/wms?map=sea' version='1.1.1' "
						+ "format='image/png' editUrl='http://h/edit'><layer name='Dybde' id='depth' style='blue' on='true' queryable='true'/>"
						+ "<layer name='Fyr' id='lights' style='' on='false' queryable='true'/></wmsserver>")))
				.getDocumentElement();
		WmsServerDescriptor lWms = new WmsServerDescriptor(lElem);
		// The render layer grid is added switched on and appears after depth, with style all.
		lWms.addRenderLayer("grid", true);
		Rectangle2D lBox = new Rectangle2D.Double(5, 58, 2, 1);
		String lMap = "http://h/wms?map=sea&VERSION=1.1.1&REQUEST=GetMap&LAYERS=depth,grid&STYLES=blue,all"
				+ "&SRS=EPSG:4326&BBOX=5.0,58.0,7.0,59.0&WIDTH=400&HEIGHT=200&FORMAT=image/png&TRANSPARENT=true";
		// Timeline keeps a static field named active. It is saved and set to null through
		// reflection so that no timeline left by another test can add TIME, and it is restored in
		// finally.
		Field lActive = Timeline.class.getDeclaredField("active");
		lActive.setAccessible(true);
		Object lOldActive = lActive.get(null);
		lActive.set(null, null);
		try {
			// With no timeline active, the map URL has no TIME.
			assertEquals(lMap, lWms.getMapUrl("EPSG:4326", lBox, 400, 200, true));
			Timeline lTimeline = new Timeline();
			Date[] lTold = new Date[1];
			lTimeline.setNavListener(new TimeNavigatorListener() {
				public void timeChanged(Date aDate) {
					lTold[0] = aDate;
				}

				public void navStatusChanged() {
				}
			});
			// A new timeline with no position set still adds no TIME.
			assertEquals(lMap, lWms.getMapUrl("EPSG:4326", lBox, 400, 200, true));
			// 1577934245000 ms after the epoch is 2020-01-02 03:04:05 UTC, the TIME expected
			// below.
			Date lTime = new Date(1577934245000L);
			lTimeline.setPosition(lTime);
			assertEquals(lTime, lTold[0]);
			// After the position is set, TIME is appended in UTC ISO form with a trailing Z.
			assertEquals(lMap + "&TIME=2020-01-02T03:04:05Z", lWms.getMapUrl("EPSG:4326", lBox, 400, 200, true));
		} finally {
			lActive.set(null, lOldActive);
		}
		// The feature-info URL still carries the TIME of the last map URL, even after the timeline
		// is restored. The pixel 10.5 becomes X=10, and only depth is queried because lights is
		// off and grid is a render layer.
		assertEquals("http://h/wms?map=sea&VERSION=1.1.1&REQUEST=GetFeatureInfo&LAYERS=depth,grid&STYLES=blue,all"
				+ "&SRS=EPSG:4326&BBOX=5.0,58.0,7.0,59.0&WIDTH=400&HEIGHT=200&FORMAT=image/png&TRANSPARENT=true"
				+ "&TIME=2020-01-02T03:04:05Z&QUERY_LAYERS=depth&INFO_FORMAT=text/html&X=10&Y=20",
				lWms.getFeatureInfoURL(new Point2D.Double(10.5, 20), null, "text/html", false));

		// The copy must hold its own layer objects, so switching layers on it leaves the original
		// unchanged.
		WmsServerDescriptor lCopy = lWms.deepCopy();
		assertNotSame(lWms.getLayers().get(0), lCopy.getLayers().get(0));
		assertEquals("depth,grid", lCopy.getLayerString());
		lCopy.setLayerOn("Dybde", false);
		lCopy.setRenderLayerOn("grid", false);
		assertEquals("", lCopy.getLayerString());
		assertEquals("depth,grid", lWms.getLayerString());
		// lights stays off, as its configuration says on='false'.
		assertFalse(lWms.getLayers().get(1).isOn());
		assertEquals("http://h/edit", lCopy.getEditUrl());
		// After setEncoding(null), the copy's query-layer string joins the IDs with a plain comma,
		// and lights is included now that it is on.
		lWms.setEncoding(null);
		lWms.setLayerOn("Fyr", true);
		assertEquals("depth,lights", lWms.deepCopy().getQueryLayerString());
	}
}
