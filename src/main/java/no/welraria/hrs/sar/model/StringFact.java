package no.welraria.hrs.sar.model;

import java.util.Calendar;
import java.util.Objects;

import no.welraria.hrs.sar.tools.ChangeObject;
import no.welraria.hrs.sar.tools.IDHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A fact holding one text value (FACTTYPE_STRING). The value is changed by sending a change
 * document through the owner; it changes here when the change comes back to change().
 */
public class StringFact extends Fact {

	private String value;

	public StringFact(String aBusName, String aItemName, int aPos1, int aPos2, String aLabel, boolean aCompulsory,
			String aRelation, boolean aEdit, String aOrigId, int aVersion, String aValue) {
		super(aBusName, aItemName, aPos1, aPos2, aLabel, aCompulsory, aRelation, aEdit, aOrigId, aVersion);
		value = aValue;
	}

	/**
	 * Reads a fact element; the value is the string_val of its string_data child.
	 */
	public StringFact(String aBusName, String aId, Element aElem) {
		super(aBusName, aId, aElem);
		NodeList lData = aElem.getElementsByTagName("string_data");
		if (lData.getLength() > 0) {
			value = ((Element) lData.item(0)).getAttribute("string_val");
		}
	}

	public String getType() {
		return "string";
	}

	public int getIntType() {
		return FACTTYPE_STRING;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		return (value != null) ? value : "";
	}

	/**
	 * The basis element with type="2" and the value as a string_data child.
	 */
	public Element getFactAsXmlElement(Document aDoc) {
		Element lEl = getBasisAsXmlElement(aDoc);
		lEl.setAttribute(ATT_TYPE, "" + getIntType());
		Element lData = lEl.getOwnerDocument().createElement("string_data");
		lData.setAttribute("string_val", getValueAsString());
		lEl.appendChild(lData);
		return lEl;
	}

	public boolean isValid(Object aValue) {
		return aValue == null || aValue instanceof String;
	}

	/**
	 * Sets the value here and tells the listeners; nothing is sent.
	 */
	public void setFactValue(Object aValue) {
		value = (String) aValue;
		notifyListeners();
	}

	public void copyValue(Fact aFact) {
		value = (String) aFact.getValue();
	}

	/**
	 * Sends the change that gives this fact the value of aFact.
	 */
	public void setValueEqual(Fact aFact) {
		changeOut(aFact.getValue(), 0);
	}

	/**
	 * Sends this fact as a new one (code 65546).
	 */
	public void createOut() {
		createNewOut(Message.createDocument());
	}

	/**
	 * Sends an update document (code 65547) changing the value to aObject; aPos is not used by a
	 * single value.
	 */
	void changeOut(Object aObject, int aPos) {
		ChangeObject co = new ChangeObject();
		co.setObjID(getItemName());
		co.setFieldName("value");
		co.setFactType(getIntType());
		co.setFromObj(value);
		co.setToObj(aObject);
		Document lDoc = Message.createDocument();
		Element lUpdate = lDoc.createElement("update");
		lUpdate.setAttribute("datetime_data", "" + Calendar.getInstance().getTime().getTime());
		lUpdate.appendChild(co.getAsXmlElement(lDoc));
		lDoc.appendChild(lUpdate);
		if (getOwner() != null) {
			getOwner().send(65547, getIdOfRelatedOperation(), "ALL", lDoc,
					IDHelper.getLocationOfOperation(getIdOfRelatedOperation()));
		}
	}

	void newChange(ChangeObject changeObj) {
		setFactValue(changeObj.getNewString());
	}

	String createChangeString(ChangeObject changeObj) {
		return getLabel() + " endret fra " + changeObj.getOldString() + " til " + changeObj.getNewString();
	}

	/**
	 * Equal when the item name, the administrative fields and the value are.
	 */
	@Override
	public boolean equals(Object anObject) {
		if (!(anObject instanceof StringFact)) {
			return false;
		}
		StringFact lOther = (StringFact) anObject;
		return getItemName().equals(lOther.getItemName()) && getVersion() == lOther.getVersion()
				&& getPos1() == lOther.getPos1() && getPos2() == lOther.getPos2()
				&& Objects.equals(getLabel(), lOther.getLabel()) && isCompulsory() == lOther.isCompulsory()
				&& Objects.equals(getRelation(), lOther.getRelation()) && isEditable() == lOther.isEditable()
				&& Objects.equals(getOrigId(), lOther.getOrigId()) && Objects.equals(value, lOther.value);
	}
}
