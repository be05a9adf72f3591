package no.welraria.hrs.sar.tools;

import no.welraria.tools.Props;

/**
 * Static helpers on id strings. An operation id is LLL YYYY NNNNNNN written without spaces: a
 * 3-digit location, the year and a 7-digit serial. Object ids are "<op>.<fact>" and
 * "<op>.<resource>.<fact>".
 */
public class IDHelper {

	/**
	 * Returns the location in the first three digits of the id, or -1 when they are not numeric.
	 */
	public static int getLocationOfOperation(String aOperationId) {
		if (aOperationId == null || aOperationId.length() < 3) {
			return -1;
		}
		try {
			return Integer.parseInt(aOperationId.substring(0, 3));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Formats an operation id as "L-YYYY-N" without leading zeros, e.g. "00120240000005" gives
	 * "1-2024-5". Other ids are returned unchanged.
	 */
	public static String formatOperationID(String aOperationId) {
		if (aOperationId == null || !aOperationId.matches("\\d{14}")) {
			return aOperationId;
		}
		return Integer.parseInt(aOperationId.substring(0, 3)) + "-" + aOperationId.substring(3, 7) + "-"
				+ Integer.parseInt(aOperationId.substring(7));
	}

	/**
	 * True when the operation's location is the local one, "sara.local.location".
	 */
	public static boolean isOpInMyOrg(String aOperationId) {
		String lLocal = Props.getProperty("sara.local.location");
		return lLocal != null && getLocationOfOperation(aOperationId) == Integer.parseInt(lLocal.trim());
	}

	/**
	 * Returns the id of predefined object n as 7 digits, e.g. 9 gives "0000009".
	 */
	public static String getPredefinedObjectID(int n) {
		return String.format("%07d", n);
	}
}
