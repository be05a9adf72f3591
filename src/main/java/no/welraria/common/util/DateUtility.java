package no.welraria.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatting for service requests.
 */
public class DateUtility {

	/**
	 * Appends aTime as yyyy-MM-dd'T'HH:mm:ss in UTC to aSb (no zone designator).
	 */
	public static void formatDateTime(Date aTime, StringBuffer aSb) {
		SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		lFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		aSb.append(lFormat.format(aTime));
	}
}
