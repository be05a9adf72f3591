/*
 * Tests how a MultiPointLayer picks leaves from the root node it keeps per window.
 * setDisplayRegion fixes a window's region, scale and name filters. The display, mode and selected
 * iterators then give only the leaves inside that region that pass the filters. Other tests check
 * that a leaf change reaches only the windows whose region holds it, and how LeafInside keeps its
 * list. Further tests cover the single and composite filter rules, and a presentation properties
 * file whose colours, dashes, widths and scale ranges style or hide leaves.
 */
package no.welraria.giscore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;
import no.welraria.giscore.layer.MultiPointLayer;

/**
 * A layer's leaves per window, its filters and its presentation.
 */
class GisLayerTest {

	/**
	 * Geographic coordinate type, so the leaves below take longitude and latitude and the boxes
	 * are in degrees.
	 */
	static final int GEO = GisUtil.GEO_COORD;
	/**
	 * One test edit model, passed as the edit model of every arc made by arc() and as the select
	 * model of the selectable ones.
	 */
	GisArc.TestCircEdit edit = new GisArc.TestCircEdit();
	TestWindow win = new TestWindow(800, 600);
	/**
	 * Window region spanning 9.5 to 10.5 E and 59.5 to 60.5 N; it holds leaves at 10,60 and
	 * 10.1,60 but not 12,62.
	 */
	GeoBox region = new GeoBox(9.5, 59.5, 1, 1);
	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty layer
	 * and window; the presentation test replaces this layer with one read from a file.
	 */
	MultiPointLayer layer = new MultiPointLayer(null, "Lag", 1, null);

	/** A 5 km circle; selectable when it has a select model. */
	GisArc arc(String anAttr, double aLong, double aLat, SelectModel aSel, boolean aSelected) {
		// Radius 5000 with angles 0 to 360 gives a full circle; anAttr is passed as both of the
		// first two arguments, so name filters and presentation setters see it whichever of the
		// two they read.
		return new GisArc(anAttr, anAttr, GEO, aLong, aLat, 5000, 0, 360, aSel, edit, aSelected, null, true);
	}

	GisArc arc(double aLong, double aLat) {
		// Short form: an unselected RangeCircle whose select model is the shared edit model, so it
		// is selectable.
		return arc("RangeCircle", aLong, aLat, edit, false);
	}

	GisArc add(GisArc anArc) {
		// Leaves go into the root node the layer keeps for this window, and are returned so the
		// tests can compare iterator output with them.
		layer.getRootNode(win).add(anArc);
		return anArc;
	}

	/**
	 * Copies what is left of the iterator in order, so the List.of comparisons check order as well
	 * as contents.
	 */
	static List<Object> list(Iterator anIt) {
		List<Object> lList = new ArrayList<Object>();
		anIt.forEachRemaining(lList::add);
		return lList;
	}

	@Test
	void displayAndModeIteratorsKeepToTheRegion() {
		// Only the arc at 12,62 lies outside the region, so the display list holds lIn then lFixed
		// in the order they were added.
		GisArc lIn = add(arc(10, 60));
		add(arc(12, 62));
		GisArc lFixed = add(arc("RangeCircle", 10.1, 60, null, false));
		layer.setDisplayRegion(win, null, region, 100000, null);
		assertEquals(List.of(lIn, lFixed), list(layer.getDisplayIterator(win)));
		// Mode 2 drops lFixed, which has no select model, while mode 1 keeps it.
		assertEquals(List.of(lIn), list(layer.getModeIterator(win, null, region, 2)));
		// The next box spans 9.85 to 9.95 E and 59.95 to 59.97 N. At 60 N, 5 km is about 0.09
		// degrees of longitude, so lIn reaches west to about 9.91 E, while lFixed at 10.1 E stops
		// near 10.01 E.
		assertEquals(List.of(lIn, lFixed), list(layer.getModeIterator(win, null, region, 1)));
		// a region that only lIn's bounds reach
		assertEquals(List.of(lIn), list(layer.getModeIterator(win, null, new GeoBox(9.85, 59.95, 0.1, 0.02), 1)));
	}

	@Test
	void selectedIteratorGivesTheSelectedSelectableLeaves() {
		GisArc lSel = add(arc("RangeCircle", 10, 60, edit, true));
		add(arc(10.1, 60));
		// This arc is selected but has no select model, so the selected iterator skips it; it also
		// skips the unselected arc at 10.1.
		add(arc("RangeCircle", 10.2, 60, null, true));
		layer.setDisplayRegion(win, null, region, 100000, null);
		assertEquals(List.of(lSel), list(layer.getSelectedIterator(win)));
	}

	@Test
	void nameFilterHidesTheLeavesOfAnAttribute() {
		add(arc("vei.riks.tunnel", 10, 60, edit, false));
		GisArc lCircle = add(arc(10.1, 60));
		NameFilterList lNames = new NameFilterList();
		lNames.add(new NameFilter("vei.*.tunnel"));
		// The pattern vei.*.tunnel matches the first leaf's attribute part by part, so only the
		// range circle stays in the display list.
		layer.setDisplayRegion(win, null, region, 100000, lNames);
		assertEquals(List.of(lCircle), list(layer.getDisplayIterator(win)));
	}

