package no.welraria.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String array helpers.
 */
public class SmartStringArray {

	/**
	 * Splits aString on the literal aSeparator, keeping empty fields: "a,,b," gives "a", "", "b"
	 * and "".
	 */
	public static String[] split(String aSeparator, String aString) {
		List<String> lParts = new ArrayList<String>();
		int lPos = 0;
		int lNext;
		while ((lNext = aString.indexOf(aSeparator, lPos)) >= 0) {
			lParts.add(aString.substring(lPos, lNext));
			lPos = lNext + aSeparator.length();
		}
		lParts.add(aString.substring(lPos));
		return lParts.toArray(new String[lParts.size()]);
	}
}
