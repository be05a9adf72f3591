/*
 * Receives GisRectangle's in-place edits: rotation, new start corner, and area-preserving width
 * and height.
 */
package no.welraria.giscore;

public interface RectangleEditModel extends TransformModel {
	public void rotate(double angle);
	
	public void move(double x, double y);
	
	public void scale(double width, double height);
}
