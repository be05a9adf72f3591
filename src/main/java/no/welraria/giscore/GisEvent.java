/*
 * Carries one change in a model tree from the node where it happened up to a layer: the id, the
 * model before and the model after. As GisNode builds them, an added event has a null old model
 * and a deleted event has a null new model.
 */
package no.welraria.giscore;

import java.util.EventObject;

/**
 * A change in a model tree: 1 added, 2 deleted, 3 replaced, 10 selected, 11 deselected. The
 * layer that dispatches it sets itself as its layer.
 */
public class GisEvent extends EventObject {

	public static final int ADDED = 1;
	public static final int DELETED = 2;
	public static final int REPLACED = 3;
	public static final int SELECTED = 10;
	public static final int DESELECTED = 11;

	private int id;
	private CommonModel oldObject;
	private CommonModel newObject;
	/**
	 * Null until setGisLayer is called, because the constructor leaves it unset.
	 */
	private GisLayer gisLayer;

	public GisEvent(Object aSource, int anId, CommonModel anOldObject, CommonModel aNewObject) {
		super(aSource);
		id = anId;
		oldObject = anOldObject;
		newObject = aNewObject;
	}

	/**
	 * Always uses REPLACED, even when the selection differs; GisNode.replace picks SELECTED or
	 * DESELECTED by itself.
	 */
	public static GisEvent makeReplaceObjectEvent(GisNodeModel aSource, GisNodeModel anOldObject,
			GisNodeModel aNewObject) {
		return new GisEvent(aSource, REPLACED, anOldObject, aNewObject);
	}

	public int getID() {
		return id;
	}

	public CommonModel getOldGisObject() {
		return oldObject;
	}

	public CommonModel getNewGisObject() {
		return newObject;
	}

	public GisLayer getGisLayer() {
		return gisLayer;
	}

	public void setGisLayer(GisLayer aLayer) {
		gisLayer = aLayer;
	}
}
