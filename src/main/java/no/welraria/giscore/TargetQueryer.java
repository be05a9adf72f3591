package no.welraria.giscore;

import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;

/**
 * The source of the position of a tracked target.
 */
public interface TargetQueryer {

	/**
	 * Puts the target's longitude and latitude into aPos, NaN when they are not known.
	 */
	public void getPosition(String aTarget, Projection aProj, MapBox aBox, int aWidth,
			int aHeight, double[] aPos);
}
