package no.welraria.geo.projection;

/**
 * Ellipsoidal (WGS84) normal Mercator projection with its central meridian at the given longitude
 * and true scale at the given latitude. North is measured from the equator. Valid to +/-85
 * degrees latitude.
 */
public class NormalMercator extends Projection {

	private static final double E = Math.sqrt(E2);

	private double centLongitude;
	/** Radius of the projection: A times the scale factor on the equator. */
	private double radius;

	public NormalMercator(double aCentLatitude, double aCentLongitude) {
		centLongitude = aCentLongitude;
		double s = Math.sin(Math.toRadians(aCentLatitude));
		radius = A * Math.cos(Math.toRadians(aCentLatitude)) / Math.sqrt(1 - E2 * s * s);
		validLatitude = 85;
	}

	@Override
	protected void fwdPoint(double aLong, double aLat, double[] aDst, int anOff) {
		double lLat = Math.toRadians(aLat);
		double es = E * Math.sin(lLat);
		aDst[anOff] = radius * Math.toRadians(aLong - centLongitude);
		aDst[anOff + 1] = radius * Math.log(Math.tan(Math.PI / 4 + lLat / 2)
				* Math.pow((1 - es) / (1 + es), E / 2));
	}

	@Override
	protected void invPoint(double anEast, double aNorth, double[] aDst, int anOff) {
		double t = Math.exp(-aNorth / radius);
		double lLat = Math.PI / 2 - 2 * Math.atan(t);
		// Fixed-point iteration for the latitude; it converges within a few steps.
		for (int i = 0; i < 15; i++) {
			double es = E * Math.sin(lLat);
			lLat = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - es) / (1 + es), E / 2));
		}
		aDst[anOff] = centLongitude + Math.toDegrees(anEast / radius);
		aDst[anOff + 1] = Math.toDegrees(lLat);
	}
}
