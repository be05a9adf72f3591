package no.welraria.giscore;

import java.util.Date;

/**
 * Listener of a Timeline (the time navigator).
 */
public interface TimeNavigatorListener {

	/** The timeline was moved to aDate. */
	public void timeChanged(Date aDate);

	/** The timeline was shown or hidden. */
	public void navStatusChanged();
}
