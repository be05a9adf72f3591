package no.welraria.giscore;

import java.net.MalformedURLException;

import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;

/**
 * Map sheet whose raster image is requested from a CMap server.
 */
public class CMapSheet extends MapSheet {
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

	private String colorBy = "";
	private String colortable = "";
	private String layers = "";

	private int width;

	private int height;

	private double centLat;

	private double centLong;

	private String baseURL;

	public final static int CMAP_BASE = 0;
	public final static int CMAP_STANDARD = 1;
	public final static int CMAP_FULL = 2;

	private int presentationType = CMAP_STANDARD;

	/**
	 * Creates a new sheet.
	 * 
	 * @param anId
	 *                   indicating the sheet
	 * @param aProj
	 *                   Coordinate transformation to and from geographical, mercator
	 *                   coordinates
	 * @param aMBox
	 *                   The area in mercator coordinates this sheet should cover
	 * @param anInvScale
	 *                   The inverse of the the scale of this map
	 * @param aDpi
	 *                   Resolution in dots per inch
	 * @param aMapAttr
	 *                   Array of attribute names matching the type of map this is
	 * @param aBaseURL
	 *                   of the CMap server
	 * @param aWidth
	 *                   In pixels of projected area
	 * @param aHeight
	 *                   In pixels of projected area
	 * @param aCentLong
	 *                   Longitude of the center of the projected area
	 * @param aCentLat
	 *                   Latitude of the center of the projected area
	 * @param aPresentationType
	 *                   Indicates what may be shown in the sheet, such as base, standard
	 *                   or full map.
	 */
	public CMapSheet(String anId, Projection aProj, MapBox aMBox, double anInvScale,
			int aDpi, String[] aMapAttr, String aBaseURL, int aWidth, int aHeight,
			double aCentLong, double aCentLat, int aPresentationType) {

		super(anId, aProj, aMBox, anInvScale, aDpi, aMapAttr);

		width = aWidth;
		height = aHeight;
		centLat = aCentLat;
		centLong = aCentLong;
		baseURL = aBaseURL;
		presentationType = aPresentationType;
	}

	/**
	 * Creates a new sheet with the standard presentation type.
	 * 
	 * @param anId
	 *                   indicating the sheet
	 * @param aProj
	 *                   Coordinate transformation to and from geographical, mercator
	 *                   coordinates
	 * @param aMBox
	 *                   The area in mercator coordinates this sheet should cover
	 * @param anInvScale
	 *                   The inverse of the the scale of this map
	 * @param aDpi
	 *                   Resolution in dots per inch
	 * @param aMapAttr
	 *                   Array of attribute names matching the type of map this is
	 * @param aBaseURL
	 *                   of the CMap server
	 * @param aWidth
	 *                   In pixels of projected area
	 * @param aHeight
	 *                   In pixels of projected area
	 * @param aCentLong
	 *                   Longitude of the center of the projected area
	 * @param aCentLat
	 *                   Latitude of the center of the projected area
	 */
	public CMapSheet(String anId, Projection aProj, MapBox aMBox, double anInvScale,
			int aDpi, String[] aMapAttr, String aBaseURL, int aWidth, int aHeight,
			double aCentLong, double aCentLat) {

		// This constructor leaves presentationType at its CMAP_STANDARD initializer.
		super(anId, aProj, aMBox, anInvScale, aDpi, aMapAttr);
		width = aWidth;
		height = aHeight;
		centLat = aCentLat;
		centLong = aCentLong;
		baseURL = aBaseURL;
	}

	/**
	 * Generates an array of URLs that cover the mapBox
	 * 
	 * @param bBox
	 *                   Bounding box in map meter
	 * @return Array with a single URL
	 */
	@Override
	public URL_GIS_Image[] getRasterURL(MapBox bBox) throws MalformedURLException {
		URL_GIS_Image[] urls = new URL_GIS_Image[1];

		String urlString = makeURLString(bBox);
		// The whole box is served as a single image of the sheet's pixel size.
		urls[0] = new URL_GIS_Image(urlString, bBox, width, height);

		return urls;
	}

	/**
	 * Builds the image request URL for the given bounding box.
	 */
	private String makeURLString(MapBox bBox) {
		// The extents are in map meters and go out as SIZEEAST and SIZENORTH.
		double sizeX = bBox.getWidth();
		double sizeY = bBox.getHeight();

		StringBuffer buf = new StringBuffer(this.baseURL);

		// The pixel size is the one given at construction and does not follow bBox.
		buf.append("?WIDTH=").append(width);
		buf.append("&HEIGHT=").append(height);
		// pixPrMeter, centForm and boxForm are declared in MapSheet.
		buf.append("&RES=").append(pixPrMeter);
		// The center sent is always the stored sheet center, not the center of bBox.
		buf.append("&SLONG=").append(centForm.format(centLong));
		buf.append("&SLAT=").append(centForm.format(centLat));
		buf.append("&SIZEEAST=").append(boxForm.format(sizeX));
		buf.append("&SIZENORTH=").append(boxForm.format(sizeY));
		buf.append("&FORMAT=").append("GIF");
		buf.append("&DEBUG=").append("0");
		// STYLE is sent as the numeric type, one of CMAP_BASE, CMAP_STANDARD or CMAP_FULL.
		buf.append("&STYLE=").append(this.presentationType);
		// Optional parameters are left out when null or empty. Values are appended as given, so
		// they must already be valid in a query string.
		if (colorBy != null && colorBy.length() > 0)
			buf.append("&COLORBY=").append(colorBy);
		if (colortable != null && colortable.length() > 0)
			buf.append("&COLOR_TABLE=").append(colortable);
		if (layers != null && layers.length() > 0)
			buf.append("&LAYERS=").append(layers);
		return buf.toString();
	}

}
