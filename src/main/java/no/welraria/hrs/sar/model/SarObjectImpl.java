package no.welraria.hrs.sar.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.welraria.hrs.sar.tools.IDHelper;

import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarBaseObjectImpl;
import org.tordetor.saraccess.model.SarBaseOwner;
import org.tordetor.saraccess.model.SarObject;
import org.tordetor.saraccess.model.SarOperation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A map object of an operation, such as an area or a vessel, holding other objects in its
 * relation "objects". Its relations are those of the SarBaseObjectImpl it extends, owned by the
 * operation.
 */
public class SarObjectImpl extends SarBaseObjectImpl implements SarObject {

	private static final long serialVersionUID = 1L;

	public static final String OBJECTS = "objects";

	private String objectType;
	private String name;
	private Long created = null;
	private SarOperation operation = null;

	public SarObjectImpl(String aId, String aObjectType, String aName) {
		super(aId, aId);
		objectType = aObjectType;
		name = aName;
	}

	public SarOperation getOperation() {
		return operation;
	}

	/**
	 * The operation must also be the SarBaseOwner that sends this object's changes.
	 */
	public void setOperation(SarOperation aOperation) {
		operation = aOperation;
		setSarBaseOwner((SarBaseOwner) aOperation);
	}

	public String getObjectType() {
		return objectType;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return getID();
	}

	public List<SarBaseObject> getObjects() {
		List<SarBaseObject> lList = getRelations().get(OBJECTS);
		return (lList != null) ? lList : new ArrayList<SarBaseObject>();
	}

	public void addBaseObject(SarBaseObject aObject) {
		addRelation(OBJECTS, aObject);
	}

	public void removeBaseObject(SarBaseObject aObject, String relName) {
		removeRelation(relName, aObject);
	}

	/**
	 * Sends this object to its operation as an add document (code 65546).
	 */
	public void createNewOut() {
		Document lDoc = getOwner().getDocumentBuilder().newDocument();
		Element lAdd = lDoc.createElement("add");
		lAdd.setAttribute("datetime_data", "" + System.currentTimeMillis());
		Element lToOp = lDoc.createElement("add_to_op");
		lToOp.setAttribute("id", operation.getID());
		lToOp.appendChild(getAsXmlElement(lDoc));
		lAdd.appendChild(lToOp);
		lDoc.appendChild(lAdd);
		getOwner().send(65546, operation.getID(), "ALL", lDoc, IDHelper.getLocationOfOperation(operation.getID()));
	}

	/**
	 * Sends the delete document (code 65548) of object aId of this object's operation.
	 */
	public void delete(String aId) {
		Document lDoc = getOwner().getDocumentBuilder().newDocument();
		Element lDelete = lDoc.createElement("delete");
		lDelete.setAttribute("datetime_data", "" + System.currentTimeMillis());
		Element lObject = lDoc.createElement("delete_object");
		lObject.setAttribute("id", aId);
		lObject.setAttribute("type", objectType);
		lDelete.appendChild(lObject);
		lDoc.appendChild(lDelete);
		getOwner().send(65548, operation.getID(), lDoc, IDHelper.getLocationOfOperation(operation.getID()));
	}

	/**
	 * Called when this object is gone: every holder sends the removal of its relation to it.
	 */
	public void removed() {
		removeAllRelationsTo();
	}

	public void setCreated(Long aCreated) {
		created = aCreated;
	}

	public Date getCreationDate() {
		return (created != null) ? new Date(created.longValue()) : null;
	}

	@Override
	public Element getAsXmlElement(Document aDoc) {
		Element lEl = aDoc.createElement("object");
		lEl.setAttribute("id", getID());
		lEl.setAttribute("type", objectType);
		lEl.setAttribute("name", name);
		if (created != null) {
			lEl.setAttribute("created", created.toString());
		}
		return lEl;
	}

	@Override
	public String getValueAsString() {
		return name;
	}
}
