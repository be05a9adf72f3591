package no.welraria.giscore;

import no.welraria.geo.projection.Projection;

/**
 * A leaf of a model tree. A leaf is not changed in place: a changed copy replaces it in its node,
 * and the node sends the change up to its layer as a GisEvent.
 */
public abstract class GisLeaf implements GisLeafModel, Cloneable {

	protected String name;
	protected ObjectAttribute objAttr;
	/** GisUtil.GEO_COORD or GisUtil.MAP_COORD */
	protected int coordType;
	/** The node holding this leaf; copies share it. */
	protected GisNode parent;
	protected boolean confirmationNeeded = true;

	public GisLeaf(ObjectAttribute anObjAttr, String aName, int aCoordType) {
		objAttr = anObjAttr;
		name = aName;
		coordType = aCoordType;
	}

	/**
	 * Makes a copy with the given selection and puts it in place of this leaf.
	 */
	public abstract GisLeaf changeSelection(boolean aSelect);

	public abstract SelectModel getSelectModel();

	public abstract TransformModel getTransformModel();

	/**
	 * Puts the leaf's reference point, in map metres, into coord.
	 */
	public abstract void getMapCoordText(double[] coord, Projection aProj);

	public void setParent(GisNode aParent) {
		parent = aParent;
	}

	public void setConfirmationNeeded(boolean aNeeded) {
		confirmationNeeded = aNeeded;
	}

	public GisNodeModel getRootNode() {
		return (parent == null) ? null : parent.getRootNode();
	}

	/**
	 * Nothing here hides.
	 */
	public boolean canHide() {
		return false;
	}

	/**
	 * Puts a copy with the selection in place of this leaf, then tells the select model.
	 */
	public void setSelected(boolean aSelect) {
		GisLeaf lNew = changeSelection(aSelect);
		if (getSelectModel() != null) getSelectModel().setSelected(lNew, aSelect);
	}

	public EditPanel getEditPanel() {
		return null;
	}

	/**
	 * Takes this leaf out of its node.
	 */
	public void deleteObject() {
		if (parent != null) parent.remove(this);
	}

	/**
	 * Puts aNew in place of anOld in the node of this leaf.
	 */
	public void replaceObject(GisLeaf anOld, GisLeaf aNew) {
		if (parent != null) parent.replace(anOld, aNew);
	}

	public void replaceObject(GisLeaf aNew) {
		replaceObject(this, aNew);
	}

	public String getInfoString() {
		return name;
	}

	public String[] getHieracialName() {
		return objAttr.getAttributeArray();
	}

	public ObjectAttribute getObjectAttribute() {
		return objAttr;
	}

	public boolean canEdit() {
		return getEditPanel() != null;
	}

	public boolean canSelect() {
		return getSelectModel() != null;
	}

	public int getMode() {
		return canSelect() ? 2 : 1;
	}

	public boolean canTransform() {
		return false;
	}

	public boolean canMove() {
		return false;
	}

	public boolean canRotate() {
		return false;
	}

	/**
	 * Drags the leaf towards a map point; leaves that can not do this return null.
	 */
	public GisLeaf setEndPoint(double[] anEndPt, Projection aProj,
			boolean aMakeNew) {
		return null;
	}

	/**
	 * Moves the leaf by map metres; leaves that can not move return null.
	 */
	public GisLeaf move(double dx, double dy, Projection aProj,
			boolean aMakeNew) {
		return null;
	}

	public void setRotation(double anAngle) {
	}

	public GisLeafModel setRotationAndCopy(double anAngle) {
		return null;
	}
}
