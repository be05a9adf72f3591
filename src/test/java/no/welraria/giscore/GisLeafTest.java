/*
 * Tests the two leaf kinds and GisNode: a GisArc's rim points, display text, drag, move and
 * selection, and a GisRectangle's corners, resizing, rotation, info text and distance checks.
 * Changes made through an edit model put a new leaf in the owning node in place of the old one,
 * which keeps its old values. The node passes an event id for each add, change, selection and
 * delete up to the layer's listener. Ids are read after flushEvents, and projected distances use
 * one shared projection.
 */
package no.welraria.giscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.NormalMercator;
import no.welraria.geo.projection.Projection;
import no.welraria.giscore.layer.MultiPointLayer;

/**
 * Range circles, search rectangles and the node that holds them.
 */
class GisLeafTest {

	static final int GEO = GisUtil.GEO_COORD;
	/**
	 * Projection used where a test works in map metres: dragging, moving and measuring the line
	 * distance of a geographic arc.
	 */
	Projection proj = new NormalMercator(60, 10);
	/**
	 * Test edit model shared as select model and edit model by every arc from arc().
	 */
	GisArc.TestCircEdit circEdit = new GisArc.TestCircEdit();
	/**
	 * Event ids recorded by the listener that nodeInLayer installs, in arrival order.
	 */
	List<Integer> events = new ArrayList<Integer>();

	/**
	 * Rectangle edit model that keeps only the last width and height passed to scale; its other
	 * calls do nothing.
	 */
	static class RectEdit implements RectangleEditModel {
		double[] scaled;
		public void rotate(double anAngle) { }
		public void move(double x, double y) { }
		public void scale(double aWidth, double aHeight) { scaled = new double[] { aWidth, aHeight }; }
		public void setSelected(GisLeaf aLeaf, boolean aSelect) { }
		public void delete(GisLeaf aLeaf) { }
	}

	/**
	 * A RangeCircle named sirkel with a full 0 to 360 sweep; through its edit model, dragging and
	 * selecting replace the leaf in its node.
	 */
	GisArc arc(double aLong, double aLat, double aRadius) {
		return new GisArc("RangeCircle", "sirkel", GEO, aLong, aLat, aRadius, 0, 360, circEdit,
				circEdit, false, null, true);
	}

	/**
	 * A 2000 by 1000 search area from corner x,y. Orientation 90 and creep direction 180 put the
	 * 2000 side due east and the 1000 side due south, as the corner test shows.
	 */
	GisRectangle rect(int aCoordType, double x, double y) {
		return new GisRectangle("SearchArea", "omr", aCoordType, x, y, 2000, 1000, 90, 180, null,
				new RectEdit(), false);
	}

	/** A layer shown in one window around 10E,60N whose listener records the event ids. */
	GisNode nodeInLayer() {
		// The single window shows 9.5 to 10.5 E by 59.5 to 60.5 N at scale 100000, so leaves near
		// 10,60 are inside and their events reach the listener.
		MultiPointLayer lLayer = new MultiPointLayer(null, "Lag", 1, null);
		TestWindow lWin = new TestWindow(800, 600);
		lLayer.setDisplayRegion(lWin, null, new GeoBox(9.5, 59.5, 1, 1), 100000, null);
		lLayer.addGisEventListener(lWin, e -> events.add(e.getID()));
		return lLayer.getRootNode(lWin);
	}

	/**
	 * Runs an empty task on the Swing event thread and waits for it, so anything queued there
	 * earlier, such as listener calls, has run when the caller goes on; GisLayerTest uses it too.
	 */
	static void flushEvents() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Element 0 of calcDistBearing is the distance and element 1 the bearing.
	 */
	static double dist(Point2D aFrom, Point2D aTo) {
		return GisUtil.calcDistBearing(aFrom.getX(), aFrom.getY(), aTo.getX(), aTo.getY(), GEO)[0];
	}

