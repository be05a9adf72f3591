package no.welraria.geo;

/**
 * A position in degrees of latitude and longitude.
 */
public class Position {

	private double latitude;
	private double longitude;

	public Position(double aLatitude, double aLongitude) {
		latitude = aLatitude;
		longitude = aLongitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
