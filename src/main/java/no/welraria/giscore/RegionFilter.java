package no.welraria.giscore;

import java.awt.geom.Rectangle2D;

import no.welraria.geo.projection.MapBox;

/**
 * Accepts the models whose coordinate bounds touch the region (a GeoBox for geographic trees).
 * Bounds without width or height, such as those of a point, count too. A null region accepts
 * everything; a model without bounds is not accepted.
 */
public class RegionFilter extends CommonFilter {

	private MapBox region;

	public RegionFilter(MapBox aRegion) {
		region = aRegion;
	}

	public boolean accept(CommonModel aModel) {
		if (region == null) return true;
		Rectangle2D lBounds = aModel.getCoordBounds2D();
		return lBounds != null
				&& lBounds.getMaxX() >= region.getMinX() && lBounds.getMinX() <= region.getMaxX()
				&& lBounds.getMaxY() >= region.getMinY() && lBounds.getMinY() <= region.getMaxY();
	}
}
