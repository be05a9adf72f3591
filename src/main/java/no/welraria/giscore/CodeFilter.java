package no.welraria.giscore;

/**
 * A filter over attribute codes made from a pattern such as "vei.*.tunnel", where "*" accepts any
 * name on its level. AttributeCodeMapping sets the mask and value; an attribute passes when the
 * bits of its code under the mask equal the value.
 */
public class CodeFilter {

	private String filterString;
	private String[] filterArray;
	private int mask = 0;
	private int value = 0;

	public CodeFilter(String aStrValMask) {
		filterString = aStrValMask;
		filterArray = aStrValMask.split("\\.");
		for (int i = 0; i < filterArray.length; i++) {
			if (filterArray[i].equals("*")) {
				filterArray[i] = null;
			}
		}
	}

	public String getFilterString() {
		return filterString;
	}

	/** The levels of the pattern, null for a "*" level. */
	public String[] getFilterArray() {
		return filterArray;
	}

	public int getMask() {
		return mask;
	}

	public void setMask(int aMask) {
		mask = aMask;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int aValue) {
		value = aValue;
	}

	public boolean accept(ObjectAttribute anAttr) {
		return (anAttr.getAttributeCode() & mask) == value;
	}
}
