package no.welraria.giscore;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.NormalMercator;
import no.welraria.geo.projection.Projection;
import no.welraria.util.SmartStringArray;

/**
 * Creates Mercator CMap sheets on request. Each sheet id encodes everything needed to rebuild that
 * sheet.
 */
public class CMapSearch implements SearchMapSheet {
	/**
	 * Sets the colorBy.
	 * 
	 * @param colorBy
	 *                   The colorBy to set
	 */
	public void setColorBy(String colorBy) {
		this.colorBy = colorBy;
	}

	/**
	 * Sets the colortable.
	 * 
	 * @param colortable
	 *                   The colortable to set
	 */
	public void setColortable(String colortable) {
		this.colortable = colortable;
	}

	/**
	 * Sets the layers.
	 * 
	 * @param layers
	 *                   The layers to set
	 */
	public void setLayers(String layers) {
		this.layers = layers;
	}

	/**
	 * Gets the colorBy.
	 * 
	 * @return Returns a String
	 */
	public String getColorBy() {
		return colorBy;
	}

	/**
	 * Gets the colortable.
	 * 
	 * @return Returns a String
	 */
	public String getColortable() {
		return colortable;
	}

	/**
	 * Gets the layers.
	 * 
	 * @return Returns a String
	 */
	public String getLayers() {
		return layers;
	}

	private String colorBy = "";
	private String colortable = "";
	private String layers = "";

	private GeoBox validGeoBox;

	private int presentationType = CMapSheet.CMAP_STANDARD;

	String baseURL;

	public static final String SEAMAP_BASE = "Sj\u00f8kart base";
	public static final String SEAMAP_FULL = "Sj\u00f8kart full";
	public static final String SEAMAP_STANDARD = "Sj\u00f8kart standard";

	public CMapSearch(String aBaseURL, int aPresentationType) {
		baseURL = aBaseURL;
		presentationType = aPresentationType;
		// The valid area starts at -180, -85 and spans 360 by 170, which keeps it away from the
		// poles where Mercator diverges.
		validGeoBox = new GeoBox(-180., -85., 360, 170);
	}

	/**
	 * Returns a map sheet for drawing the indicated area, same as
	 * getNearestMapSheet.
	 * 
	 * @param width
	 *                   of map surface
	 * @param height
	 *                   of map surface
	 * @param dpi
	 *                   dots per inch
	 * @param centLongitude
	 *                   center longitude
	 * @param centLatitude
	 *                   center latitude
	 * @param invScale
	 *                   1 in <i>scale</i> according to map scale
	 * @param mapAttributes
	 *                   Not used
	 * @param getLargest
	 *                   Not used
	 * @return A MapSheet, or null if the area can not be displayed
	 */
	public MapSheet getMapSheets(int width, int height, int dpi,
			double centLongitude, double centLatitude, double invScale,
			String[] mapAttributes, boolean getLargest) {

		return getNearestMapSheet(width, height, dpi, centLongitude, centLatitude,
				invScale, mapAttributes, getLargest);
	}

	/**
	 * Returns a map sheet for drawing the indicated area at the given scale.
	 * 
	 * @param width
	 *                   of map surface
	 * @param height
	 *                   of map surface
	 * @param dpi
	 *                   dots per inch
	 * @param centLongitude
	 *                   center longitude
	 * @param centLatitude
	 *                   center latitude
	 * @param invScale
	 *                   1 in <i>scale</i> according to map scale
	 * @param mapAttributes
	 *                   Not used
	 * @param getLargest
	 *                   Not used
	 * @return A MapSheet, or null if the center is invalid or the area can not be
	 *         displayed
	 */
	public MapSheet getNearestMapSheet(int width, int height, int dpi,
			double centLongitude, double centLatitude, double invScale,
			String[] mapAttributes, boolean getLargest) {
		// The bounds are strict: a latitude of exactly +/-90 or a longitude of exactly +/-180 is
		// rejected.
		if (!validLatLong(centLatitude, centLongitude))
			return null;

		String id = makeId(width, height, dpi, centLongitude, centLatitude,
				invScale);

		return makeMapSheet(width, height, dpi, centLongitude, centLatitude, invScale, id,
				baseURL);
	}

	private boolean validLatLong(double centLatitude, double centLongitude) {
		if (centLatitude >= 90.)
			return false;
		if (centLatitude <= -90.)
			return false;
		if (centLongitude >= 180.)
			return false;

		if (centLongitude <= -180.)
			return false;

		return true;
	}

