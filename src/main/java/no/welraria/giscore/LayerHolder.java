package no.welraria.giscore;

/**
 * A layer in a LayerSetting: whether it is on and active, and which of its sub-components are on.
 */
public class LayerHolder {

	private GisLayer gisLayer;
	private boolean on;
	private boolean active;
	private String[] subCompOn;

	public LayerHolder(GisLayer aLayer, boolean anOn, boolean anActive, String[] aSubCompOn) {
		gisLayer = aLayer;
		on = anOn;
		active = anActive;
		subCompOn = aSubCompOn;
	}

	public GisLayer getGisLayer() {
		return gisLayer;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean anOn) {
		on = anOn;
	}

	public boolean isActive() {
		return active;
	}

	public String[] getSubCompOn() {
		return subCompOn;
	}
}
