/*
 * Reads one WMS Layer element from a pull parser into its name, title, queryable flag, styles,
 * extents and child layers. Each child Layer is read by a recursive constructor call, and unknown
 * elements are skipped, so the parser ends on this layer's end tag. listWithChildren flattens the
 * tree depth first.
 */
package no.welraria.common.wms.capabilities;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A Layer of a WMS capabilities document, with the layers below it.
 */
public class Layer {

	private String name;
	private String title;
	private boolean queryable;
	private List<Style> styles = new ArrayList<Style>();
	private List<Extent> extents = new ArrayList<Extent>();
	private List<Layer> layers = new ArrayList<Layer>();

	/** Reads the Layer element the parser stands on, with its child layers. */
	Layer(XmlPullParser aParser) throws Exception {
		String lQueryable = aParser.getAttributeValue(null, "queryable");
		// Only "1" or "true" count as queryable, and a missing attribute gives false.
		queryable = "1".equals(lQueryable) || "true".equals(lQueryable);
		while (WMSCapabilities.nextChild(aParser)) {
			String lName = aParser.getName();
			if (lName.equals("Name")) {
				// nextText leaves the parser on the Name end tag, so the next nextChild call moves
				// past it.
				name = aParser.nextText();
			} else if (lName.equals("Title")) {
				title = aParser.nextText();
			} else if (lName.equals("Style")) {
				styles.add(new Style(aParser));
			} else if (lName.equals("Extent")) {
				extents.add(new Extent(aParser));
			} else if (lName.equals("Layer")) {
				layers.add(new Layer(aParser));
			} else {
				WMSCapabilities.skip(aParser);
			}
		}
	}

	/**
	 * @return this layer and all layers below it, depth first
	 */
	public List<Layer> listWithChildren() {
		List<Layer> lList = new ArrayList<Layer>();
		lList.add(this);
		for (Layer lChild : layers) {
			// Each child's subtree follows it: root A with children B (holding C) and D gives A,
			// B, C, D.
			lList.addAll(lChild.listWithChildren());
		}
		return lList;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean isQueryable() {
		return queryable;
	}

	public Style[] getStyles() {
		return styles.toArray(new Style[styles.size()]);
	}

	public Extent[] getExtent() {
		return extents.toArray(new Extent[extents.size()]);
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[layers.size()]);
	}
}
