package no.welraria.giscore;

/**
 * A hierarchical attribute name such as "vei.riks.tunnel", with the int code that
 * AttributeCodeMapping gives it.
 */
public class ObjectAttribute {

	private String attributeString;
	private String[] attributeArray;
	private int attributeCode = 0;

	public ObjectAttribute(String anAttr) {
		attributeString = anAttr;
		attributeArray = anAttr.split("\\.");
	}

	public String getAttributeString() {
		return attributeString;
	}

	/** The levels of the name, "vei.riks.tunnel" gives vei, riks and tunnel. */
	public String[] getAttributeArray() {
		return attributeArray;
	}

	public int getAttributeCode() {
		return attributeCode;
	}

	public void setAttributeCode(int aCode) {
		attributeCode = aCode;
	}
}