	@Test
	void aChangedLeafReachesOnlyTheWindowsWhoseRegionHoldsIt() throws Exception {
		TestWindow lFar = new TestWindow(800, 600);
		List<Integer> lNearIds = new ArrayList<Integer>(), lFarIds = new ArrayList<Integer>();
		layer.setDisplayRegion(win, null, region, 100000, null);
		// The far window's box spans 11 to 12 E and 61 to 62 N, so it holds the arc only after the
		// arc moves to 11.5,61.5.
		layer.setDisplayRegion(lFar, null, new GeoBox(11, 61, 1, 1), 100000, null);
		layer.addGisEventListener(win, e -> lNearIds.add(e.getID()));
		layer.addGisEventListener(lFar, e -> lFarIds.add(e.getID()));
		// The add and the change each send one event to the near window, ids 1 then 3.
		// changeCoordinates returns the arc now held by the node, which the later move must use.
		GisArc lArc = add(arc(10, 60)).changeCoordinates(10, 60, 6000);
		GisLeafTest.flushEvents();
		assertEquals(List.of(1, 3), lNearIds);
		assertEquals(List.of(), lFarIds);
		// Moving out of the near region sends id 3 to the near window and to the far window, which
		// now holds the leaf; the near window's display list no longer has it.
		lArc.changeCoordinates(11.5, 61.5, 6000);
		GisLeafTest.flushEvents();
		assertEquals(List.of(1, 3, 3), lNearIds);
		assertEquals(List.of(3), lFarIds);
		assertEquals(List.of(), list(layer.getDisplayIterator(win)));
	}

	@Test
	void leafInsideKeepsItsListCurrent() {
		GisNode lRoot = new GisNode(GEO);
		GisArc lIn = arc(10, 60);
		lRoot.add(lIn);
		// Built straight from a geographic root with no map box; the list is filled at
		// construction with the leaves inside the region.
		LeafInside lLeafs = new LeafInside(lRoot, null, region, 100000, null);
		assertEquals(List.of(lIn), lLeafs.leafsInside());
		assertSame(region, lLeafs.getRegion());
		GisArc lOut = arc(12, 62), lIn2 = arc(10.2, 60.1);
		// Given the old leaf, the new leaf and an id, handleEvent returns true only when the list
		// changes. Adding a leaf outside the region does nothing, while adding lIn2 inside puts it
		// in.
		assertFalse(lLeafs.handleEvent(null, lOut, 1));
		assertTrue(lLeafs.handleEvent(null, lIn2, 1));
		// Id 3 replaces lIn by a leaf outside the region, so lIn leaves the list and nothing comes
		// in.
		assertTrue(lLeafs.handleEvent(lIn, lOut, 3));
		assertEquals(List.of(lIn2), lLeafs.leafsInside());
		// Id 2 removes lIn2 and returns true; removing lOut, which was never in the list, returns
		// false.
		assertTrue(lLeafs.handleEvent(lIn2, null, 2));
		assertFalse(lLeafs.handleEvent(lOut, null, 2));
		assertTrue(lLeafs.leafsInside().isEmpty());
		// With a map-coordinate root and a map box, getRegion gives the map box rather than the
		// geographic region.
		MapBox lMapBox = new MapBox(0, 0, 10, 10);
		assertSame(lMapBox, new LeafInside(new GisNode(GisUtil.MAP_COORD), lMapBox, region, 1, null).getRegion());
	}

	@Test
	void filterRules() {
		GisNode lNode = new GisNode(GEO);
		GisArc lSel = arc("RangeCircle", 10, 60, edit, true), lFixed = arc("RangeCircle", 10, 60, null, false);
		// Mode 2 passes nodes and selectable leaves and stops a leaf without a select model.
		// SelectionFilter(true) passes nodes and the selected leaf, and stops the unselected
		// lFixed.
		assertTrue(new ModeFilter(2).accept(lNode));
		assertTrue(new ModeFilter(2).accept(lSel));
		assertFalse(new ModeFilter(2).accept(lFixed));
		assertTrue(new SelectionFilter(true).accept(lNode));
		assertTrue(new SelectionFilter(true).accept(lSel));
		assertFalse(new SelectionFilter(true).accept(lFixed));
		assertFalse(new RegionFilter(region).accept(lNode)); // no bounds while empty
		// A null region accepts everything, even an empty node.
		assertTrue(new RegionFilter(null).accept(lNode));
		// a rectangle of no height still touches a box across it
		GisRectangle lFlat = new GisRectangle("a", "b", GisUtil.MAP_COORD, 0, 0, 100, 0, 90, 180, null, null, false);
		// The rectangle runs 100 from 0,0 at orientation 90 with height 0, a segment on y = 0. The
		// box 50 to 60 by -10 to 10 crosses it; the box 50 to 60 by 1 to 11 lies wholly above it.
		assertTrue(new RegionFilter(new MapBox(50, -10, 10, 20)).accept(lFlat));
		assertFalse(new RegionFilter(new MapBox(50, 1, 10, 10)).accept(lFlat));
		CompositeCommonFilter lAll = new CompositeCommonFilter();
		// A null filter is ignored, and with no other filter the composite accepts the leaf.
		lAll.add(null);
		assertTrue(lAll.accept(lSel));
		// With mode 2 and SelectionFilter(false) both required, only selectable leaves that are
		// not selected pass. lSel fails the selection rule, lFixed fails the mode rule, and a
		// fresh unselected arc passes both.
		lAll.add(new ModeFilter(2));
		lAll.add(new SelectionFilter(false));
		assertFalse(lAll.accept(lSel));
		assertFalse(lAll.accept(lFixed));
		assertTrue(lAll.accept(arc(10, 60)));
	}

