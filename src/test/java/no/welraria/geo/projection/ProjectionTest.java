/*
 * Checks Mercator and UTM projections: points and boxes projected forward and back, the map box of
 * a view, and fitting and cutting map boxes. It also checks small steps between geographic and map
 * coordinates, and at which latitudes a view's parameters are valid.
 */
package no.welraria.geo.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProjectionTest {

	/**
	 * 96 pixels per inch, and an inch is 0.0254 m.
	 */
	private static final double PIX_PR_METER = 96 / 0.0254;

	/**
	 * The same array is both source and target, so the point is projected in place and then back
	 * again.
	 */
	private static void assertRoundTrip(Projection aProj, double aLong, double aLat) {
		double[] lPt = { aLong, aLat };
		aProj.fwd(lPt, lPt);
		aProj.inv(lPt, lPt);
		assertEquals(aLong, lPt[0], 1e-6);
		assertEquals(aLat, lPt[1], 1e-6);
	}

	@Test
	void mercatorAndUtmRoundTrip() {
		Projection lMerc = new NormalMercator(60, 10);
		assertRoundTrip(lMerc, 10, 60);
		assertRoundTrip(lMerc, -170, -84);
		Projection lUtm = new UTM(32, true);
		assertRoundTrip(lUtm, 10, 60);
		assertRoundTrip(lUtm, 5.5, 71);
		assertRoundTrip(new UTM(33, false), 17, -40);
		double[] lPt = { 9, 0 };
		lUtm.fwd(lPt, lPt);
		// 9 E is the central meridian of zone 32, so it lands on easting 500000, and the equator
		// lands on northing 0.
		assertEquals(500000, lPt[0], 1e-6);
		assertEquals(0, lPt[1], 1e-6);
		MapBox lBox = lMerc.calcMapBox(800, 600, PIX_PR_METER, 10, 60, 50000);
		// 800 pixels at 96 dpi are 800 * 0.0254 / 96 = 0.21167 m of screen, and at 1:50000 that is
		// 10583.33 m; 600 pixels give 7937.5 m.
		assertEquals(10583.33, lBox.getWidth(), 0.01);
		assertEquals(7937.5, lBox.getHeight(), 0.01);
		double[] lCent = { 10, 60 };
		lMerc.fwd(lCent, lCent);
		assertEquals(lCent[0], lBox.getCenterX(), 1e-6);
		assertEquals(lCent[1], lBox.getCenterY(), 1e-6);
	}

	@Test
	void fittedAndIntersectedBoxes() {
		MapBox lBox = new MapBox(0, 0, 100, 50);
		// The box 90..110 by -20..-10 sticks out of 0..100 by 0..50, so fitting shifts it to
		// 80..100 by 0..10 and keeps its size; a box wider or taller than the bounds gives null.
		MapBox lFitted = lBox.createFitted(new MapBox(90, -20, 20, 10));
		assertEquals(new MapBox(80, 0, 20, 10), lFitted);
		assertEquals(new MapBox(10, 10, 20, 10), lBox.createFitted(new MapBox(10, 10, 20, 10)));
		assertNull(lBox.createFitted(new MapBox(0, 0, 101, 10)));
		assertNull(lBox.createFitted(new MapBox(0, 0, 10, 51)));
		// The overlap of 0..100 by 0..50 with 90..110 by 40..60 is 90..100 by 40..50.
		MapBox lCut = lBox.createIntersection(new MapBox(90, 40, 20, 20));
		assertEquals(new MapBox(90, 40, 10, 10), lCut);
	}

	@Test
	void boxAndDeltaTransforms() {
		Projection lUtm = new UTM(32, true);
		GeoBox lGeo = new GeoBox(7, 59, 4, 2);
		MapBox lMap = lUtm.fwd(lGeo);
		double[] lPts = { 9, 59, 11, 59, 11, 61 };
		lUtm.fwd(lPts, lPts);
		// For the box from 7 to 11 E in zone 32, the lowest northing is expected at 9 E on the
		// bottom edge, and the greatest easting and northing at the 11 E corners.
		assertEquals(lPts[1], lMap.getMinY(), 1e-6, "the bottom midpoint is lowest");
		assertEquals(lPts[2], lMap.getMaxX(), 1e-6);
		assertEquals(lPts[5], lMap.getMaxY(), 1e-6);
		assertTrue(lUtm.inv(lMap).contains(lGeo));

		Projection lMerc = new NormalMercator(0, 0);
		GeoBox lRound = lMerc.inv(lMerc.fwd(lGeo));
		assertEquals(lGeo.getX(), lRound.getX(), 1e-9);
		assertEquals(lGeo.getMaxY(), lRound.getMaxY(), 1e-9);

		double[] lDeltaMap = new double[2], lDeltaGeo = new double[2];
		lUtm.deltaFwd(Projection.newPoint(9, 60), Projection.newPoint(0, 1), lDeltaMap);
		assertEquals(0, lDeltaMap[0], 1e-6);
		// One degree of latitude near 60 N is about 111400 m, times the UTM scale factor 0.9996 on
		// the central meridian.
		assertEquals(111400 * 0.9996, lDeltaMap[1], 100);
		double[] lBase = { 9, 60 };
		lUtm.fwd(lBase, lBase);
		lUtm.deltaInv(lBase, lDeltaMap, lDeltaGeo);
		assertEquals(1, lDeltaGeo[1], 1e-6);
	}

	@Test
	void parametersAreValidAwayFromThePoles() {
		Projection lMerc = new NormalMercator(60, 10);
		assertTrue(lMerc.isParametersValid(800, 600, PIX_PR_METER, 10, 60, 50000));
		assertTrue(lMerc.isParametersValid(800, 600, PIX_PR_METER, 10, -84.9, 50000));
		// A Mercator view centred at 84.99 N reaches past 85 N and is refused, while one at 84.9 S
		// is accepted.
		assertFalse(new NormalMercator(84.99, 10).isParametersValid(800, 600, PIX_PR_METER, 10, 84.99, 50000));
		assertFalse(lMerc.isParametersValid(800, 600, PIX_PR_METER, 10, 90, 50000));
		Projection lUtm = new UTM(32, true);
		// UTM is accepted at 83.9 N and refused at 84 N.
		assertTrue(lUtm.isParametersValid(800, 600, PIX_PR_METER, 9, 83.9, 50000));
		assertFalse(lUtm.isParametersValid(800, 600, PIX_PR_METER, 9, 84, 50000));
	}
}
