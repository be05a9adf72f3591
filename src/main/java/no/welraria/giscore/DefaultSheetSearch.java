package no.welraria.giscore;

import no.welraria.tools.Props;

/**
 * The predefined sea-chart sheet searches, one CMapSearch per presentation type on the CMap
 * server of the property sara.cmap.url.
 */
public class DefaultSheetSearch {

	private static SearchMapSheet[] seaSheetSearch = new SearchMapSheet[3];

	/**
	 * Returns the sea-chart search of presentation type i: CMapSheet.CMAP_BASE, CMAP_STANDARD or
	 * CMAP_FULL; null for any other i.
	 */
	public static SearchMapSheet getSeaSheetSearch(int i) {
		if (i < 0 || i >= seaSheetSearch.length)
			return null;
		if (seaSheetSearch[i] == null)
			seaSheetSearch[i] = new CMapSearch(Props.getProperty("sara.cmap.url"), i);
		return seaSheetSearch[i];
	}
}
