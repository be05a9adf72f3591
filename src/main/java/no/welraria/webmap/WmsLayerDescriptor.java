package no.welraria.webmap;

import org.w3c.dom.Element;

/**
 * One layer of a WMS server: the shown name, the WMS layer name (id) used in requests, its style,
 * whether it is on and whether it can be queried for feature info.
 */
public class WmsLayerDescriptor {

	private String name;
	private String id;
	private String style;
	private boolean on;
	private boolean queryable;

	public WmsLayerDescriptor(String aName, String aId, String aStyle, boolean aOn, boolean aQueryable) {
		this.name = aName;
		this.id = aId;
		this.style = aStyle;
		this.on = aOn;
		this.queryable = aQueryable;
	}

	/**
	 * Reads a configured layer element, e.g. &lt;layer name="Kyst" id="coast" style="" on="true"
	 * queryable="false"/&gt;. on and queryable are true only for "true", ignoring case.
	 */
	public WmsLayerDescriptor(Element aElem) {
		this(aElem.getAttribute("name"), aElem.getAttribute("id"), aElem.getAttribute("style"),
				aElem.getAttribute("on").equalsIgnoreCase("true"), aElem.getAttribute("queryable")
						.equalsIgnoreCase("true"));
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getStyle() {
		return style;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean aOn) {
		this.on = aOn;
	}

	public boolean isQueryable() {
		return queryable;
	}

	public WmsLayerDescriptor deepCopy() {
		return new WmsLayerDescriptor(name, id, style, on, queryable);
	}

	/** Two descriptors are equal when they have the same id. */
	public boolean equals(Object aObj) {
		if (!(aObj instanceof WmsLayerDescriptor)) {
			return false;
		}
		String lId = ((WmsLayerDescriptor) aObj).id;
		return id == null ? lId == null : id.equals(lId);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
