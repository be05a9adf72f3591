package no.welraria.hrs.sar.model;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;

import no.welraria.hrs.sar.tools.ChangeObject;

import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarBaseObjectImpl;
import org.tordetor.saraccess.model.SarBaseOwner;
import org.w3c.dom.Document;

/**
 * A resource of an operation, with the id "<op>.<id>". It owns its facts and its own relations,
 * and asks its operation for everything else.
 */
public class Resource extends SarBaseObjectImpl implements SarBaseOwner {

	private Operation operation;
	private HashMap<String, Fact> facts = new HashMap<String, Fact>();

	public Resource(String aId, Operation aOperation) {
		super(aId, aOperation.getID() + "." + aId);
		setSarBaseOwner(this);
		operation = aOperation;
	}

	public Operation getOperation() {
		return operation;
	}

	public String getItemName() {
		return getID();
	}

	/**
	 * Adds a fact of this resource and makes this resource its owner.
	 */
	public void addObject(Fact aFact) {
		facts.put(aFact.getID(), aFact);
		aFact.setOwner(this);
	}

	/**
	 * A fact of this resource, else whatever the operation finds under that id.
	 */
	public SarBaseObject getObject(String aId) {
		Fact lFact = facts.get(aId);
		return (lFact != null) ? lFact : operation.getObject(aId);
	}

	public String factDeleted(Fact aFact, String aComment) {
		facts.remove(aFact.getID());
		return operation.factDeleted(aFact, aComment);
	}

	public DocumentBuilder getDocumentBuilder() {
		return operation.getDocumentBuilder();
	}

	public void send(int aCode, String aId, String aDest, Document aDoc, int aLocation) {
		operation.send(aCode, aId, aDest, aDoc, aLocation);
	}

	public void send(int aCode, String aId, Document aDoc, int aLocation) {
		operation.send(aCode, aId, aDoc, aLocation);
	}

	public String getIdOfRelatedOperation() {
		return operation.getID();
	}

	public boolean isFinished() {
		return operation.isFinished();
	}

	public void createChangeMessage(String aText, ChangeObject co) {
		operation.createChangeMessage(aText, co);
	}

	@Override
	public String getValueAsString() {
		return getID();
	}
}
