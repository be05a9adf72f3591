package no.welraria.geo.projection;

/**
 * The WGS84 ellipsoid: metres per degree of latitude and of longitude at a latitude, and short
 * distances from them.
 */
public class Ellipsoid {

	/** Semi-major axis in metres. */
	static final double A = 6378137.0;
	/** Flattening. */
	private static final double F = 1 / 298.257223563;
	/** First eccentricity squared. */
	static final double E2 = F * (2 - F);

	/** Metres per degree of latitude at aLatitude (degrees). */
	public static double getLatitudeToMeter(double aLatitude) {
		double s = Math.sin(Math.toRadians(aLatitude));
		double w = 1 - E2 * s * s;
		return Math.toRadians(A * (1 - E2) / (w * Math.sqrt(w)));
	}

	/** Metres per degree of longitude at aLatitude (degrees). */
	public static double getLongitudeToMeter(double aLatitude) {
		double lat = Math.toRadians(aLatitude);
		double s = Math.sin(lat);
		return Math.toRadians(A * Math.cos(lat) / Math.sqrt(1 - E2 * s * s));
	}

	/** Degrees of latitude per metre at aLatitude (degrees). */
	public static double getMeterToLatitude(double aLatitude) {
		return 1 / getLatitudeToMeter(aLatitude);
	}

	/** Degrees of longitude per metre at aLatitude (degrees). */
	public static double getMeterToLongitude(double aLatitude) {
		return 1 / getLongitudeToMeter(aLatitude);
	}

	/**
	 * Fills aDist[0] with the metres east and aDist[1] with the metres north from point 1 to
	 * point 2, with the factors at their mean latitude.
	 */
	public static void calcDistance(double aLat1, double aLong1, double aLat2, double aLong2, double[] aDist) {
		double lMidLat = (aLat1 + aLat2) / 2;
		aDist[0] = (aLong2 - aLong1) * getLongitudeToMeter(lMidLat);
		aDist[1] = (aLat2 - aLat1) * getLatitudeToMeter(lMidLat);
	}
}
