package no.welraria.giscore;

import java.util.List;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;

/**
 * What one window shows of a layer: the root, the region (a GeoBox for a geographic tree, else a
 * MapBox), the inverse scale, the name filters, and the leaves inside the region, kept current
 * as the tree changes.
 */
public class LeafInside {

	private GisNodeModel root;
	private MapBox region;
	private double inverseScale;
	private NameFilterList nameFilterList;
	private List leafs;

	public LeafInside(GisNodeModel aRoot, MapBox aMapRegion, GeoBox aGeoRegion, double anInvScale,
			NameFilterList aNameFilterList) {
		boolean lGeo = aRoot != null && aRoot.getCoordType() == GisUtil.GEO_COORD;
		region = lGeo ? aGeoRegion : aMapRegion;
		inverseScale = anInvScale;
		nameFilterList = aNameFilterList;
		updateRootNode(aRoot);
	}

	/**
	 * Takes a new root and lists its leaves inside the region again.
	 */
	public void updateRootNode(GisNodeModel aRoot) {
		root = aRoot;
		leafs = ObjectTreeProcess.makeList(root, new RegionFilter(region), null, null,
				nameFilterList);
	}

	/**
	 * Brings the list up to date with a change of the tree: added or replacing leaves inside the
	 * region are put in, deleted or replaced ones taken out; a change of a node lists the tree
	 * again.
	 *
	 * @return true when the change touched the region
	 */
	public boolean handleEvent(CommonModel anOld, CommonModel aNew, int anEventId) {
		if (anOld instanceof GisNodeModel || aNew instanceof GisNodeModel) {
			updateRootNode(root);
			return true;
		}
		boolean lTouched = anOld != null && leafs.remove(anOld);
		if (aNew != null && anEventId != GisEvent.DELETED && isInside((GisLeafModel) aNew)) {
			leafs.add(aNew);
			lTouched = true;
		}
		return lTouched;
	}

	private boolean isInside(GisLeafModel aLeaf) {
		return new RegionFilter(region).accept(aLeaf) && !NameFilterList.doNotDraw(
				aLeaf.getHieracialName(), 0, (nameFilterList == null) ? null : nameFilterList.getFilters());
	}

	public GisNodeModel getRootNode() {
		return root;
	}

	public NameFilterList getNameFilterList() {
		return nameFilterList;
	}

	public List leafsInside() {
		return leafs;
	}

	public double getInverseScale() {
		return inverseScale;
	}

	public MapBox getRegion() {
		return region;
	}
}
