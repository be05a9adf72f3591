package no.welraria.giscore;

import java.awt.Graphics2D;
import java.util.Iterator;

/**
 * Maps the leaves of a layer to what is drawn for them.
 */
public abstract class PresentationMapper {

	/**
	 * A filter of the leaves shown at the inverse scale, null when all are.
	 */
	public abstract CommonFilter makeFilter(double anInvScale);

	/**
	 * Reads the presentation again.
	 */
	public abstract void reload();

	/**
	 * Draws the leaves of the iterator (null draws nothing) for the display setting.
	 *
	 * @param anUnused not used
	 */
	public abstract void draw(Graphics2D aG2d, DisplayWindowIF aWin, DisplaySetting aDisp,
			Object anUnused, Iterator anIt);
}
