package no.welraria.giscore;

import java.util.List;

import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;

/**
 * A node of a model tree; the root node belongs to a layer.
 */
public interface GisNodeModel extends CommonModel {

	public void setParent(GisLayer aParent);

	/**
	 * Called when the layer no longer uses this node as its root.
	 */
	public void dispose();

	/**
	 * The coordinate type of the tree (GisUtil.GEO_COORD or GisUtil.MAP_COORD).
	 */
	public int getCoordType();

	/**
	 * The bounds of the tree in the map coordinates of the projection, null when it is empty.
	 */
	public MapBox getMapBounds2D(Projection aProj);

	/**
	 * The leaves and nodes directly under this node.
	 */
	public List<CommonModel> getChildren();
}
