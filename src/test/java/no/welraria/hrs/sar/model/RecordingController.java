/*
 * Acts as the controller in the model tests and records every send in order in sent. Delete
 * requests go to deleted, and operations made through newOperation are kept by id so getOperation
 * and handBack can find them. getPending gives the tests a Messages list of their own, and the
 * location is fixed at 7.
 */
package no.welraria.hrs.sar.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.welraria.hrs.sar.tools.ChangeObject;

import org.tordetor.saraccess.model.SarBaseObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A controller that records what is sent. handBack() applies the sent relation changes as the
 * server does: each update_object is read as a ChangeObject and given to its holder.
 */
class RecordingController implements ControllerInterface {

	/**
	 * One recorded send. content is an XML Document for model changes, but a ServerCommand when a
	 * report is sent.
	 */
	record Sent(int code, String id, String dest, Object content, int location) {
		Element root() {
			return ((Document) content).getDocumentElement();
		}

		Element first(String aTag) {
			return (Element) root().getElementsByTagName(aTag).item(0);
		}

		ChangeObject change() {
			// The change is read from the first update_object, and its time from the root's
			// datetime_data.
			return new ChangeObject(first("update_object"), Long.parseLong(root().getAttribute("datetime_data")));
		}
	}

	final List<Sent> sent = new ArrayList<Sent>();
	final List<String> deleted = new ArrayList<String>();
	final Messages pending = new Messages("pending", 0);
	final Map<String, Operation> operations = new HashMap<String, Operation>();
	/**
	 * Index of the first send not yet handed back, so repeated handBack calls apply each update
	 * only once.
	 */
	private int handedBack = 0;

	Operation newOperation(String aId, long aStartTime) {
		Operation lOp = new Operation(aId, aStartTime, this);
		operations.put(aId, lOp);
		return lOp;
	}

	void handBack() {
		for (; handedBack < sent.size(); handedBack++) {
			Sent s = sent.get(handedBack);
			// Only update documents with code 65547 are applied. Adds and deletes are skipped.
			if (s.code() == 65547 && s.root().getTagName().equals("update")) {
				ChangeObject co = s.change();
				Operation lOp = operations.get(s.id());
				// The change goes to the operation when the id is the operation's own, and
				// otherwise to the object with that id.
				SarBaseObject lHolder = co.getObjID().equals(lOp.getID()) ? lOp : lOp.getObject(co.getObjID());
				lHolder.changeRelations(co);
			}
		}
	}

	public int getLocation() {
		// The location used when no other location is given. The second report in
		// ReportEditListenerTest is sent with 7.
		return 7;
	}

	public void send(int aCode, String aOperationId, String aDest, Object aContent, int aLocation) {
		sent.add(new Sent(aCode, aOperationId, aDest, aContent, aLocation));
	}

	public Messages getPending() {
		return pending;
	}

	/**
	 * Records the message id and the container, separated by a space.
	 */
	public void sendDeleteMessage(Message aMessage, String aContainerId) {
		deleted.add(aMessage.getID() + " " + aContainerId);
	}

	public Operation getOperation(String aOperationId) {
		return operations.get(aOperationId);
	}
}
