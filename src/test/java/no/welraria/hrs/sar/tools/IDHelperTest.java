/*
 * Checks the operation-ID helpers: reading the location from an ID, formatting an ID as
 * location-year-number, zero-padding predefined object IDs, and deciding from a system property
 * whether an operation belongs to the local location.
 */
package no.welraria.hrs.sar.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IDHelperTest {

	@Test
	void operationIdFormats() {
		// Per these expectations, the ID reads as three digits of location, four of year and seven
		// of number, so "012" "2024" "0000005" gives location 12 and "12-2024-5". A non-numeric ID
		// gives -1 and is formatted unchanged.
		assertEquals(12, IDHelper.getLocationOfOperation("01220240000005.0000009"));
		assertEquals(-1, IDHelper.getLocationOfOperation("Delta"));
		assertEquals("12-2024-5", IDHelper.formatOperationID("01220240000005"));
		assertEquals("Delta", IDHelper.formatOperationID("Delta"));
		assertEquals("0000009", IDHelper.getPredefinedObjectID(9));
		assertEquals("0000020", SpecialFacts.ACTIVATEDTIME);
		// System properties are shared by the whole JVM, so the old value is saved here and
		// restored in finally to keep other tests unaffected.
		String lOld = System.getProperty("sara.local.location");
		System.setProperty("sara.local.location", "12");
		try {
			assertTrue(IDHelper.isOpInMyOrg("01220240000005"));
			// The prefix "001" is location 1, which does not match the configured 12.
			assertFalse(IDHelper.isOpInMyOrg("00120240000005"));
		} finally {
			if (lOld == null) {
				System.clearProperty("sara.local.location");
			} else {
				System.setProperty("sara.local.location", lOld);
			}
		}
	}
}
