package no.welraria.hrs.sar.tools;

import java.util.ArrayList;
import java.util.List;

import no.welraria.geo.Position;
import no.welraria.tools.Props;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One change of a field or relation of an object, sent as an update_object element:
 * <update_object id field fieldType factType changed_by changed_on_location given_time comment>
 * with two children, the old value and then the new one. A value is written as
 * <string_data string_val>, <datetime_data date_val> (a Long, millis), <numeric_data num_val>
 * (another Number), <location_data lat long> (a Position) or <string_array_data> holding one
 * <string_data> per entry (a String[]).
 */
public class ChangeObject {

	private String objID;
	private String fieldName;
	private int fieldType = 0;
	private int factType = 0;
	private String changedBy;
	private String changedOnLocation;
	private long time;
	private long givenTime;
	private String comment;
	private Object fromObj;
	private Object toObj;

	/**
	 * A change made here and now, by this user at the local location.
	 */
	public ChangeObject() {
		time = System.currentTimeMillis();
		givenTime = time;
		changedBy = System.getProperty("user.name");
		changedOnLocation = Props.getProperty("sara.local.location");
	}

	/**
	 * Reads an update_object element. aTime is the datetime_data of its update document; the
	 * given time is that time unless the element names its own.
	 */
	public ChangeObject(Element aUpdateObject, long aTime) {
		objID = aUpdateObject.getAttribute("id");
		fieldName = aUpdateObject.getAttribute("field");
		fieldType = parseInt(aUpdateObject.getAttribute("fieldType"));
		factType = parseInt(aUpdateObject.getAttribute("factType"));
		changedBy = aUpdateObject.getAttribute("changed_by");
		changedOnLocation = aUpdateObject.getAttribute("changed_on_location");
		comment = aUpdateObject.getAttribute("comment");
		time = aTime;
		String lGiven = aUpdateObject.getAttribute("given_time");
		givenTime = (lGiven.length() > 0) ? Long.parseLong(lGiven) : aTime;
		List<Element> lValues = childElements(aUpdateObject);
		if (lValues.size() > 0) {
			fromObj = readValue(lValues.get(0));
		}
		if (lValues.size() > 1) {
			toObj = readValue(lValues.get(1));
		}
	}

	public Element getAsXmlElement(Document aDoc) {
		Element lEl = aDoc.createElement("update_object");
		setAttribute(lEl, "id", objID);
		setAttribute(lEl, "field", fieldName);
		lEl.setAttribute("fieldType", "" + fieldType);
		lEl.setAttribute("factType", "" + factType);
		setAttribute(lEl, "changed_by", changedBy);
		setAttribute(lEl, "changed_on_location", changedOnLocation);
		lEl.setAttribute("given_time", "" + givenTime);
		setAttribute(lEl, "comment", comment);
		lEl.appendChild(valueElement(aDoc, fromObj));
		lEl.appendChild(valueElement(aDoc, toObj));
		return lEl;
	}

	private static Element valueElement(Document aDoc, Object aValue) {
		Element lEl;
		if (aValue instanceof String[]) {
			lEl = aDoc.createElement("string_array_data");
			for (String lEntry : (String[]) aValue) {
				lEl.appendChild(valueElement(aDoc, lEntry));
			}
		} else if (aValue instanceof Long) {
			lEl = aDoc.createElement("datetime_data");
			lEl.setAttribute("date_val", aValue.toString());
		} else if (aValue instanceof Number) {
			lEl = aDoc.createElement("numeric_data");
			lEl.setAttribute("num_val", aValue.toString());
		} else if (aValue instanceof Position) {
			lEl = aDoc.createElement("location_data");
			lEl.setAttribute("lat", "" + ((Position) aValue).getLatitude());
			lEl.setAttribute("long", "" + ((Position) aValue).getLongitude());
		} else {
			lEl = aDoc.createElement("string_data");
			setAttribute(lEl, "string_val", (String) aValue);
		}
		return lEl;
	}

	/** A value element without its value attribute reads as null. */
	private static Object readValue(Element aEl) {
		String lName = aEl.getTagName();
		if (lName.equals("string_array_data")) {
			List<Element> lEntries = childElements(aEl);
			String[] lArray = new String[lEntries.size()];
			for (int i = 0; i < lArray.length; i++) {
				lArray[i] = (String) readValue(lEntries.get(i));
			}
			return lArray;
		} else if (lName.equals("datetime_data")) {
			return aEl.hasAttribute("date_val") ? Long.valueOf(aEl.getAttribute("date_val")) : null;
		} else if (lName.equals("numeric_data")) {
			return aEl.hasAttribute("num_val") ? Double.valueOf(aEl.getAttribute("num_val")) : null;
		} else if (lName.equals("location_data")) {
			return aEl.hasAttribute("lat") ? new Position(Double.parseDouble(aEl.getAttribute("lat")),
					Double.parseDouble(aEl.getAttribute("long"))) : null;
		}
		return aEl.hasAttribute("string_val") ? aEl.getAttribute("string_val") : null;
	}

	private static List<Element> childElements(Element aEl) {
		List<Element> lList = new ArrayList<Element>();
		for (Node n = aEl.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				lList.add((Element) n);
			}
		}
		return lList;
	}

	private static void setAttribute(Element aEl, String aName, String aValue) {
		if (aValue != null) {
			aEl.setAttribute(aName, aValue);
		}
	}

	private static int parseInt(String aValue) {
		return (aValue.length() > 0) ? Integer.parseInt(aValue) : 0;
	}

	public void setObjID(String aId) {
		objID = aId;
	}

	public String getObjID() {
		return objID;
	}

	public void setFieldName(String aName) {
		fieldName = aName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFactType(int aType) {
		factType = aType;
	}

	public void setToObj(Object aObject) {
		toObj = aObject;
	}

	public Object getToObject() {
		return toObj;
	}

	public void setFromObj(Object aObject) {
		fromObj = aObject;
	}

	public long getGivenTime() {
		return givenTime;
	}

	public long getTime() {
		return time;
	}

	public String getComment() {
		return comment;
	}

	/** The new value as a datetime (millis). */
	public long getNewDateLong() {
		return ((Number) toObj).longValue();
	}

	public String getOldString() {
		return (String) fromObj;
	}

	public String getNewString() {
		return (String) toObj;
	}
}
