/*
 * Checks the speed of a track of timed positions, its conversion to knots, and the
 * hours-and-minutes format of a decimal time. It also checks that a track with no time at its last
 * point gives no speed.
 */
package no.welraria.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import no.welraria.geo.projection.Ellipsoid;

import org.junit.jupiter.api.Test;

class TimeToolTest {

	@Test
	void speedOfATrackInKmHAndKnots() {
		// 5000 meters north, expressed as degrees of latitude at 60 N; over 30 minutes that is 10
		// km/h, and 10 / 1.852 is about 5.4 knots, which intValue cuts to 5.
		double lNorth = 5000 * Ellipsoid.getMeterToLatitude(60);
		List<PositionOccurrence> lTrack = List.of(
				new PositionOccurrence(new Position(60, 10), Long.valueOf(0)),
				new PositionOccurrence(new Position(60 + lNorth / 2, 10), null),
				new PositionOccurrence(new Position(60 + lNorth, 10), Long.valueOf(30 * 60 * 1000)));
		Integer lKmH = TimeTool.getSpeedInKmH(lTrack);
		assertEquals(10, lKmH.intValue());
		assertEquals(5, TimeTool.getSpeedInKnot(lKmH).intValue());
		// 1.75 hours is 1 hour and 0.75 * 60 = 45 minutes.
		assertEquals("1:45", TimeTool.formatDecimalTime(1.75));
	}

	@Test
	void noSpeedWithoutTimeAtBothEnds() {
		// Only the first point has a time, so null is expected instead of a speed.
		List<PositionOccurrence> lTrack = List.of(
				new PositionOccurrence(new Position(60, 10), Long.valueOf(0)),
				new PositionOccurrence(new Position(61, 10), null));
		assertNull(TimeTool.getSpeedInKmH(lTrack));
	}
}
