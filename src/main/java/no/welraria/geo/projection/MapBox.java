package no.welraria.geo.projection;

import java.awt.geom.Rectangle2D;

/**
 * An axis-aligned rectangle in projected map metres: x, y is the lower left corner.
 */
public class MapBox extends Rectangle2D.Double {

	public MapBox(double aX, double aY, double aWidth, double aHeight) {
		super(aX, aY, aWidth, aHeight);
	}

	/**
	 * Returns the intersection of this box and aBox as a MapBox.
	 */
	@Override
	public MapBox createIntersection(Rectangle2D aBox) {
		MapBox lBox = new MapBox(0, 0, 0, 0);
		Rectangle2D.intersect(this, aBox, lBox);
		return lBox;
	}

	/**
	 * Returns aBox moved the least distance so that it lies inside this box, or null when it is
	 * wider or higher than this box.
	 */
	public MapBox createFitted(MapBox aBox) {
		if (aBox.getWidth() > getWidth() || aBox.getHeight() > getHeight())
			return null;
		double lX = Math.max(getMinX(), Math.min(aBox.getX(), getMaxX() - aBox.getWidth()));
		double lY = Math.max(getMinY(), Math.min(aBox.getY(), getMaxY() - aBox.getHeight()));
		return new MapBox(lX, lY, aBox.getWidth(), aBox.getHeight());
	}
}
