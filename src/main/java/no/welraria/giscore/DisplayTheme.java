package no.welraria.giscore;

/**
 * A theme of the map window: its layers, its GisDisplay, whether it is the current theme and
 * whether its objects may be selected and edited.
 */
public class DisplayTheme {

	private String name;
	private GisLayer[] layers;
	private GisDisplay gisDisplay = new GisDisplay();
	private boolean current = false;
	private boolean editable = false;
	private double centerLatitude;
	private double centerLongitude;

	public DisplayTheme(String aName, GisLayer[] aLayers) {
		name = aName;
		layers = aLayers;
	}

	/**
	 * The layers of the theme; the same for every window.
	 */
	public GisLayer[] listAllLayer(DisplayWindowIF aWin) {
		return layers;
	}

	public GisDisplay getGisDisplay() {
		return gisDisplay;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean aCurrent) {
		current = aCurrent;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean anEditable) {
		editable = anEditable;
	}

	/**
	 * Keeps the centre its display settings last moved to.
	 */
	public void setCenterPos(double aLatitude, double aLongitude) {
		centerLatitude = aLatitude;
		centerLongitude = aLongitude;
	}
}
