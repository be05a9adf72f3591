package no.welraria.giscore;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;

/**
 * A node of a model tree holding leaves and other nodes. The changes of its children climb as
 * GisEvents to the root, which hands them to its layer.
 */
public class GisNode implements GisNodeModel {

	private List<CommonModel> children = new ArrayList<CommonModel>();
	private GisNode parentNode;
	private GisLayer layer;
	private int coordType;

	/**
	 * @param aCoordType the coordinate type of the leaves, GisUtil.GEO_COORD or GisUtil.MAP_COORD
	 */
	public GisNode(int aCoordType) {
		coordType = aCoordType;
	}

	/**
	 * Adds a leaf or a node; sends an added event.
	 */
	public void add(CommonModel aChild) {
		setParentOf(aChild);
		children.add(aChild);
		fire(new GisEvent(this, GisEvent.ADDED, null, aChild));
	}

	/**
	 * Removes a child; sends a deleted event when it was there.
	 */
	public void remove(CommonModel aChild) {
		if (children.remove(aChild)) {
			fire(new GisEvent(this, GisEvent.DELETED, aChild, null));
		}
	}

	/**
	 * Puts aNew in the place of anOld. A change of selection is sent as a selected or deselected
	 * event, any other change as a replaced event. Nothing happens when anOld is not here.
	 */
	public void replace(CommonModel anOld, CommonModel aNew) {
		int lIndex = children.indexOf(anOld);
		if (lIndex < 0) return;
		setParentOf(aNew);
		children.set(lIndex, aNew);
		int lId = GisEvent.REPLACED;
		if (anOld.isSelected() != aNew.isSelected()) {
			lId = aNew.isSelected() ? GisEvent.SELECTED : GisEvent.DESELECTED;
		}
		fire(new GisEvent(this, lId, anOld, aNew));
	}

	public List<CommonModel> getChildren() {
		return children;
	}

	private void setParentOf(CommonModel aChild) {
		if (aChild instanceof GisLeaf) ((GisLeaf) aChild).setParent(this);
		else if (aChild instanceof GisNode) ((GisNode) aChild).parentNode = this;
	}

	/**
	 * Hands the event to the parent node, or at the root to the layer.
	 */
	protected void fire(GisEvent anEvent) {
		if (parentNode != null) parentNode.fire(anEvent);
		else if (layer != null) layer.update(anEvent);
	}

	public GisNodeModel getRootNode() {
		return (parentNode == null) ? this : parentNode.getRootNode();
	}

	public void setParent(GisLayer aParent) {
		layer = aParent;
	}

	public void dispose() {
		layer = null;
	}

	public int getCoordType() {
		return coordType;
	}

	public boolean canHide() {
		return false;
	}

	/**
	 * A node is never selected itself.
	 */
	public void setSelected(boolean aSelect) {
	}

	public boolean isSelected() {
		return false;
	}

	public Rectangle2D getCoordBounds2D() {
		Rectangle2D lBounds = null;
		for (CommonModel lChild : children) {
			Rectangle2D lChildBounds = lChild.getCoordBounds2D();
			if (lChildBounds == null) continue;
			if (lBounds == null) lBounds = (Rectangle2D) lChildBounds.clone();
			else lBounds.add(lChildBounds);
		}
		return lBounds;
	}

	public MapBox getMapBounds2D(Projection aProj) {
		Rectangle2D lBounds = getCoordBounds2D();
		if (lBounds == null) return null;
		if (coordType == GisUtil.GEO_COORD) {
			return aProj.fwd(new GeoBox(lBounds.getX(), lBounds.getY(), lBounds.getWidth(),
					lBounds.getHeight()));
		}
		return new MapBox(lBounds.getX(), lBounds.getY(), lBounds.getWidth(), lBounds.getHeight());
	}
}
