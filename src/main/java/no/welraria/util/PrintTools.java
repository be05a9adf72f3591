/*
 * Formats a length given in meters as text with one decimal and a unit, either kilometres or
 * nautical miles; Locale.US keeps the decimal mark a dot.
 */
package no.welraria.util;

import java.util.Locale;

/**
 * Formats distances for display.
 */
public class PrintTools {

	private static final double METER_PR_NAUTMILE = 1852.0;

	/** 5000 gives "5.0 km". */
	public static String meterToKm(double aMeters) {
		return String.format(Locale.US, "%.1f km", aMeters / 1000.0);
	}

	/** 5000 gives "2.7 nm". */
	public static String meterToNautmile(double aMeters) {
		return String.format(Locale.US, "%.1f nm", aMeters / METER_PR_NAUTMILE);
	}
}