	@Test
	void arcMainRunsToItsLastLine() {
		// System.out is swapped for a buffer to read what main prints, and put back in finally so
		// a failing main does not leave output redirected; the stream flushes on each println.
		PrintStream lOld = System.out;
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lBytes, true));
		try {
			GisArc.main(new String[0]);
		} finally {
			System.setOut(lOld);
		}
		assertEquals("End Test", lBytes.toString().trim());
	}

	@Test
	void arcShowsItsRadiusAndItsPointsLieOnIt() {
		GisArc lArc = arc(10, 60, 5000);
		// 5000 m is 5.0 km, and 5000 / 1852 is about 2.70 nautical miles.
		assertEquals("5.0 km/2.7 nm", lArc.getDisplayString());
		double[] lPts = lArc.getGeneralLine().getDoublePoints();
		// 73 rim points at 5 degree steps, then the centre cross
		for (int i = 0; i < 2 * 73; i += 2) {
			// Each rim point lies within 1 m of 5000 from the centre; the 8 extra doubles after
			// the rim make 73 * 2 + 8 = 154.
			assertEquals(5000, GisArc.calcRad(10, 60, lPts[i], lPts[i + 1], GEO), 1);
		}
		assertEquals(73 * 2 + 8, lPts.length);
	}

	@Test
	void draggingTheRimThroughTheEditModelReplacesTheArc() {
		GisNode lNode = nodeInLayer();
		GisArc lArc = arc(10, 60, 5000);
		lNode.add(lArc);
		// The drag end is the projected centre moved 8000 map metres east, on the rim of an 8000 m
		// circle.
		double[] lEnd = { 10, 60 };
		proj.fwd(lEnd, lEnd);
		lEnd[0] += 8000;
		// setEndPoint returns null here; through the edit model the node's child becomes a new arc
		// of radius about 8000, while lArc keeps 5000.
		assertEquals(null, lArc.setEndPoint(lEnd, proj, false));
		GisArc lNew = (GisArc) lNode.getChildren().get(0);
		assertNotSame(lArc, lNew);
		assertEquals(8000, lNew.getRadius(), 10);
		assertEquals(5000, lArc.getRadius());
	}

	@Test
	void moveWithMakeNewGivesAMovedCopy() {
		GisArc lArc = arc(10, 60, 5000);
		// With the last argument true, move returns a copy shifted by 1000 and 500 projected
		// metres and leaves the original centre at 10 E.
		GisArc lCopy = (GisArc) lArc.move(1000, 500, proj, true);
		double[] lOld = lArc.getStartPoint(proj);
		double[] lNew = lCopy.getStartPoint(proj);
		assertEquals(1000, lNew[0] - lOld[0], 1e-6);
		assertEquals(500, lNew[1] - lOld[1], 1e-6);
		assertEquals(10, lArc.getCenterPoint()[0]);
		assertEquals(5000, lCopy.getRadius());
	}

	@Test
	void selectingPutsASelectedCopyInTheNodeAndTellsTheWindows() throws Exception {
		GisNode lNode = nodeInLayer();
		GisArc lArc = arc(10, 60, 5000);
		lNode.add(lArc);
		// Selecting swaps a selected copy into the node and leaves lArc unselected; the listener
		// sees id 1 for the add, then 10 for the selection.
		lArc.setSelected(true);
		flushEvents();
		GisArc lNew = (GisArc) lNode.getChildren().get(0);
		assertTrue(lNew.isSelected());
		assertFalse(lArc.isSelected());
		assertEquals(List.of(1, 10), events);
	}

	@Test
	void nodeSendsReplaceAndDeleteEventsUpFromNestedNodes() throws Exception {
		GisNode lRoot = nodeInLayer();
		GisNode lSub = new GisNode(GEO);
		lRoot.add(lSub);
		GisArc lArc = arc(10, 60, 5000);
		lSub.add(lArc);
		// getRootNode climbs past the sub-node to the layer's root, so events from a nested leaf
		// reach the layer's listener.
		assertSame(lRoot, lArc.getRootNode());
		// changeCoordinates puts a new arc into lSub, so the delete goes to lSub's current child,
		// not lArc. Ids arrive in call order: the two adds (1, 1), the change (3) and the delete
		// (2).
		lArc.changeCoordinates(10, 60, 6000);
		((GisLeaf) lSub.getChildren().get(0)).deleteObject();
		flushEvents();
		assertEquals(List.of(1, 1, 3, 2), events);
		assertTrue(lSub.getChildren().isEmpty());
	}

	@Test
	void rectangleCornersFollowOrientationAndCreepDirection() {
		GeneralLine lLine = rect(GEO, 10, 60).getGeneralLine();
		Point2D p0 = lLine.getPoint(0), p1 = lLine.getPoint(1), p2 = lLine.getPoint(2), p3 = lLine.getPoint(3);
		// Corner 0 is the given point. 0 to 1 runs 2000 m at bearing 90, 1 to 2 runs 1000 m on the
		// same longitude, 3 to 2 is 2000 and 0 to 3 is 1000, and point 4 closes the ring on point
		// 0.
		assertEquals(new Point2D.Double(10, 60), p0);
		assertEquals(2000, dist(p0, p1), 1);
		assertEquals(90, GisUtil.calcDistBearing(p0.getX(), p0.getY(), p1.getX(), p1.getY(), GEO)[1], 1e-6);
		assertEquals(1000, dist(p1, p2), 1);
		assertEquals(p1.getX(), p2.getX(), 1e-9);
		assertEquals(1000, dist(p0, p3), 1);
		assertEquals(2000, dist(p3, p2), 1);
		assertEquals(p0, lLine.getPoint(4));
	}

	@Test
	void draggingACornerKeepsTheArea() {
		GisRectangle lRect = rect(GEO, 10, 60);
		// Dragging corner 1 to 4000 m due east, with the last argument true, gives a new 4000 by
		// 500 rectangle. That keeps 2000 × 1000 = 2,000,000 square metres, while lRect still
		// measures 2000.
		double[] lEnd = GisUtil.makeEndPoint(10, 60, 4000, 90, GEO);
		GeneralLine lLine = ((GisRectangle) lRect.setEndPoint(lEnd, null, true)).getGeneralLine();
		assertEquals(4000, dist(lLine.getPoint(0), lLine.getPoint(1)), 1e-3);
		assertEquals(500, dist(lLine.getPoint(1), lLine.getPoint(2)), 1e-3);
		assertEquals(2000, dist(lRect.getGeneralLine().getPoint(0), lRect.getGeneralLine().getPoint(1)), 1e-3);
	}

	@Test
	void rotatedCopiesTurnAboutTheCornerOrTheCentre() {
		GisRectangle lRect = rect(GEO, 10, 60);
		// By default the copy turns about corner 0, which stays at 10,60. Orientation goes from 90
		// to 180 and creep direction from 180 to 270, both by 90, while lRect keeps 90.
		GisRectangle lCopy = (GisRectangle) lRect.setRotationAndCopy(180);
		assertEquals(new Point2D.Double(10, 60), lCopy.getGeneralLine().getPoint(0));
		assertEquals(180, lCopy.getOrientation());
		assertEquals(270, lCopy.getCreepDir());
		assertEquals(90, lRect.getOrientation());

		// When rotating about the centre, the centre of the coordinate bounds moves less than 1 m.
		lRect.setRotateCenter(true);
		GisRectangle lTurned = (GisRectangle) lRect.setRotationAndCopy(180);
		Point2D lOld = new Point2D.Double(lRect.getCoordBounds2D().getCenterX(), lRect.getCoordBounds2D().getCenterY());
		Point2D lNew = new Point2D.Double(lTurned.getCoordBounds2D().getCenterX(), lTurned.getCoordBounds2D().getCenterY());
		assertEquals(0, dist(lOld, lNew), 1);
		assertEquals(180, lTurned.getOrientation());
	}

	@Test
	void fourCornerRectangleGivesBackItsSizeAndDirections() {
		double[] p = rect(GEO, 10, 60).getGeneralLine().getDoublePoints();
		// The four-corner constructor is fed rect's first four corners and works out orientation
		// and creep direction from them.
		GisRectangle lRect = new GisRectangle(new ObjectAttribute("SearchArea"), "omr", GEO,
				new double[] { p[0], p[1] }, new double[] { p[2], p[3] }, new double[] { p[4], p[5] },
				new double[] { p[6], p[7] }, null, null, false);
		lRect.setRotation(45); // no edit model: nothing turns
		assertEquals(90, lRect.getOrientation(), 1e-6);
		assertEquals(180, lRect.getCreepDir(), 0.1);
		String lInfo = lRect.getInfo();
		// The info text starts with the name, has width and height before cx, and lists each point
		// in brackets on its own line. The closing fifth point makes five ")" line ends, counted
		// with split limit -1 so a trailing empty piece is kept.
		Matcher lM = Pattern.compile("width(\\S+)\\nheight(\\S+)cx").matcher(lInfo);
		assertTrue(lM.find(), lInfo);
		assertEquals(2000, Double.parseDouble(lM.group(1)), 1e-3);
		assertEquals(1000, Double.parseDouble(lM.group(2)), 1);
		assertTrue(lInfo.startsWith("omr\n"));
		assertTrue(lInfo.contains("(" + p[0] + "," + p[1] + ")\n(" + p[2] + "," + p[3] + ")\n"), lInfo);
		assertEquals(5, lInfo.split("\\)\\n", -1).length - 1); // the five points
	}

	@Test
	void lineDistanceAndInsideInMapCoordinates() {
		// corners 0,0 2000,0 2000,-1000 0,-1000
		GisRectangle lRect = rect(GisUtil.MAP_COORD, 0, 0);
		assertEquals(500 * 500, lRect.getSqMapDist(1000, -500, null, null, null, null), 1e-6);
		assertEquals(300 * 300 + 400 * 400, lRect.getSqMapDist(2300, 400, null, null, null, null), 1e-6);
		// The box -1 to 2001 by -1001 to 1 holds every corner; one ending at x 1499 does not.
		assertTrue(lRect.allInside(new MapBox(-1, -1001, 2002, 1002), null, null));
		assertFalse(lRect.allInside(new MapBox(-1, -1001, 1500, 1002), null, null));
	}

	@Test
	void geographicLineIsMeasuredInProjectedMetres() {
		GisArc lArc = arc(10, 60, 5000);
		// getStartPoint gives the projected centre; a point 5000 map metres north of it lies on
		// the rim within 10.
		double[] lCent = lArc.getStartPoint(proj);
		double lDist = Math.sqrt(lArc.getSqMapDist(lCent[0], lCent[1] + 5000, null, proj, null, null));
		assertEquals(0, lDist, 10);
		double lToCross = Math.sqrt(lArc.getSqMapDist(lCent[0] + 100, lCent[1], null, proj, null, null));
		assertEquals(0, lToCross, 1e-6); // the centre cross passes through it
	}
}
