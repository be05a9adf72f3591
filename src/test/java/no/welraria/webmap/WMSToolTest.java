/*
 * Checks how WMSTool builds WMS request URLs, and how loading capabilities fails. GetCapabilities,
 * GetMap, GetObjectPosition and GetFeatureInfo are built for the old WMTVER-style version and for
 * 1.1.1. Loading returns null when the server is unreachable or answers without XML.
 */
package no.welraria.webmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import no.welraria.common.request.RequestGetCapabilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class WMSToolTest {

	/**
	 * The box starts at x 5, y 58 and is 2 wide and 1 high, so every expected BBOX is
	 * 5.0,58.0,7.0,59.0 (min x, min y, max x, max y).
	 */
	private static final Rectangle2D BOX = new Rectangle2D.Double(5, 58, 2, 1);

	@Test
	void getCapabilitiesUrls() {
		// Version 1.0.0 uses WMTVER and REQUEST=capabilities. For 1.1.1 the parameters are
		// appended with & after a query the base URL already has.
		assertEquals("http://h/wms?WMTVER=1.0.0&REQUEST=capabilities",
				WMSTool.createGetCapabilitiesURL(WMSTool.WMS_VER100, "http://h/wms"));
		assertEquals("http://h/wms?map=a&SERVICE=WMS&REQUEST=GetCapabilities&v1.1=useq_2",
				WMSTool.createGetCapabilitiesURL(WMSTool.WMS_VER111, "http://h/wms?map=a"));
		// The optional parameters are expected after SERVICE and REQUEST in the order they were
		// set, b before a, not sorted.
		RequestGetCapabilities lReq = new RequestGetCapabilities("WFS");
		lReq.setOptional("b", "2");
		lReq.setOptional("a", "1");
		assertEquals("http://h/?SERVICE=WFS&REQUEST=GetCapabilities&b=2&a=1", lReq.getURLString("http://h/"));
	}

	@Test
	void getMapAndObjectPositionUrls() {
		// For 1.0.0 the request is named "map", and no TIME parameter is added even though a time
		// is given.
		assertEquals("http://h/wms?WMTVER=1.0.0&REQUEST=map&LAYERS=a,b&STYLES=,&SRS=EPSG:4326"
				+ "&BBOX=5.0,58.0,7.0,59.0&WIDTH=400&HEIGHT=200&FORMAT=PNG&TRANSPARENT=false",
				WMSTool.getGetMapUrl("http://h/wms", WMSTool.WMS_VER100, "EPSG:4326", BOX, 400, 200, "a,b", ",",
						false, "2020-01-01T00:00:00Z", "PNG"));
		// For 1.1.1 the request is GetMap, and the given time is appended as TIME after
		// TRANSPARENT.
		assertEquals("http://h/wms?x=1&VERSION=1.1.1&REQUEST=GetMap&LAYERS=a&STYLES=s&SRS=EPSG:4326"
				+ "&BBOX=5.0,58.0,7.0,59.0&WIDTH=400&HEIGHT=200&FORMAT=image/png&TRANSPARENT=true&TIME=T1",
				WMSTool.getGetMapUrl("http://h/wms?x=1", WMSTool.WMS_VER111, "EPSG:4326", BOX, 400, 200, "a", "s",
						true, "T1", "image/png"));
		// An empty time adds no TIME parameter. The feature attributes requested are a fixed list
		// led by the object ID.
		assertEquals("http://h/wms?VERSION=1.0.0&REQUEST=GetObjectPosition&SRS=EPSG:4326&BBOX=5.0,58.0,7.0,59.0"
				+ "&WIDTH=400&HEIGHT=200&INFO_FORMAT=application/feature_xml&OBJ_ID=boat7"
				+ "&CMR_FEATURE_ATTRIBUTES=OBJ_ID,x,y,east,north,longitude,latitude",
				WMSTool.getGetPosUrl("http://h/wms", WMSTool.WMS_VER_100, "EPSG:4326", BOX, 400, 200, "boat7", ""));
		assertTrue(WMSTool.getGetPosUrl("http://h/wms", WMSTool.WMS_VER_111, "EPSG:4326", BOX, 400, 200, "boat7",
				"T1").endsWith("&TIME=T1"));
	}

	@Test
	void featureInfoUrlsReuseTheMapRequest() {
		// This map URL carries the credentials u:p, while the server URL passed below carries
		// u-1:p.
		String lMap = "http://u:p@h/wms?VERSION=1.1.1&REQUEST=GetMap&LAYERS=a,b&STYLES=,&BBOX=1,2,3,4";
		Point2D lPos = new Point2D.Double(12.9, 3);
		// The feature-info URL is the map URL with REQUEST replaced and QUERY_LAYERS, INFO_FORMAT,
		// X, Y and the attributes appended. The pixel 12.9 is cut to 12, and "x y" is
		// percent-encoded as x%20y. With the last flag true, the result starts with the map URL's
		// host and path without any credentials.
		assertEquals("http://h/wms?VERSION=1.1.1&REQUEST=GetFeatureInfo&LAYERS=a,b&STYLES=,&BBOX=1,2,3,4"
				+ "&QUERY_LAYERS=a&INFO_FORMAT=text/xml&X=12&Y=3&CMR_FEATURE_ATTRIBUTES=x%20y",
				WMSTool.getFeatureInfoURL(WMSTool.WMS_VER111, "http://u-1:p@h/wms", lMap, lPos, "text/xml", "x y",
						"a", true));
		// With the last flag false, the result instead starts with the server URL, credentials
		// included.
		assertTrue(WMSTool.getFeatureInfoURL(WMSTool.WMS_VER111, "http://u-1:p@h/wms", lMap, lPos, null, null,
				"a", false).startsWith("http://u-1:p@h/wms?VERSION=1.1.1&REQUEST=GetFeatureInfo&LAYERS="));
		// For 1.0.0 the version parameter is rewritten to WMTVER=1.0.0 and the request is named
		// feature_info. With no format given, no INFO_FORMAT appears, and the attribute list "x"
		// is left out.
		assertEquals("http://h/wms?WMTVER=1.0.0&REQUEST=feature_info&LAYERS=a,b&STYLES=,&BBOX=1,2,3,4"
				+ "&QUERY_LAYERS=b&X=12&Y=3",
				WMSTool.getFeatureInfoURL(WMSTool.WMS_VER100, "http://u-1:p@h/wms", lMap, lPos, null, "x", "b", true));
		// No URL is built when there are no query layers or no map URL.
		assertNull(WMSTool.getFeatureInfoURL(WMSTool.WMS_VER111, "http://h/wms", lMap, lPos, null, null, "", true));
		assertNull(WMSTool.getFeatureInfoURL(WMSTool.WMS_VER111, "http://h/wms", null, lPos, null, null, "a", true));
	}

	@Test
	void loadCapReturnsNullAndWarnsWhenServerIsUnreachable() throws Exception {
		// Binding to port 0 on loopback picks a free port. Closing the socket straight away leaves
		// a URL that nothing listens on.
		ServerSocket lSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String lUrl = "http://127.0.0.1:" + lSocket.getLocalPort() + "/wms";
		lSocket.close();
		PrintStream lErr = System.err;
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		// System.err is redirected so the warning can be checked, then restored in finally so
		// later output is not lost.
		System.setErr(new PrintStream(lOut, true));
		try {
			assertNull(WMSTool.loadCap(WMSTool.WMS_VER111, lUrl));
		} finally {
			System.setErr(lErr);
		}
		// The warning names the URL that failed.
		assertTrue(lOut.toString().contains("Unable to load capabilities from:" + lUrl));
	}

	@Test
	void answerWithoutXmlElementIsNoCapabilities() throws Exception {
		byte[] lText = "Service temporarily unavailable".getBytes("UTF-8");
		// A loopback server on a free port answers 200 with plain text, so the connection succeeds
		// but no XML element is returned.
		HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lServer.createContext("/wms", aExchange -> {
			aExchange.sendResponseHeaders(200, lText.length);
			aExchange.getResponseBody().write(lText);
			aExchange.close();
		});
		lServer.start();
		String lUrl = "http://127.0.0.1:" + lServer.getAddress().getPort() + "/wms";
		try {
			// The time limit makes the test fail rather than wait forever if reading this answer
			// blocks.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
				assertNull(WMSTool.loadCap(WMSTool.WMS_VER111, lUrl));
				// The descriptor's URL constructor fails on this answer, where loadCap only
				// returns null.
				assertThrows(Exception.class, () -> new WmsServerDescriptor(lUrl));
			});
		} finally {
			// Stopping with delay 0 releases the port at once.
			lServer.stop(0);
		}
	}
}