	/**
	 * Creates a Mercator map sheet around the given center.
	 * 
	 * @return The sheet, or null if it lies outside the valid area
	 */
	private MapSheet makeMapSheet(int width, int height, int dpi,
			double centLongitude, double centLatitude, double invScale, String id,
			String aBaseURL) {
		// Every sheet gets its own projection centered on the requested point.
		Projection proj = new NormalMercator(centLatitude, centLongitude);
		double pixPrMeter = MapSheet.dpiToPixPrMeter(dpi);
		MapBox mBox = proj.calcMapBox(width, height, pixPrMeter, centLongitude,
				centLatitude, invScale);

		CMapSheet sheet = new CMapSheet(id, proj, mBox, invScale, dpi, null, aBaseURL,
				width, height, centLongitude, centLatitude, presentationType);

		sheet.setColorBy(colorBy);
		sheet.setLayers(layers);
		sheet.setColortable(colortable);

		// The valid area is projected with the sheet's own projection. A sheet is returned only if
		// its whole box fits inside, otherwise null.
		MapBox validMBox = sheet.getProjection().fwd(validGeoBox);

		// test if this map sheet will be able to display!
		if (validMBox.contains(mBox))
			return sheet;
		return null;
	}

	/**
	 * Returns a center adjusted to give a longitude and latitude that works
	 * 
	 * @param width
	 *                   of map surface
	 * @param height
	 *                   of map surface
	 * @param dpi
	 *                   dots per inch
	 * @param centLongitude
	 *                   center longitude
	 * @param centLatitude
	 *                   center latitude
	 * @param invScale
	 *                   1 in <i>scale</i> according to map scale
	 * @param mapAttributes
	 *                   Not used
	 * @param getLargest
	 *                   Not used
	 * @return The adjusted center coordinates, or null if the area can not be fitted
	 */
	public double[] getFittedCenter(int width, int height, int dpi,
			double centLongitude, double centLatitude, double invScale,
			String[] mapAttributes, boolean getLargest) {

		double pixPrMeter = MapSheet.dpiToPixPrMeter(dpi);
		Projection proj = new NormalMercator(centLatitude, centLongitude);

		MapBox mBox = proj.calcMapBox(width, height, pixPrMeter, centLongitude,
				centLatitude, invScale);

		GeoBox gBox = proj.inv(mBox);
		MapBox fittedGeo = validGeoBox.createFitted(gBox);
		if (fittedGeo == null)
			return null;

		MapBox validMapBox = proj.fwd(validGeoBox);
		// A null result means the requested box cannot be placed inside the valid area. Otherwise
		// the fitted center is converted back to geographic coordinates.
		MapBox fittedBox = validMapBox.createFitted(mBox);
		if (fittedBox == null)
			return null;

		double[] mapCoord = new double[2];
		double[] geoCoord = new double[2];
		mapCoord[0] = fittedBox.getCenterX();
		mapCoord[1] = fittedBox.getCenterY();
		proj.inv(mapCoord, geoCoord);
		return geoCoord;
	};

	public MapSheet getMapSheetFromId(String id) {
		return makeSheetFromId(id);
	}

	private String makeId(int width, int height, int dpi, double centLongitude, double centLatitude,
			double invScale) {

		String sep = ",";
		// Format "CMAP,width,height,dpi,lon,lat,invScale", seven fields that makeSheetFromId
		// parses by position. Changing the order or separator breaks ids already handed out.
		return "CMAP" + sep + width + sep + height + sep + dpi + sep + centLongitude
				+ sep + centLatitude + sep + invScale;

	}

	/**
	 * Recreates a map sheet from an id made by makeId.
	 */
	private MapSheet makeSheetFromId(String id) {

		String[] data = SmartStringArray.split(",", id);
		// Data[0] is not checked. A wrong field count throws RuntimeException, and a non-numeric
		// field throws NumberFormatException.
		if (data.length != 7)
			throw new RuntimeException("Wrong format " + id);
		int width = Integer.parseInt(data[1]);
		int height = Integer.parseInt(data[2]);
		int dpi = Integer.parseInt(data[3]);
		double centLongitude = Double.parseDouble(data[4]);
		double centLatitude = Double.parseDouble(data[5]);
		double invScale = Double.parseDouble(data[6]);

		// colorBy, layers and colortable are not part of the id, so a rebuilt sheet uses the
		// current values. It may also be null if the area is outside the valid box.
		return makeMapSheet(width, height, dpi, centLongitude, centLatitude,
				invScale, id, baseURL);
	}

	/**
	 * Returns the presentationType.
	 * 
	 * @return int
	 */
	public int getPresentationType() {
		return presentationType;
	}

	public String getTypeDescr() {
		switch (presentationType) {
		case CMapSheet.CMAP_BASE:
			return SEAMAP_BASE;
		case CMapSheet.CMAP_STANDARD:
			return SEAMAP_STANDARD;
		case CMapSheet.CMAP_FULL:
			return SEAMAP_FULL;
		// An unknown presentation type has no description and gives an empty string.
		default:
			return "";
		}
	}

}
