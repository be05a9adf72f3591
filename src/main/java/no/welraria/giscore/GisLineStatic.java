/*
 * Holds a fixed polyline, in degrees or map metres, together with its bounds, and answers hit
 * distance, box containment and device outline for it. Each of these first rebuilds the line in
 * map metres through toMap, projecting geographic vertices, so no projected copy is kept between
 * calls. initSegTypes sets the line, so it must run before any of them.
 */
package no.welraria.giscore;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;

/**
 * A leaf drawn as a fixed GeneralLine, in geographic or map coordinates.
 */
public abstract class GisLineStatic extends GisLeaf {

	private GeneralLine line;
	/** The bounds of the line, in its coordinate type */
	protected Rectangle2D bBox;

	public GisLineStatic(String anAttrType, String aName, int aCoordType, GeneralLine aLine) {
		this(new ObjectAttribute(anAttrType), aName, aCoordType, aLine);
	}

	public GisLineStatic(ObjectAttribute anAttr, String aName, int aCoordType, GeneralLine aLine) {
		super(anAttr, aName, aCoordType);
		initSegTypes(aLine, aCoordType);
	}

	/**
	 * Replaces the line and its bounds.
	 */
	public void initSegTypes(GeneralLine aLine, int aCoordType) {
		line = aLine;
		coordType = aCoordType;
		// The bounds stay in the line's own coordinates, not projected; getCoordBounds2D returns
		// this same object.
		bBox = aLine.getShape().getBounds2D();
	}

	public GeneralLine getGeneralLine() {
		return line;
	}

	public Rectangle2D getCoordBounds2D() {
		return bBox;
	}

	public int getCoordType() {
		return coordType;
	}

	public double getSqMapDist(double x, double y, MapBox aBox, Projection aProj,
			DisplayWindowIF aWin, Point2D aScreenCoord) {
		// Stays at Double.MAX_VALUE for a line with no vertices.
		double lMin = Double.MAX_VALUE;
		double[] lPt = new double[6];
		double lStartX = 0, lStartY = 0, lLastX = 0, lLastY = 0;
		for (PathIterator lIt = toMap(aProj).getPathIterator(null); !lIt.isDone(); lIt.next()) {
			int lType = lIt.currentSegment(lPt);
			// A move counts its own point, so a lone point can still be hit, and it records the
			// subpath start for a later close.
			if (lType == PathIterator.SEG_MOVETO) {
				lStartX = lLastX = lPt[0];
				lStartY = lLastY = lPt[1];
				lMin = Math.min(lMin, Point2D.distanceSq(x, y, lPt[0], lPt[1]));
				continue;
			}
			if (lType == PathIterator.SEG_CLOSE) {
				// A close carries no coordinates, so the segment back to the subpath start is
				// measured instead; a triangle closing from (2,0) is measured back to its move
				// point (0,0).
				lPt[0] = lStartX;
				lPt[1] = lStartY;
			}
			lMin = Math.min(lMin, Line2D.ptSegDistSq(lLastX, lLastY, lPt[0], lPt[1], x, y));
			lLastX = lPt[0];
			lLastY = lPt[1];
		}
		return lMin;
	}

	public boolean allInside(MapBox aBox, Projection aProj, DisplayWindowIF aWin) {
		double[] lPoints = new double[6];
		for (PathIterator lIt = toMap(aProj).getPathIterator(null); !lIt.isDone(); lIt.next()) {
			// Only vertices are tested; a close segment carries no point and is skipped.
			if (lIt.currentSegment(lPoints) != PathIterator.SEG_CLOSE
					&& !aBox.contains(lPoints[0], lPoints[1])) {
				return false;
			}
		}
		return true;
	}

	public Shape getDeviceShape(DisplaySetting aDisp) {
		// Projects to map metres, then applies the setting's view transform to reach device
		// coordinates.
		return toMap(aDisp.getProjection()).createTransformedShape(aDisp.getViewTransform());
	}

	/**
	 * The line in map coordinates: geographic vertices are projected with aProj.
	 */
	private Path2D.Double toMap(Projection aProj) {
		Path2D.Double lPath = new Path2D.Double();
		double[] lSeg = new double[6];
		double[] lPt = new double[2];
		for (PathIterator lIt = line.getShape().getPathIterator(null); !lIt.isDone(); lIt.next()) {
			int lType = lIt.currentSegment(lSeg);
			if (lType == PathIterator.SEG_CLOSE) {
				lPath.closePath();
				continue;
			}
			lPt[0] = lSeg[0];
			lPt[1] = lSeg[1];
			// Map-coordinate vertices are copied as they stand; only geographic ones are
			// projected, in place in lPt.
			if (coordType == GisUtil.GEO_COORD) aProj.fwd(lPt, lPt);
			if (lType == PathIterator.SEG_MOVETO) lPath.moveTo(lPt[0], lPt[1]);
			else lPath.lineTo(lPt[0], lPt[1]);
		}
		return lPath;
	}
}
