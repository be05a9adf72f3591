package no.welraria.hrs.sar.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.welraria.hrs.sar.tools.ChangeObject;

import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarBaseObjectImpl;
import org.tordetor.saraccess.model.SarBaseOwner;
import org.tordetor.saraccess.model.SarOperation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SAR operation (incident): the owner of its facts, resources and objects, and of its messages.
 * What it sends goes to the controller. SarBaseObject calls are passed to baseObject.
 */
public class Operation implements SarBaseOwner, SarOperation {

	private SarBaseObjectImpl baseObject;
	private long startTime;
	private ControllerInterface controller;
	private HashMap<String, SarBaseObject> objects = new HashMap<String, SarBaseObject>();
	private Messages messages;

	/**
	 * @param aId the operation id, also the name of the bus its items use
	 * @param aStartTime the start of the operation (millis)
	 * @param aController the link to the server
	 */
	public Operation(String aId, long aStartTime, ControllerInterface aController) {
		baseObject = new SarBaseObjectImpl(aId, aId);
		baseObject.setSarBaseOwner(this);
		startTime = aStartTime;
		controller = aController;
		messages = new Messages(aId, 0);
	}

	public long getStartTime() {
		return startTime;
	}

	public Messages getMessages() {
		return messages;
	}

	/**
	 * Adds a fact, resource or object, found by its id from now on. A fact gets this operation as
	 * its owner.
	 */
	public void addObject(SarBaseObject aObject) {
		objects.put(aObject.getID(), aObject);
		if (aObject instanceof Fact) {
			((Fact) aObject).setOwner(this);
		}
	}

	public void removeObject(SarBaseObject aObject) {
		objects.remove(aObject.getID());
	}

	public SarBaseObject getObject(String aId) {
		return objects.get(aId);
	}

	public DocumentBuilder getDocumentBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void send(int aCode, String aId, String aDest, Document aDoc, int aLocation) {
		controller.send(aCode, aId, aDest, aDoc, aLocation);
	}

	public void send(int aCode, String aId, Document aDoc, int aLocation) {
		controller.send(aCode, aId, "ALL", aDoc, aLocation);
	}

	public String getIdOfRelatedOperation() {
		return getID();
	}

	/**
	 * An operation held by the client is open; closing it is the server's.
	 */
	public boolean isFinished() {
		return false;
	}

	public String getItemName() {
		return getID();
	}

	public String factDeleted(Fact aFact, String aComment) {
		objects.remove(aFact.getID());
		return aFact.getLabel() + " slettet: " + aComment;
	}

	/**
	 * Adds an internal message holding the text, the time and the object id of the change.
	 */
	public void createChangeMessage(String aText, ChangeObject co) {
		Message lMessage = new Message(getID(), co.getObjID(), Message.TYPE_INTERNAL);
		Calendar lTime = Calendar.getInstance();
		lTime.setTimeInMillis(co.getTime());
		lMessage.setDateTime(lTime);
		lMessage.setMessage(aText);
		lMessage.setIdOfOwnerObject(getID());
		lMessage.setParentID(getID());
		messages.addMessage(lMessage);
	}

	public String getBaseIdentitifer() {
		return baseObject.getBaseIdentitifer();
	}

	public String getID() {
		return baseObject.getID();
	}

	public void addRelation(String relContainerName, SarBaseObject aObject) {
		baseObject.addRelation(relContainerName, aObject);
	}

	public void removeRelation(String relContainerName, SarBaseObject aObject) {
		baseObject.removeRelation(relContainerName, aObject);
	}

	public void removeRelation(String relContainerName, String aObjectID) {
		baseObject.removeRelation(relContainerName, aObjectID);
	}

	public void addNamedRelation(String relName, SarBaseObject aObject) {
		baseObject.addNamedRelation(relName, aObject);
	}

	public void removeNamedRelation(String relName) {
		baseObject.removeNamedRelation(relName);
	}

	public Element getAsXmlElement(Document aDoc) {
		return baseObject.getAsXmlElement(aDoc);
	}

	public String getValueAsString() {
		return getID();
	}

	public void changeRelations(ChangeObject co) {
		baseObject.changeRelations(co);
	}

	public SarBaseObject getNamedRelation(String relName) {
		return baseObject.getNamedRelation(relName);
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

	public void removeAllRelationsTo() {
		baseObject.removeAllRelationsTo();
	}

	public void setNameReferencedBy(SarBaseObject refBy, String listName) {
		baseObject.setNameReferencedBy(refBy, listName);
	}

	public void setNotNameReferencedBy(SarBaseObject refBy, String listName) {
		baseObject.setNotNameReferencedBy(refBy, listName);
	}

	public void setReferencedBy(SarBaseObject refBy, String listName) {
		baseObject.setReferencedBy(refBy, listName);
	}

	public void setNotReferencedBy(SarBaseObject refBy, String listName) {
		baseObject.setNotReferencedBy(refBy, listName);
	}
}
