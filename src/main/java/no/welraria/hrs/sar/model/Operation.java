package no.welraria.hrs.sar.model;

import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.welraria.hrs.sar.tools.ChangeObject;

import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarBaseObjectImpl;
import org.tordetor.saraccess.model.SarBaseOwner;
import org.tordetor.saraccess.model.SarOperation;
import org.w3c.dom.Document;

/**
 * A SAR operation (incident): the owner of its facts, resources and objects, and of its messages.
 * What it sends goes to the controller. Its own relations are those of the SarBaseObjectImpl it
 * extends, with itself as their owner.
 */
public class Operation extends SarBaseObjectImpl implements SarBaseOwner, SarOperation {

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
		super(aId, aId);
		setSarBaseOwner(this);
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

	@Override
	public String getValueAsString() {
		return getID();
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
}
