package no.welraria.geo.projection;

/**
 * A rectangle in geographic degrees: x is longitude and y latitude of the south-west corner.
 */
public class GeoBox extends MapBox {

	public GeoBox(double aX, double aY, double aWidth, double aHeight) {
		super(aX, aY, aWidth, aHeight);
	}
}
