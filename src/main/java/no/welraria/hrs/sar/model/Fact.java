/*
 * Abstract base for a value item that belongs to an owner (an operation or resource) and is
 * published on an InfoBus through InfobusProducer. It keeps administrative attributes (positions,
 * label, compulsory and editable flags, relation id, version), which it reads from and writes to a
 * "fact" XML element. Owner lookup and relation bookkeeping are delegated to a SarBaseObjectImpl.
 * Incoming ChangeObjects pass through change(), which applies only newer ones via the subclass's
 * newChange and then hands each one to the owner as a change message. Creation and deletion are
 * announced as "add" and "delete" XML documents sent through the owner, while subclasses supply
 * the value itself, its XML form and its type.
 */
package no.welraria.hrs.sar.model;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import javax.infobus.InvalidDataException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.welraria.hrs.sar.tools.ChangeObject;
import no.welraria.hrs.sar.tools.Changeable;
import no.welraria.hrs.sar.tools.IDHelper;
import no.welraria.hrs.sar.tools.InfobusProducer;
import no.welraria.tools.GetAsXmlElementInterface;
import no.welraria.tools.Log;
import no.welraria.tools.Props;
import no.welraria.tools.XmlTool;

import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarBaseObjectImpl;
import org.tordetor.saraccess.model.SarBaseOwner;
import org.tordetor.saraccess.model.SarFact;
import org.tordetor.tools.BinSearchInterface;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Fact extends InfobusProducer implements Changeable, Comparable, GetAsXmlElementInterface, SarBaseObject, SarFact, Cloneable

