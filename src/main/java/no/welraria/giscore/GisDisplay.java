package no.welraria.giscore;

import no.welraria.geo.projection.GeoBox;

/**
 * The display of a theme: runs the display commands of its settings, says whether to draw, and
 * keeps the region of the detail window.
 */
public class GisDisplay {

	private boolean doDraw = true;
	private GeoBox detailRegion;

	/**
	 * Hands the command to the display setting, which runs it.
	 */
	public void executeCommand(DisplayCommand aCommand, DisplaySetting aDisp) {
		aDisp.handleCommand(aCommand);
	}

	public boolean doDraw() {
		return doDraw;
	}

	public void setDoDraw(boolean aDoDraw) {
		doDraw = aDoDraw;
	}

	/**
	 * Keeps the region the detail window now shows.
	 */
	public void currDetailSettingUpdated(GeoBox aBox) {
		detailRegion = aBox;
	}

	public GeoBox getDetailRegion() {
		return detailRegion;
	}
}
