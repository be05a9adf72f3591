package no.welraria.giscore;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts what all of its filters accept.
 */
public class CompositeCommonFilter extends CommonFilter {

	private List<CommonFilter> filters = new ArrayList<CommonFilter>();

	/**
	 * Adds a filter; a null filter is ignored.
	 */
	public void add(CommonFilter aFilter) {
		if (aFilter != null) filters.add(aFilter);
	}

	public boolean accept(CommonModel aModel) {
		for (CommonFilter lFilter : filters) {
			if (!lFilter.accept(aModel)) return false;
		}
		return true;
	}
}
