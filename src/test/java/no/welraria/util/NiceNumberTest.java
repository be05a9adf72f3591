/*
 * Checks NiceNumber.niceScale with examples. With true, each result is at or below the input:
 * 37000 gives 25000, 24999 gives 20000, 0.3 gives 0.25. With false, each is at or above: 37000
 * gives 50000, 50001 gives 100000. A value that is already nice, such as 50000, comes back
 * unchanged.
 */
package no.welraria.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NiceNumberTest {

	@Test
	void roundsToOneTwoTwoAndAHalfOrFiveTimesAPowerOfTen() {
		assertEquals(25000, NiceNumber.niceScale(37000, true), 1e-9);
		assertEquals(50000, NiceNumber.niceScale(37000, false), 1e-9);
		assertEquals(20000, NiceNumber.niceScale(24999, true), 1e-9);
		assertEquals(100000, NiceNumber.niceScale(50001, false), 1e-9);
		assertEquals(50000, NiceNumber.niceScale(50000, true), 1e-9);
		assertEquals(50000, NiceNumber.niceScale(50000, false), 1e-9);
		assertEquals(0.25, NiceNumber.niceScale(0.3, true), 1e-12);
	}
}
