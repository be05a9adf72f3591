package no.welraria.tools;

import java.util.Calendar;

/**
 * Formats the UTC offset of a calendar's time zone at the calendar's time.
 */
public class UTCOffsetGen {

	/**
	 * Returns "UTC+hh:mm" or "UTC-hh:mm", e.g. "UTC+02:00" for Norwegian summer time.
	 */
	public static String computeOffset(Calendar aCal) {
		int lMinutes = aCal.getTimeZone().getOffset(aCal.getTimeInMillis()) / 60000;
		char lSign = (lMinutes < 0) ? '-' : '+';
		lMinutes = Math.abs(lMinutes);
		return String.format("UTC%c%02d:%02d", lSign, lMinutes / 60, lMinutes % 60);
	}
}
