package no.welraria.giscore;

import java.awt.geom.Rectangle2D;

/**
 * What leaves and nodes of a model tree have in common.
 */
public interface CommonModel {

	/**
	 * The root node of the tree this model is in, null when it is in none.
	 */
	public GisNodeModel getRootNode();

	public boolean canHide();

	public void setSelected(boolean aSelect);

	public boolean isSelected();

	/**
	 * The bounds in the model's own coordinate type, null when it has none.
	 */
	public Rectangle2D getCoordBounds2D();
}
