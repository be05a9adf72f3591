package no.welraria.geo.projection;

/**
 * Universal Transverse Mercator on WGS84 for one zone: scale 0.9996 on the central meridian,
 * false easting 500000 m and, on the southern hemisphere, false northing 10000000 m. Uses the
 * usual series in the fourth to sixth power of the longitude difference, valid to +/-84 degrees.
 */
public class UTM extends Projection {

	private static final double K0 = 0.9996;
	private static final double EP2 = E2 / (1 - E2);
	/** Factor of the meridian arc length series. */
	private static final double M0 = 1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * E2 * E2 * E2 / 256;

	private double centLongitude;
	private double falseNorthing;

	/**
	 * @param aZone
	 *                   UTM zone 1..60; its central meridian is aZone * 6 - 183 degrees
	 * @param aNorth
	 *                   true on the northern hemisphere
	 */
	public UTM(int aZone, boolean aNorth) {
		centLongitude = aZone * 6 - 183;
		falseNorthing = aNorth ? 0 : 10000000;
		validLatitude = 84;
	}

	/** Length of the meridian arc from the equator to aLat (radians). */
	private static double arc(double aLat) {
		double e4 = E2 * E2, e6 = e4 * E2;
		return A * (M0 * aLat - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * aLat)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * aLat)
				- 35 * e6 / 3072 * Math.sin(6 * aLat));
	}

	@Override
	protected void fwdPoint(double aLong, double aLat, double[] aDst, int anOff) {
		double lLat = Math.toRadians(aLat);
		double s = Math.sin(lLat), c = Math.cos(lLat);
		double n = A / Math.sqrt(1 - E2 * s * s);
		double t = s * s / (c * c);
		double cc = EP2 * c * c;
		double a = Math.toRadians(aLong - centLongitude) * c;
		aDst[anOff] = 500000 + K0 * n * (a + (1 - t + cc) * a * a * a / 6
				+ (5 - 18 * t + t * t + 72 * cc - 58 * EP2) * Math.pow(a, 5) / 120);
		aDst[anOff + 1] = falseNorthing + K0 * (arc(lLat) + n * s / c * (a * a / 2
				+ (5 - t + 9 * cc + 4 * cc * cc) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * cc - 330 * EP2) * Math.pow(a, 6) / 720));
	}

	@Override
	protected void invPoint(double anEast, double aNorth, double[] aDst, int anOff) {
		double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
		double mu = (aNorth - falseNorthing) / K0 / (A * M0);
		// Footpoint latitude: the latitude whose meridian arc is the northing.
		double lat1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ 151 * Math.pow(e1, 3) / 96 * Math.sin(6 * mu)
				+ 1097 * Math.pow(e1, 4) / 512 * Math.sin(8 * mu);
		double s = Math.sin(lat1), c = Math.cos(lat1);
		double cc = EP2 * c * c;
		double t = s * s / (c * c);
		double w = 1 - E2 * s * s;
		double n = A / Math.sqrt(w);
		double r = A * (1 - E2) / (w * Math.sqrt(w));
		double d = (anEast - 500000) / (n * K0);
		double lLat = lat1 - n * s / c / r * (d * d / 2
				- (5 + 3 * t + 10 * cc - 4 * cc * cc - 9 * EP2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t + 298 * cc + 45 * t * t - 252 * EP2 - 3 * cc * cc) * Math.pow(d, 6) / 720);
		double lLong = (d - (1 + 2 * t + cc) * d * d * d / 6
				+ (5 - 2 * cc + 28 * t - 3 * cc * cc + 8 * EP2 + 24 * t * t) * Math.pow(d, 5) / 120) / c;
		aDst[anOff] = centLongitude + Math.toDegrees(lLong);
		aDst[anOff + 1] = Math.toDegrees(lLat);
	}
}
