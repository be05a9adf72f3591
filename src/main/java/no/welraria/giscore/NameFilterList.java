package no.welraria.giscore;

import java.util.ArrayList;
import java.util.List;

/**
 * The name filters of a layer or display setting: a leaf whose name one of them matches is not
 * drawn.
 */
public class NameFilterList {

	private List<NameFilter> filters = new ArrayList<NameFilter>();

	public void add(NameFilter aFilter) {
		filters.add(aFilter);
	}

	/**
	 * A new list holding the filters of this list and of the other.
	 */
	public NameFilterList addFilter(NameFilterList anOther) {
		NameFilterList lList = new NameFilterList();
		lList.filters.addAll(filters);
		lList.filters.addAll(anOther.filters);
		return lList;
	}

	/**
	 * The filters, null when there are none.
	 */
	public NameFilter[] getFilters() {
		return filters.isEmpty() ? null : filters.toArray(new NameFilter[filters.size()]);
	}

	/**
	 * True when one of the filters matches the name from the given level on.
	 */
	public static boolean doNotDraw(String[] aName, int aLevel, NameFilter[] aFilters) {
		if (aFilters == null) return false;
		for (NameFilter lFilter : aFilters) {
			if (lFilter.matches(aName, aLevel)) return true;
		}
		return false;
	}
}
