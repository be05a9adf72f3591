package no.welraria.giscore;

/**
 * An edit model for an arc object.
 */

public interface ArcEditModel extends TransformModel {

	/**
	 * Sets the arc geometry of the model.
	 */
	public void setArcData(GisArc arc, double radius, double midX, double midY, double startAngle, double endAngle) ;
	



}
