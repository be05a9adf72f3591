/*
 * Tests GisUtil's self-test main, that makeEndPoint and calcDistBearing undo each other in
 * geographic and map coordinates, and that rotatePos turns a point clockwise about a centre while
 * keeping its distance.
 */
package no.welraria.giscore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class GisUtilTest {

	@Test
	void mainRunsToItsLastLine() {
		// main's output is captured and stdout is restored in finally.
		PrintStream lOld = System.out;
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lBytes, true));
		try {
			GisUtil.main(new String[0]);
		} finally {
			System.setOut(lOld);
		}
		assertEquals("Test", lBytes.toString().trim());
	}

	@Test
	void endPointAndDistBearingAreInverseInBothCoordTypes() {
		// 1000 m due north of 60 N adds about 1000 / 111000 ≈ 0.009 degrees of latitude and leaves
		// longitude at 10.
		double[] lGeo = GisUtil.makeEndPoint(10, 60, 1000, 0, GisUtil.GEO_COORD);
		assertEquals(10, lGeo[0], 1e-12);
		assertEquals(60.009, lGeo[1], 0.0001);

		for (int lType : new int[] { GisUtil.GEO_COORD, GisUtil.MAP_COORD }) {
			// For each coordinate type, 8000 m at bearing 250 must come back as the same distance
			// and bearing.
			double[] lEnd = GisUtil.makeEndPoint(10, 60, 8000, 250, lType);
			double[] lDistBear = GisUtil.calcDistBearing(10, 60, lEnd[0], lEnd[1], lType);
			assertEquals(8000, lDistBear[0], 1e-6);
			assertEquals(250, lDistBear[1], 1e-9);
		}
	}

	@Test
	void rotationTurnsClockwiseKeepingTheDistance() {
		// With y up, turning east (1,0) 90 degrees clockwise about the origin gives south (0,-1).
		assertArrayEquals(new double[] { 0, -1 }, GisUtil.rotatePos(1, 0, 0, 0, 90, GisUtil.MAP_COORD), 1e-12);
		// A point 0.1 degrees east of the centre, turned 90, ends due south at bearing 180 and the
		// same distance.
		double[] lTurned = GisUtil.rotatePos(10.1, 60, 10, 60, 90, GisUtil.GEO_COORD);
		double[] lBefore = GisUtil.calcDistBearing(10, 60, 10.1, 60, GisUtil.GEO_COORD);
		double[] lAfter = GisUtil.calcDistBearing(10, 60, lTurned[0], lTurned[1], GisUtil.GEO_COORD);
		assertEquals(lBefore[0], lAfter[0], 1e-6);
		assertEquals(180, lAfter[1], 1e-9);
		assertTrue(lTurned[1] < 60);
	}
}