{
	/**
	 * Holds the owner and all relations; every owner and relation method goes through it, and
	 * deleted() sets it to null, so no such call may follow deletion.
	 */
	SarBaseObjectImpl baseObject;

	/**
	 * Most recent ChangeObject that change() accepted; older or equal-time changes leave it
	 * untouched.
	 */
	private ChangeObject lastChange = null;

	public ChangeObject getLastChangeObject() {
		return lastChange;
	}

	/**
	 * Set by setChanged() and by accepted changes; prepareForClose() reads it to tell whether a
	 * compulsory fact was ever filled, and getBasisAsXmlElement adds changed="true" when it is
	 * set.
	 */
	public boolean factChanged = false;

	/**
	 * Written as the "version" XML attribute, read back only when that attribute is non-empty, and
	 * part of hashCode.
	 */
	private int version = 0;
	private int last_action;

	private Fact mainFact = null;

	private int pos1;
	private int pos2;
	private String label;
	private boolean compulsory;

	public static final String ATT_STYLE = "style";
	public static final String ATT_NAME = "name";
	public static final String ATT_TYPE = "type";
	public static final String ATT_SPEED = "speed";
	public static final String ATT_ATTACH = "attached_to";


	/**
	 * @return true if the latest fact change has been inspected.
	 */
	public boolean isChangeInspected() {
		return changeInspected;
	}

	/**
	 * Marks whether the latest fact change has been inspected.
	 * @param changeInspected true if inspected, false if not.
	 */
	public void setChangeInspected(boolean changeInspected) {
		this.changeInspected = changeInspected;
	}

	/**
	 * Starts true, is cleared by each accepted change, and is set back to true when the InfoBus
	 * connection starts successfully.
	 */
	private boolean changeInspected = true;

	private long createdTime;

	private String relatedTo;
	private boolean editable;
	private String origId;

	private long lastChangeTime;
	/**
	 * Given time of the last accepted change; change() uses it as the ordering guard that rejects
	 * stale updates.
	 */
	private long lastGivenChangeTime;
	private String lastChangeComment;

	private String parentId;

	public static final int LAST_CREATE = 0;
	public static final int LAST_CHANGE = 1;
	public static final int LAST_ADD = 2;
	public static final int LAST_SELECTED = 3;
	public static final int LAST_DELETE = 4;
	public static final int LAST_ADDLIST = 5;
	public static final int LAST_NEWOPTYPE = 6;
	public static final int LAST_PREPAREFORCLOSE = 7;
	public static final int LAST_ATTACH = 8;

	public static final int FACTTYPE_RELATION = -1;
	public static final int FACTTYPE_NUMERIC = 0;
	public static final int FACTTYPE_DATETIME = 1;
	public static final int FACTTYPE_STRING = 2;
	public static final int FACTTYPE_COMBO = 3;
	public static final int FACTTYPE_LIST = 4;
	public static final int FACTTYPE_LOCATION = 5;
	public static final int FACTTYPE_AREA = 6;
	public static final int FACTTYPE_TEXT = 7;
	public static final int FACTTYPE_TRACK = 8;
	public static final int FACTTYPE_MARINECALL = 9;
	public static final int FACTTYPE_DISTRING = 10;
	public static final int FACTTYPE_DISTRULER = 11;
	public static final int FACTTYPE_DISTMULTIRING = 12;
	public static final int FACTTYPE_UNDEFINED = 99;

	public void setRelatedToNoDistr(String relatedTo) {
		this.relatedTo = relatedTo;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Builds a fact from explicit values; the bus item name and the original id are passed
	 * separately, and createdTime is stamped at construction.
	 */
	public Fact(String aBusName, String aItemName, int aPos1, int aPos2,
				String aLabel, boolean aCompulsory, String aRelation,
				boolean aEdit, String aOrigId, int aVersion) {
		super(aBusName, aItemName);
		baseObject = new SarBaseObjectImpl(aOrigId, aItemName);
		pos1 = aPos1;
		pos2 = aPos2;
		label = aLabel;
		compulsory = aCompulsory;
		relatedTo = aRelation;
		editable = aEdit;
		origId = aOrigId;
		factChanged = false;
		version = aVersion;
		createdTime = System.currentTimeMillis();
	}

	/**
	 * Builds a fact from a "fact" XML element. The bus item name is aId + "." + the element's id,
	 * so for aId "op1" and id "f3" the item name is "op1.f3" while origId is "f3"; delete() and
	 * createNewOut() rely on that difference. pos1 and pos2 must hold integers or parseInt throws.
	 */
	public Fact(String aBusName, String aId, Element aElem) {
		super(aBusName, aId + "." + aElem.getAttribute("id"));
		origId = aElem.getAttribute("id");
		pos1 = Integer.parseInt(aElem.getAttribute("pos1"));
		pos2 = Integer.parseInt(aElem.getAttribute("pos2"));
		label = aElem.getAttribute("label");
		compulsory = aElem.getAttribute("comp").equals("y");
		editable = aElem.getAttribute("edit").equals("y");
		relatedTo = aElem.getAttribute("relTo");
		version = 0;
		// A missing or empty version attribute leaves version at 0.
		if (!aElem.getAttribute("version").equals(""))
			version = Integer.parseInt(aElem.getAttribute("version"));
		// Created after super() so that getItemName() already returns the composed name.
		baseObject = new SarBaseObjectImpl(origId, getItemName());
		createdTime = System.currentTimeMillis();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setPos1(int aPos1) {
		pos1 = aPos1;
	}

	public void setPos2(int aPos2) {
		pos2 = aPos2;
	}

	public void setRelTo(String aId) {
		relatedTo = aId;
	}

	public void setChanged() {
		factChanged = true;
	}

	public abstract void setValueEqual(Fact aFact);

	public void setOrigIdADM(String aOrigId) {
		origId = aOrigId;
	}

	/**
	 * Ignores aValue and only notifies InfoBus listeners; the value itself is set through
	 * setFactValue.
	 */
	@Override
	public void setValue(Object aValue) throws InvalidDataException {
		notifyListeners();
	}

	public boolean isFactChanged() {
		return factChanged;
	}

	public long getLastChange() {
		return lastChangeTime;
	}

	public String getLastChangeComment() {
		return lastChangeComment;
	}

	public long getLastGivenChangeTime() {
		return lastGivenChangeTime;
	}

	public boolean isOperationType() {
		return false;
	}

	public boolean isPhase() {
		return false;
	}

	public String getLabel() {
		return label;
	}

	public String getRelation() {
		return relatedTo;
	}

	/**
	 * Returns "y" or "n", the same encoding the XML constructor and copyAdm parse with
	 * equals("y").
	 */
	public String getEdit() {
		if (editable)
			return "y";
		else
			return "n";
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * A fact with no owner counts as finished.
	 */
	public boolean isFinished() {
		if (getOwner() == null)
			return true;
		return getOwner().isFinished();
	}

	public int getPos1() {
		return pos1;
	}

	public int getPos2() {
		return pos2;
	}

	public String getOrigId() {
		return origId;
	}

	@Override
	public abstract String getValueAsString();

	public abstract Object getValue();

	@Override
	public Object getValueAsObject() {
		return this;
	}

	@Override
	public Object getProperty(String aName) {
		return "Fact";
	}

	public Element getAsXmlElement(Document aDoc) {
		return getFactAsXmlElement(aDoc);
	}

	public abstract Element getFactAsXmlElement(Document aDoc);

	/**
	 * Builds the shared "fact" element with the administrative attributes. If aDoc is null a fresh
	 * document is created, and the element belongs to it but is not appended. Returns null only
	 * when no DocumentBuilder could be made. Only the label is passed through XmlTool.filter.
	 */
	public Element getBasisAsXmlElement(Document aDoc) {
		if (aDoc == null) {
			DocumentBuilder parser = null;

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				parser = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				Log.warning("Greide ikke lage dokumentbuilder");
			}
			if (parser != null) {
				aDoc = parser.newDocument();
			}
		}

		if (aDoc != null) {
			Element factEl = aDoc.createElement("fact");

			factEl.setAttribute("id", getOrigId());
			factEl.setAttribute("label", XmlTool.filter(this.getLabel()));
			factEl.setAttribute("pos1", "" + getPos1());
			factEl.setAttribute("pos2", "" + getPos2());
			factEl.setAttribute("comp", getCompAsString());
			factEl.setAttribute("relTo", getRelation());
			factEl.setAttribute("edit", getEdit());
			factEl.setAttribute("version", "" + version);
			if (this.isFactChanged()) {
				factEl.setAttribute("changed","true");
			}
			return factEl;
		}
		return null;

	}

	/**
	 * Takes this fact's full element and then overwrites pos1, pos2, comp, relTo and edit with the
	 * values from aElem, so id, label, version and the value stay this fact's own.
	 */
	public Element getFactAsXmlElement(Element aElem, Document owner) {
		Element old = getFactAsXmlElement(owner);
		old.setAttribute("pos1", aElem.getAttribute("pos1"));
		old.setAttribute("pos2", aElem.getAttribute("pos2"));
		old.setAttribute("comp", aElem.getAttribute("comp"));
		old.setAttribute("relTo", aElem.getAttribute("relTo"));
		old.setAttribute("edit", aElem.getAttribute("edit"));
		return old;
	}

	public boolean isCompulsory() {
		return compulsory;
	}

	public int getLastAction() {
		return last_action;
	}

	public String getCompAsString() {
		if (isCompulsory())
			return "y";
		else
			return "n";
	}

	public abstract String getType();

	public abstract int getIntType();

	public int getVersion() {
		return version;
	}

	/**
	 * Sends <delete datetime_data=now><delete_object id comment type/></delete> through the owner,
	 * so an owner must be set. When the item name equals origId, the destination is the local
	 * location from the "sara.local.location" property, which must parse as an integer. Otherwise
	 * it is the location of the related operation, e.g. item "op1.f3" with origId "f3".
	 */
	public void delete(String aComment) {
		DocumentBuilder parser = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			parser = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Log.warning("Greide ikke lage dokumentbuilder");
		}
		if (parser != null) {
			Document doc = parser.newDocument();
			Element rt = doc.createElement("delete");
			rt.setAttribute("datetime_data", ""
					+ Calendar.getInstance().getTime().getTime());
			Element lDeleteObject = doc.createElement("delete_object");
			lDeleteObject.setAttribute("id", getItemName());
			lDeleteObject.setAttribute("comment", aComment);
			lDeleteObject.setAttribute("type", Integer.toString(getIntType()));
			rt.appendChild(lDeleteObject);
			doc.appendChild(rt);

			int location;
			if (getItemName().equalsIgnoreCase(getOrigId()))
				location = Integer.parseInt(Props
						.getProperty("sara.local.location"));
			else {
				location = IDHelper
						.getLocationOfOperation(getIdOfRelatedOperation());
			}

			getOwner().send(65548, getItemName(), doc, location);
		}
	}

	public boolean hasOwner() {
		return getOwner() != null;
	}

	/**
	 * Final, so subclasses hook in through newChange and createChangeString only. The guard is
	 * strict: with lastGivenChangeTime 100, a change given at 100 is not applied, while one at 101
	 * updates the timestamps and comment and calls newChange.
	 */
	public final void change(ChangeObject changeObj) {

		if (lastGivenChangeTime < changeObj.getGivenTime()) {
			lastChange = changeObj;

			changeInspected = false;
			factChanged = true;
			lastChangeTime = changeObj.getTime();
			lastGivenChangeTime = changeObj.getGivenTime();
			lastChangeComment = changeObj.getComment();

			newChange(changeObj);
		}

		// A change message is created even when the change is older than the last one applied
		createChangeMessage(createChangeString(changeObj), changeObj);
	}

	abstract String createChangeString(ChangeObject changeObj);

	/**
	 * @param changeObj The change to apply
	 */
	abstract void newChange(ChangeObject changeObj);

	public int compareTo(Object o) throws ClassCastException {
		return getItemName().compareTo(((BinSearchInterface) o).getID());
	}

	public abstract void copyValue(Fact aFact);

	/**
	 * Copies positions, relation, flags and version from another fact; label, origId and the value
	 * are left unchanged.
	 */
	public boolean copyAdm(Fact aFact) {
		pos1 = aFact.getPos1();
		pos2 = aFact.getPos2();
		relatedTo = aFact.getRelation();
		compulsory = aFact.isCompulsory();
		editable = aFact.isEditable();
		version = aFact.getVersion();
		return true;
	}

	/**
	 * Same attribute parsing as the XML constructor, but an empty version attribute keeps the
	 * current version instead of resetting it to 0, and label is not read.
	 */
	public boolean copyAdm(Element aNode) {
		pos1 = Integer.parseInt(aNode.getAttribute("pos1"));
		pos2 = Integer.parseInt(aNode.getAttribute("pos2"));
		compulsory = aNode.getAttribute("comp").equals("y");
		editable = aNode.getAttribute("edit").equals("y");
		relatedTo = aNode.getAttribute("relTo");
		if (!aNode.getAttribute("version").equals(""))
			version = Integer.parseInt(aNode.getAttribute("version"));
		return true;
	}

	@Override
	public abstract boolean equals(Object anObject);

	/**
	 * If start() throws, the exception is logged under the label and changeInspected is left as it
	 * was.
	 */
	public void startInfoBusConnection() {
		try {
			start();
			changeInspected = true;
		} catch (Exception e) {
			Log.printStackTrace(label, e);
		}
	}

	public void stopInfoBusConnection() {
		stop();
	}

	public abstract void createOut();

	public void toScreen() {
		Log.println("*************************");
		Log.println("Id=" + getID());
		Log.println("Label=" + label);
		if (getOwner() != null)
			Log.println("MyOperationID");
		Log.println("OrigId=" + origId);

		Log.println("Pos1" + pos1);
		Log.println("Pos2" + pos2);
		Log.println("RelTo" + relatedTo);
		Log.println("Compulsory" + compulsory);
		Log.println("*************************");
	}

	@Override
	public String toString() {
		return label;
	}

	public String toHTML() {
		return toString();
	}

	public String toHTML(String part) {
		return toHTML();
	}

	public void deleteEl(int aPos) {
	}

	/**
	 * Returns the label of a compulsory fact that has never been changed, and null otherwise, so a
	 * caller can collect the labels of facts still missing before close.
	 */
	public String prepareForClose() {
		if (isCompulsory() && !factChanged) {
			return label;
		}
		return null;
	}

	public void updAdmRel(boolean edit, boolean comp) {
		compulsory = comp;
		editable = edit;
	}

	public void setOwner(SarBaseOwner aOwner) {
		baseObject.setSarBaseOwner(aOwner);
	}

	@Override
	protected Object getInternalValue() {
		return this;
	}

	/**
	 * Returns an empty string rather than null when there is no owner, as does
	 * getIdOfRelatedOperation.
	 */
	public String getIdOfOwner() {
		if (getOwner() != null)
			return getOwner().getItemName();
		else
			return "";
	}

	public String getIdOfRelatedOperation() {
		if (getOwner() != null)
			return getOwner().getIdOfRelatedOperation();
		else
			return "";
	}

	/**
	 * An Operation owner is returned directly and a Resource owner yields its operation; any other
	 * owner, or none, gives null.
	 */
	public Operation getRelatedOperation() {
		if (getOwner() instanceof Operation)
			return (Operation) getOwner();
		else if (getOwner() instanceof Resource)
			return ((Resource) getOwner()).getOperation();
		return null;
	}

	/**
	 * Order matters: the owner is looked up through baseObject, so factDeleted must run before
	 * baseObject is released and nulled. Bus traffic is stopped first.
	 */
	public String deleted(String aComment) {
		stop();
		mainFact = null;
		String result = getOwner().factDeleted(this, aComment);
		baseObject.ownerDeleted();
		baseObject = null;

		return result;
	}

	/**
	 * Forwards only when an owner exists and the "sara.create.changemessages" property, which
	 * defaults to "true", is "true" in any letter case.
	 */
	protected void createChangeMessage(String aText, ChangeObject co) {
		if (getOwner() != null
				&& Props.getProperty("sara.create.changemessages", "true")
						.equalsIgnoreCase("true"))
			getOwner().createChangeMessage(aText, co);
	}

	/**
	 * doc must be empty, because the "add" root is appended to it. When the item name equals
	 * origId, the fact element is wrapped in add_to_op naming the related operation. The document
	 * is sent to "ALL" only when an owner exists; otherwise it is built and dropped.
	 */
	protected void createNewOut(Document doc) {
		Element rt = doc.createElement("add");
		rt.setAttribute("datetime_data", ""
				+ Calendar.getInstance().getTime().getTime());
		Element lFactEl = getFactAsXmlElement(doc);
		if (getItemName().equalsIgnoreCase(getOrigId())) {
			Element toObj = doc.createElement("add_to_op");
			toObj.setAttribute("id", getIdOfRelatedOperation());
			toObj.appendChild(lFactEl);
			rt.appendChild(toObj);
		} else
			rt.appendChild(lFactEl);
		doc.appendChild(rt);
		if (getOwner() != null) {
			getOwner().send(
					65546,
					getIdOfRelatedOperation(),
					"ALL",
					doc,
					IDHelper.getLocationOfOperation(getIdOfRelatedOperation()));
		}
	}

	public SarBaseOwner getOwner() {
		return baseObject.getOwner();
	}

	abstract void changeOut(Object aObject, int aPos);

	/**
	 * Does nothing by default; subclasses may override.
	 */
	public void createRandomChange() {

	}

	public String getParentId() {
		return parentId;
	}

	public void setParentID(String aParentId) {
		parentId = aParentId;
	}

	public void setEditable(boolean isEditable) {
		editable = isEditable;
	}

	public void setMainFact(Fact aMainFact) {
		mainFact = aMainFact;
	}

	public Fact getMainFact() {
		return mainFact;
	}

	public abstract boolean isValid(Object aValue);

	public abstract void setFactValue(Object aValue);

	/**
	 * Serialises value updates on this fact's monitor; setFactValue itself is not synchronized.
	 */
	public synchronized void syncSetFactValue(Object value) {
		setFactValue(value);
	}

	public String getBaseIdentitifer() {
		return baseObject.getBaseIdentitifer();
	}

	@Override
	public String getID() {
		return getItemName();
	}

	/**
	 * This and the following relation methods pass straight through to baseObject.
	 */
	public void addRelation(String relContainerName, SarBaseObject aObject) {
		baseObject.addRelation(relContainerName, aObject);
	}

	public void removeRelation(String relContainerName, SarBaseObject aObject) {
		baseObject.removeRelation(relContainerName, aObject);
	}

	public void removeRelation(String relContainerName,
			String aObjectUid) {
		baseObject.removeRelation(relContainerName, aObjectUid);
	}

	public void addNamedRelation(String name, SarBaseObject aObject) {
		baseObject.addNamedRelation(name, aObject);
	}

	public void removeNamedRelation(String name) {
		baseObject.removeNamedRelation(name);
	}

	public void removeAllRelationsTo() {
		baseObject.removeAllRelationsTo();
	}

	public Hashtable<String, List<SarBaseObject>> getRelations() {
		return baseObject.getRelations();
	}

	public Hashtable<String, SarBaseObject> getNamedRelations() {
		return baseObject.getNamedRelations();
	}

	public void clearAll() {
		baseObject.clearAll();
	}

	public void changeRelations(ChangeObject co) {
		baseObject.changeRelations(co);
	}

	public SarBaseObject getNamedRelation(String relName) {
		return baseObject.getNamedRelation(relName);
	}

	public void setNameReferencedBy(SarBaseObject sarBaseObject, String listName) {
		baseObject.setNameReferencedBy(sarBaseObject, listName);
	}

	public void setNotNameReferencedBy(SarBaseObject sarBaseObject,
			String listName) {
		baseObject.setNotNameReferencedBy(sarBaseObject, listName);
	}

	public void setReferencedBy(SarBaseObject sarBaseObject, String listName) {
		baseObject.setReferencedBy(sarBaseObject, listName);
	}

	public void setNotReferencedBy(SarBaseObject sarBaseObject,
			String listName) {
		baseObject.setNotReferencedBy(sarBaseObject, listName);
	}



	public void setLabel(String aLabel) {
		this.label = aLabel;
	}

	/**
	 * Combines only the administrative fields, not the value or item name, so two facts with the
	 * same attributes but different values hash alike.
	 */
	@Override
	public int hashCode() {
		int result = version;
		result = 31 * result + pos1;
		result = 31 * result + pos2;
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (compulsory ? 1 : 0);
		result = 31 * result + (relatedTo != null ? relatedTo.hashCode() : 0);
		result = 31 * result + (editable ? 1 : 0);
		result = 31 * result + (origId != null ? origId.hashCode() : 0);
		return result;
	}
}