	@Test
	void nameFilterRules() {
		NameFilter lTunnel = new NameFilter("vei.*.tunnel");
		// matches compares the pattern parts from the given offset; * takes any one part and extra
		// trailing parts are allowed. The second case starts at part 1, past kart.
		assertTrue(lTunnel.matches("vei.riks.tunnel.lang".split("\\."), 0));
		assertTrue(lTunnel.matches("kart.vei.fylke.tunnel".split("\\."), 1));
		assertFalse(lTunnel.matches("vei.riks.bro".split("\\."), 0));
		// Too few parts: vei.riks runs out before the tunnel part.
		assertFalse(lTunnel.matches("vei.riks".split("\\."), 0));
		NameFilterList lRoads = new NameFilterList(), lBorders = new NameFilterList();
		// An empty list has null filters, and doNotDraw with null filters hides nothing.
		assertNull(lRoads.getFilters());
		assertFalse(NameFilterList.doNotDraw(new String[] { "vei" }, 0, null));
		lRoads.add(lTunnel);
		lBorders.add(new NameFilter("grense"));
		// addFilter returns a list holding both sets of filters, while lRoads still has its single
		// filter.
		NameFilter[] lBoth = lRoads.addFilter(lBorders).getFilters();
		assertEquals(2, lBoth.length);
		assertEquals(1, lRoads.getFilters().length);
		// doNotDraw is true when any filter matches: grense matches grense.riks, and nothing
		// matches sti.
		assertTrue(NameFilterList.doNotDraw("grense.riks".split("\\."), 0, lBoth));
		assertFalse(NameFilterList.doNotDraw("sti".split("\\."), 0, lBoth));
	}

	@Test
	void presentationFileGivesTheSettersAndTheirScaleRange(@TempDir Path aDir) throws Exception {
		Path lFile = aDir.resolve("pres.properties");
		// Keys are the attribute followed by a property. #00ff0080 carries alpha 0x80 = 128, and
		// the dash list "6, 12" is read despite its space.
		Files.writeString(lFile, "RangeCircle.drawColor=#ff0000\nRangeCircle.fillColor=#00ff0080\n"
				+ "RangeCircle.maxScale=50000\nRangeCircle.dash=6, 12\nvei.riks.lineWidth=3\n");
		layer = new MultiPointLayer(null, "Lag", 1, lFile.toString());
		// Passing the file path gives the layer an AdvancedPresentation read from that file.
		AdvancedPresentation lPres = (AdvancedPresentation) layer.getPresentationMapper();
		PresentationSetter lSet = lPres.getPresentationSetter("RangeCircle");
		assertEquals(Color.red, lSet.getDrawColor());
		assertEquals(new Color(0, 255, 0, 128), lSet.getFillColor());
		assertArrayEquals(new float[] { 6, 12 }, lSet.getDash());
		// The line width key vei.riks.lineWidth yields a setter for vei.riks, the part before the
		// last dot.
		assertEquals(3f, lPres.getPresentationSetter("vei.riks").getLineWidth());
		GisArc lCircle = add(arc(10, 60)), lOther = add(arc("Annet", 10, 60, edit, false));
		// At scale 100000 the circle is past its maxScale of 50000, so only the Annet arc is
		// shown; at 20000 both are.
		layer.setDisplayRegion(win, null, region, 100000, null);
		assertEquals(List.of(lOther), list(layer.getDisplayIterator(win)));
		layer.setDisplayRegion(win, null, region, 20000, null);
		assertEquals(List.of(lCircle, lOther), list(layer.getDisplayIterator(win)));
		// The rewritten file drops maxScale and sets minScale 30000. After reloadPresentation the
		// presentation's setter has no maxScale, and scale 20000 now falls below the minimum,
		// hiding the circle again without a new setDisplayRegion.
		Files.writeString(lFile, "RangeCircle.minScale=30000\n");
		layer.reloadPresentation();
		assertNull(lPres.getPresentationSetter("RangeCircle").getMaxScale());
		assertEquals(List.of(lOther), list(layer.getDisplayIterator(win)));
	}
}
