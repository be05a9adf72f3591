package no.welraria.giscore;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the leaves of a model tree that pass the filters.
 */
public class ObjectTreeProcess {

	/**
	 * Walks the tree depth first. A model that aNodeFilter rejects is skipped with all under it; a
	 * leaf is listed when aLeafFilter also accepts it and the names do not filter it out. A null
	 * filter accepts everything.
	 *
	 * @param anUnused not used
	 */
	public static List makeList(GisNodeModel aRoot, CommonFilter aNodeFilter,
			CommonFilter anUnused, CommonFilter aLeafFilter, NameFilterList aNames) {
		List<GisLeafModel> lList = new ArrayList<GisLeafModel>();
		NameFilter[] lNames = (aNames == null) ? null : aNames.getFilters();
		if (aRoot != null) addLeaves(aRoot, aNodeFilter, aLeafFilter, lNames, lList);
		return lList;
	}

	private static void addLeaves(CommonModel aModel, CommonFilter aNodeFilter,
			CommonFilter aLeafFilter, NameFilter[] aNames, List<GisLeafModel> aList) {
		if (aNodeFilter != null && !aNodeFilter.accept(aModel)) return;
		if (aModel instanceof GisNodeModel) {
			for (CommonModel lChild : ((GisNodeModel) aModel).getChildren()) {
				addLeaves(lChild, aNodeFilter, aLeafFilter, aNames, aList);
			}
		} else if (aModel instanceof GisLeafModel) {
			GisLeafModel lLeaf = (GisLeafModel) aModel;
			if ((aLeafFilter == null || aLeafFilter.accept(lLeaf))
					&& !NameFilterList.doNotDraw(lLeaf.getHieracialName(), 0, aNames)) {
				aList.add(lLeaf);
			}
		}
	}
}
