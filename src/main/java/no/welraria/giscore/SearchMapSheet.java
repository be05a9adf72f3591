package no.welraria.giscore;

/**
 * Finds the map sheet to draw a view with, for a centre and scale or by its id.
 */
public interface SearchMapSheet {

	/**
	 * Returns the sheet nearest to the view of width by height pixels at dpi around the centre at
	 * scale 1:invScale, or null when there is none.
	 */
	MapSheet getNearestMapSheet(int width, int height, int dpi, double centLongitude,
			double centLatitude, double invScale, String[] mapAttributes, boolean getLargest);

	/**
	 * Returns a centre {longitude, latitude} near the given one whose view can be drawn, or null.
	 */
	double[] getFittedCenter(int width, int height, int dpi, double centLongitude,
			double centLatitude, double invScale, String[] mapAttributes, boolean getLargest);

	/**
	 * Returns the sheet with this id.
	 */
	MapSheet getMapSheetFromId(String id);
}
