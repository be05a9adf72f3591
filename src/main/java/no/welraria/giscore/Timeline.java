package no.welraria.giscore;

import java.util.Date;

/**
 * The time navigator. A new timeline is hidden and has no position; setting a position shows it
 * and makes it the active one, whose time the map layers and WMS servers use.
 */
public class Timeline {

	private static Timeline active = null;

	private boolean hidden = true;
	private Date position = null;
	private TimeNavigatorListener navListener = null;

	public Timeline() {
	}

	public void setNavListener(TimeNavigatorListener aListener) {
		navListener = aListener;
	}

	/** @return the timeline last given a position, null when none was */
	public static Timeline getActive() {
		return active;
	}

	/**
	 * Moves the timeline to aDate, shows it, makes it the active one and tells its listener.
	 */
	public void setPosition(Date aDate) {
		position = aDate;
		hidden = false;
		active = this;
		if (navListener != null) {
			navListener.timeChanged(aDate);
		}
	}

	public boolean isHidden() {
		return hidden;
	}

	public Date getPosition() {
		return position;
	}
}
