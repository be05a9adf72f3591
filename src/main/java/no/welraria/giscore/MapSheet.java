package no.welraria.giscore;

import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;

/**
 * A map sheet: its projection, the map box it covers, its scale and resolution. Subclasses give
 * the URLs of its raster images.
 */
public abstract class MapSheet {

	/** Pixels per metre of the sheet's resolution. */
	protected double pixPrMeter;
	/** Centre coordinates: '.' as decimal separator, up to 7 fraction digits. */
	protected NumberFormat centForm = new DecimalFormat("###.#######", new DecimalFormatSymbols(Locale.US));
	/** Box sizes in metres: '.' as decimal separator, up to 2 fraction digits. */
	protected NumberFormat boxForm = new DecimalFormat("#########.##", new DecimalFormatSymbols(Locale.US));

	protected String id;
	protected Projection proj;
	protected MapBox mapBox;
	protected double invScale;
	protected int dpi;
	protected String[] mapAttr;

	/**
	 * @param anId
	 *                   indicating the sheet
	 * @param aProj
	 *                   Coordinate transformation of the sheet
	 * @param aMBox
	 *                   The area in map coordinates the sheet covers
	 * @param anInvScale
	 *                   The inverse of the scale of the sheet
	 * @param aDpi
	 *                   Resolution in dots per inch
	 * @param aMapAttr
	 *                   Attribute names matching the type of map this is
	 */
	public MapSheet(String anId, Projection aProj, MapBox aMBox, double anInvScale, int aDpi,
			String[] aMapAttr) {
		id = anId;
		proj = aProj;
		mapBox = aMBox;
		invScale = anInvScale;
		dpi = aDpi;
		mapAttr = aMapAttr;
		pixPrMeter = dpiToPixPrMeter(aDpi);
	}

	public static double dpiToPixPrMeter(int aDpi) {
		return aDpi / 0.0254;
	}

	/**
	 * Returns the images that cover bBox (map coordinates).
	 */
	public abstract URL_GIS_Image[] getRasterURL(MapBox bBox) throws MalformedURLException;

	public String getId() {
		return id;
	}

	public Projection getProjection() {
		return proj;
	}

	public double getInvscale() {
		return invScale;
	}
}
