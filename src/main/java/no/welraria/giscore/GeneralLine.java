package no.welraria.giscore;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * A polyline made of moves and line segments, in the coordinates of its leaf (degrees or map
 * metres). GeneralLine.Double is the one kind there is.
 */
public abstract class GeneralLine {

	/** The largest bearing step, in degrees, between two points of an arc. */
	private static final double ARC_STEP = 5;

	public abstract void moveTo(double x, double y);

	public abstract void lineTo(double x, double y);

	public abstract void closePath();

	/**
	 * The line as a Shape, for drawing and walking its segments.
	 */
	public abstract Shape getShape();

	/**
	 * All vertices, x and y of each after another; a closePath adds none.
	 */
	public double[] getDoublePoints() {
		double[] lPoints = new double[16];
		double[] lSeg = new double[6];
		int lNo = 0;
		for (PathIterator lIt = getShape().getPathIterator(null); !lIt.isDone(); lIt.next()) {
			if (lIt.currentSegment(lSeg) == PathIterator.SEG_CLOSE) continue;
			if (lNo + 2 > lPoints.length) lPoints = Arrays.copyOf(lPoints, lPoints.length * 2);
			lPoints[lNo++] = lSeg[0];
			lPoints[lNo++] = lSeg[1];
		}
		return Arrays.copyOf(lPoints, lNo);
	}

	/**
	 * The i-th vertex.
	 */
	public Point2D getPoint(int i) {
		double[] lPoints = getDoublePoints();
		return new Point2D.Double(lPoints[2 * i], lPoints[2 * i + 1]);
	}

	/**
	 * An arc of the given radius (metres) around cx,cy: the points at the bearings start to
	 * start+extent (degrees, clockwise from north), at most 5 degrees apart. With drawCenter a
	 * cross with arms of a tenth of the radius marks the centre.
	 */
	public static GeneralLine makeArc(double aCx, double aCy, double aRadius, double aStart,
			double anExtent, int aCoordType, boolean aDrawCenter) {
		GeneralLine lLine = new GeneralLine.Double();
		int lSteps = Math.max(1, (int) Math.ceil(Math.abs(anExtent) / ARC_STEP));
		for (int i = 0; i <= lSteps; i++) {
			double[] lPt = GisUtil.makeEndPoint(aCx, aCy, aRadius, aStart + anExtent * i / lSteps,
					aCoordType);
			if (i == 0) lLine.moveTo(lPt[0], lPt[1]);
			else lLine.lineTo(lPt[0], lPt[1]);
		}
		if (aDrawCenter) {
			for (int lBearing = 0; lBearing < 180; lBearing += 90) {
				double[] lFrom = GisUtil.makeEndPoint(aCx, aCy, aRadius / 10, lBearing, aCoordType);
				double[] lTo = GisUtil.makeEndPoint(aCx, aCy, aRadius / 10, lBearing + 180, aCoordType);
				lLine.moveTo(lFrom[0], lFrom[1]);
				lLine.lineTo(lTo[0], lTo[1]);
			}
		}
		return lLine;
	}

	/**
	 * A GeneralLine held in a java.awt.geom.Path2D.Double.
	 */
	public static class Double extends GeneralLine {

		private Path2D.Double path = new Path2D.Double();

		public Double() {
		}

		public void moveTo(double x, double y) {
			path.moveTo(x, y);
		}

		public void lineTo(double x, double y) {
			path.lineTo(x, y);
		}

		public void closePath() {
			path.closePath();
		}

		public Shape getShape() {
			return path;
		}
	}
}
