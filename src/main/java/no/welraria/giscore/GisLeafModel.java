package no.welraria.giscore;

import java.awt.Shape;
import java.awt.geom.Point2D;

import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;

/**
 * A leaf of a model tree: something drawn, selected and edited on the map.
 */
public interface GisLeafModel extends CommonModel {

	public String getInfoString();

	public boolean canEdit();

	public boolean canTransform();

	public boolean canMove();

	public boolean canSelect();

	/**
	 * 2 when the leaf can be selected, else 1.
	 */
	public int getMode();

	/**
	 * The levels of the leaf's attribute name.
	 */
	public String[] getHieracialName();

	public ObjectAttribute getObjectAttribute();

	/**
	 * Squared map distance (square metres) from the map point x,y to the leaf.
	 */
	public double getSqMapDist(double x, double y, MapBox aBox, Projection aProj,
			DisplayWindowIF aWin, Point2D aScreenCoord);

	/**
	 * True when the whole leaf lies inside the map box.
	 */
	public boolean allInside(MapBox aBox, Projection aProj, DisplayWindowIF aWin);

	/**
	 * The leaf's outline in the device coordinates of a display setting.
	 */
	public Shape getDeviceShape(DisplaySetting aDisp);
}
