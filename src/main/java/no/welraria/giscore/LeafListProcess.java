/*
 * Filters another iterator lazily: hasNext pulls items until one passes the filter and holds it in
 * next until next() hands it out.
 */
package no.welraria.giscore;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the items of another iterator that the filter accepts.
 */
public class LeafListProcess implements Iterator {

	private Iterator it;
	private CompositeCommonFilter filter;
	private Object next;

	public LeafListProcess(Iterator anIt, CompositeCommonFilter aFilter) {
		it = anIt;
		filter = aFilter;
	}

	public boolean hasNext() {
		while (next == null && it.hasNext()) {
			Object lItem = it.next();
			// Each item is cast to CommonModel, so the source must yield only models.
			if (filter.accept((CommonModel) lItem)) next = lItem;
		}
		return next != null;
	}

	public Object next() {
		if (!hasNext()) throw new NoSuchElementException();
		Object lItem = next;
		next = null;
		return lItem;
	}
}
