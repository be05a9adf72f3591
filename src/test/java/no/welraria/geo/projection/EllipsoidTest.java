/*
 * Checks WGS84 meters per degree of latitude and longitude at 0 and 60 degrees, and that the
 * meter-to-degree factor is the inverse of the degree-to-meter factor. It also checks that
 * calcDistance splits a distance into east and north meters using the factors at the mean
 * latitude.
 */
package no.welraria.geo.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EllipsoidTest {

	@Test
	void degreeFactorsOfWgs84() {
		assertEquals(110574.3, Ellipsoid.getLatitudeToMeter(0), 0.1);
		assertEquals(111319.5, Ellipsoid.getLongitudeToMeter(0), 0.1);
		assertEquals(111412.3, Ellipsoid.getLatitudeToMeter(60), 0.1);
		assertEquals(55800.0, Ellipsoid.getLongitudeToMeter(60), 0.1);
		assertEquals(1, Ellipsoid.getMeterToLongitude(60) * Ellipsoid.getLongitudeToMeter(60), 1e-12);
	}

	@Test
	void distanceIsEastAndNorthAtTheMeanLatitude() {
		double[] lDist = new double[2];
		Ellipsoid.calcDistance(60, 10, 61, 9, lDist);
		// Going from 10 E to 9 E is one degree west, so the east part is minus one longitude
		// degree taken at (60 + 61) / 2 = 60.5.
		assertEquals(-Ellipsoid.getLongitudeToMeter(60.5), lDist[0], 1e-9);
		assertEquals(Ellipsoid.getLatitudeToMeter(60.5), lDist[1], 1e-9);
	}
}
