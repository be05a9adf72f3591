package no.welraria.giscore;

/**
 * The state of a display setting that is kept between runs: centre, scale, default centre and
 * scale, map sheet and whether it is the current one.
 */
public class DisplayParameters {

	public String name;
	public double centerLatitude;
	public double centerLongitude;
	public double inverseScale;
	public double defCenterLatitude;
	public double defCenterLongitude;
	public double defInverseScale;
	public String mapSheetId;
	public boolean current;

	public DisplayParameters(String aName) {
		name = aName;
	}

	public void setCurrent(boolean aCurrent) {
		current = aCurrent;
	}

	public void setDefaultParameters(double aCentLongitude, double aCentLatitude,
			double anInvScale) {
		defCenterLongitude = aCentLongitude;
		defCenterLatitude = aCentLatitude;
		defInverseScale = anInvScale;
	}

	public void setGeoParameters(MapSheet aSheet, double aCentLongitude, double aCentLatitude,
			double anInvScale) {
		mapSheetId = aSheet.getId();
		centerLongitude = aCentLongitude;
		centerLatitude = aCentLatitude;
		inverseScale = anInvScale;
	}
}
