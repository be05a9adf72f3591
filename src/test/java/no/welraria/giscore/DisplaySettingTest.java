/*
 * Drives a DisplaySetting built on a CMapSearch and checks centre, scale, panning, zooming, undo
 * and redo, coordinate transforms, selection, layer changes and tracking. The helper run waits for
 * the update whose object is a SwingWorker, which is taken as the end of a display command, and
 * then flushes events before checking what was drawn. Selection checks flush events before reading
 * the selected objects. CommandList and LayerSetting are also tested on their own.
 */
package no.welraria.giscore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import no.welraria.geo.projection.GeoBox;
import no.welraria.giscore.layer.MultiPointLayer;

/**
 * One map view of 800x600 pixels over a layer holding a range circle and a search area.
 */
class DisplaySettingTest {

	static final int GEO = GisUtil.GEO_COORD;
	GisArc.TestCircEdit edit = new GisArc.TestCircEdit();
	TestWindow win = new TestWindow(800, 600);
	List<Date> times = new ArrayList<Date>();
	/**
	 * timeChanged records each date it receives, so the timeline test can see which dates reached
	 * this layer.
	 */
	MultiPointLayer layer = new MultiPointLayer(null, "Lag", 1, null) {
		public void timeChanged(Date aDate) {
			times.add(aDate);
		}
	};
	/**
	 * A full circle, 0 to 360, of radius 5000 m around 10 E 60 N.
	 */
	GisArc arc = new GisArc("RangeCircle", "sirkel", GEO, 10, 60, 5000, 0, 360, edit, edit, false, null, true);
	GisRectangle rect = new GisRectangle("SearchArea", "omr", GEO, 10.08, 59.95, 2000, 1000, 90, 180, edit, null, false);
	DisplayTheme theme = new DisplayTheme("Tema", new GisLayer[] { layer });
	List<Object[]> updates = new CopyOnWriteArrayList<Object[]>();
	DisplaySetting disp;

	@BeforeEach
	void makeSetting() {
		layer.getRootNode(win).add(arc);
		layer.getRootNode(win).add(rect);
		theme.setCurrent(true);
		theme.setEditable(true);
		// The view is centred on 10 E 60 N at inverse scale 123456; the tests expect a scale of
		// 100000 after construction, and only resetRegion brings back 123456.
		disp = new DisplaySetting(new CMapSearch("http://127.0.0.1/cmap", 1), "Kart", win, theme, 10, 60, 123456);
		// Every update is recorded as its type and object, for the selection and layer tests.
		disp.addUpdateListener((t, o) -> updates.add(new Object[] { t, o }));
	}

	/** Runs the action and waits until the display command it starts is done and drawn. */
	void run(Runnable anAction) throws Exception {
		CountDownLatch lDone = new CountDownLatch(1);
		// The listener is added before the action runs, so an update that arrives at once is not
		// missed.
		UpdateListener lListener = (t, o) -> {
			if (o instanceof SwingWorker) lDone.countDown();
		};
		disp.addUpdateListener(lListener);
		anAction.run();
		// Fails when no worker update arrives within 10 seconds.
		assertTrue(lDone.await(10, TimeUnit.SECONDS));
		disp.removeUpdateListener(lListener);
		GisLeafTest.flushEvents();
	}

	void current() throws Exception {
		run(() -> disp.setCurrent(true));
	}

	double[] centre() {
		double[] lCentre = new double[2];
		disp.getCenter(lCentre);
		return lCentre;
	}

	double[] geoAt(int x, int y) {
		double[] lGeo = new double[2];
		disp.getMapGeoCoords(x, y, new double[2], lGeo);
		return lGeo;
	}

	double[] rimPixel(GisArc anArc) {
		double[] lCentre = anArc.getCenterPoint();
		// A point built from the circle's centre, its radius and 90 degrees, turned into a pixel;
		// drawing is then looked for at that point on the rim.
		return disp.geoToDevCoords(GisUtil.makeEndPoint(lCentre[0], lCentre[1], anArc.getRadius(), 90, GEO), null);
	}

	/** The view shows the bounds, and is no more than 5% larger in one direction. */
	void assertShows(Rectangle2D aBounds) {
		Rectangle2D lView = disp.getGeoBox();
		// dx and dy are 1% of the bounds, so the inner 98% of the bounds must lie inside the view,
		// which allows a little rounding at the edges.
		double dx = aBounds.getWidth() / 100, dy = aBounds.getHeight() / 100;
		assertTrue(lView.contains(aBounds.getX() + dx, aBounds.getY() + dy, 98 * dx, 98 * dy), lView + " " + aBounds);
		assertTrue(lView.getWidth() < 1.05 * aBounds.getWidth() || lView.getHeight() < 1.05 * aBounds.getHeight());
	}

	List<GisLayer> layersOn() {
		List<GisLayer> lList = new ArrayList<GisLayer>();
		disp.getLayersOnIterator().forEachRemaining(lList::add);
		return lList;
	}

	List<Object> selected() throws Exception {
		GisLeafTest.flushEvents();
		return GisLayerTest.list(layer.getSelectedIterator(win));
	}

	@Test
	void constructionFindsASheetAndSetCurrentDrawsTheLayers() throws Exception {
		assertTrue(disp.getMapSheet() instanceof CMapSheet);
		assertEquals(100000, disp.getInverseScale());
		current();
		double[] lRim = rimPixel(arc);
		assertTrue(win.drawnNear(lRim[0], lRim[1]));
		assertFalse(win.drawnNear(430, 330)); // inside the circle, off its centre cross
		// The middle pixel 400,300 of the 800x600 window shows the centre 10 E 60 N.
		assertArrayEquals(new double[] { 10, 60 }, geoAt(400, 300), 1e-9);
	}

	@Test
	void settingMadeFromSavedParametersKeepsItsSheetAndScale() {
		DisplayParameters lPar = disp.getDisplayParameters();
		DisplaySetting lRestored = new DisplaySetting(new CMapSearch("http://127.0.0.1/cmap", 1), win, theme, lPar);
		assertEquals(100000, lRestored.getInverseScale());
		assertEquals(lPar.mapSheetId, lRestored.getMapSheet().getId());
	}

	@Test
	void panningMovesTheCentre() throws Exception {
		current();
		double[] lStart = centre();
		run(() -> disp.panPixel(80, 0));
		// After panning 80 pixels, the old centre is expected at 400 - 80 = 320.
		assertArrayEquals(new double[] { 320, 300 }, disp.geoToDevCoords(lStart, null), 0.01);
		double[] lFrom = centre();
		run(() -> disp.panMeter(0, 1000));
		double[] lTo = centre();
		assertEquals(lFrom[0], lTo[0], 1e-9);
		// The centre moves 1000 m north, within 5 m.
		assertEquals(1000, GisUtil.calcDistBearing(lFrom[0], lFrom[1], lTo[0], lTo[1], GEO)[0], 5);
		run(() -> disp.panGeographic(0.1, -0.05));
		assertArrayEquals(new double[] { lTo[0] + 0.1, lTo[1] - 0.05 }, centre(), 1e-9);
		double[] lAt = centre();
		run(() -> disp.panDirection(4, 80)); // north-west
		run(() -> disp.panDirection(6, 80)); // north-east
		// Each diagonal move is expected to move the view 80 pixels across and 80 pixels down, so
		// the across parts cancel and the old centre ends 160 pixels lower, at 400,460.
		assertArrayEquals(new double[] { 400, 460 }, disp.geoToDevCoords(lAt, null), 0.5);
	}

	@Test
	void centerAroundAPixelOrAPosition() throws Exception {
		current();
		double[] lGeo = geoAt(600, 100);
		// Integer arguments are a pixel and double arguments are a position; both give the same
		// centre.
		run(() -> disp.centerAround(600, 100));
		assertArrayEquals(lGeo, centre(), 1e-9);
		run(() -> disp.centerAround(10.5, 60.2));
		assertArrayEquals(new double[] { 10.5, 60.2 }, centre(), 1e-12);
	}

	@Test
	void zoomingInOutAndToARegionOfPixels() throws Exception {
		current();
		run(disp::zoomIn);
		// zoomIn halves the inverse scale, and each zoomOut doubles it: 100000 to 50000, then up
		// to 200000.
		assertEquals(50000, disp.getInverseScale());
		run(disp::zoomOut);
		run(disp::zoomOut);
		assertEquals(200000, disp.getInverseScale());
		double[] lGeo = geoAt(300, 250);
		// A 400x300 region is half the window each way, so 200000 becomes 100000, and its centre
		// is at 100 + 200, 100 + 150 = 300,250.
		run(() -> disp.zoomRegion(100, 100, 400, 300));
		assertEquals(100000, disp.getInverseScale(), 1e-6);
		assertArrayEquals(lGeo, centre(), 1e-9);
	}

	@Test
	void zoomingToAGeographicRegionOrALayer() throws Exception {
		current();
		GeoBox lBig = new GeoBox(9.5, 59.8, 1.0, 0.4);
		run(() -> disp.zoomGeoRegion(lBig, 1)); // 1 cm at 1:100000 is a border of 1 km
		// 1 km of border on each side adds 2 * 1000 / 111400 degrees of latitude to the height.
		assertEquals(lBig.getHeight() + 2 * 1000 / 111400.0, disp.getGeoBox().getHeight(), 0.001);
		run(() -> disp.zoomGeoRegion(lBig, 0));
		assertShows(lBig);
		run(() -> disp.zoomLayer(layer));
		assertShows(layer.getRootNode(win).getCoordBounds2D());
		run(() -> disp.zoomGeoRegion(new GeoBox(10.1, 60.1, 0.01, 0.01), 0)); // fits: only the centre moves
		// The box centre is 10.1 + 0.01 / 2 = 10.105 and 60.1 + 0.005 = 60.105.
		assertArrayEquals(new double[] { 10.105, 60.105 }, centre(), 1e-9);
	}

	@Test
	void undoAndRedoStepThroughTheMovesAndResetGoesBack() throws Exception {
		current();
		run(disp::zoomIn);
		run(() -> disp.centerAround(10.5, 60.2));
		assertFalse(disp.canRedo());
		// undo is not waited for with run; the first undo takes back centerAround and the second
		// takes back zoomIn.
		disp.undo();
		assertArrayEquals(new double[] { 10, 60 }, centre(), 1e-9);
		assertEquals(50000, disp.getInverseScale());
		disp.undo();
		assertEquals(100000, disp.getInverseScale());
		disp.redo();
		disp.redo();
		assertArrayEquals(new double[] { 10.5, 60.2 }, centre(), 1e-9);
		assertEquals(50000, disp.getInverseScale());
		assertFalse(disp.canRedo());
		assertTrue(disp.canUndo());
		run(disp::resetRegion);
		assertArrayEquals(new double[] { 10, 60 }, centre(), 1e-9);
		// resetRegion returns to the construction centre and to the scale 123456 given there.
		assertEquals(123456, disp.getInverseScale());
	}

	@Test
	void deviceAndGeographicCoordinatesAreInverse() throws Exception {
		current();
		assertArrayEquals(new double[] { 123, 456 }, disp.geoToDevCoords(geoAt(123, 456), null), 1e-6);
		// 800 pixels across is the full width of the view, so it converts to the view's width in
		// degrees.
		assertEquals(disp.getGeoBox().getWidth(), disp.meterDevToLongLat(new double[] { 800, 0 })[0], 1e-9);
	}

	@Test
	void infoStringAtTheArcGivesItsName() throws Exception {
		current();
		double[] lRim = rimPixel(arc);
		assertEquals("sirkel", disp.getInfoString((int) lRim[0], (int) lRim[1]));
		// Pixel 50,50 hits neither object, so no info string is expected.
		assertNull(disp.getInfoString(50, 50));
	}

	@Test
	void selectingAPointOrARegionIsHeard() throws Exception {
		current();
		double[] lRim = rimPixel(arc);
		disp.selectPoint(1, (int) lRim[0], (int) lRim[1]);
		List<Object> lSel = selected();
		assertEquals(1, lSel.size());
		assertEquals("sirkel", ((GisLeafModel) lSel.get(0)).getInfoString());
		Object[] lLast = updates.get(updates.size() - 1);
		// The last update is expected to have type 2 and to carry the list of selected objects.
		assertEquals(2, lLast[0]);
		assertEquals(lSel, lLast[1]);
		disp.deselectAll();
		assertEquals(List.of(), selected());
		disp.selectRegion(1, 0, 0, 800, 600);
		assertEquals(2, selected().size());
		disp.selectRegion(1, 540, 0, 260, 600); // holds the search area, not all of the circle
		lSel = selected();
		assertEquals(1, lSel.size());
		assertEquals("omr", ((GisLeafModel) lSel.get(0)).getInfoString());
	}

	@Test
	void layersAreTurnedOffAddedMovedAndRemoved() throws Exception {
		current();
		double[] lRim = rimPixel(arc);
		updates.clear();
		// Turning the layer off and on is not waited for with run, and the window is checked right
		// away.
		disp.setLayerOn(layer, false);
		assertFalse(win.drawnNear(lRim[0], lRim[1]));
		disp.setLayerOn(layer, true);
		assertTrue(win.drawnNear(lRim[0], lRim[1]));
		MultiPointLayer lOther = new MultiPointLayer(null, "Annet", 2, null);
		GisArc lSmall = new GisArc("RangeCircle", "liten", GEO, 10.1, 59.97, 1000, 0, 360, null, null, false, null, false);
		lOther.getRootNode(win).add(lSmall);
		disp.addLayer(lOther);
		disp.redrawLayers();
		double[] lSmallRim = rimPixel(lSmall);
		assertTrue(win.drawnNear(lSmallRim[0], lSmallRim[1]));
		assertEquals(List.of(layer, lOther), layersOn());
		disp.moveLayer(lOther, -1);
		assertEquals(List.of(lOther, layer), layersOn());
		disp.removeLayer(lOther);
		assertEquals(List.of(layer), layersOn());
		assertFalse(win.drawnNear(lSmallRim[0], lSmallRim[1]));
		assertTrue(win.drawnNear(lRim[0], lRim[1]));
		List<Object> lTypes = new ArrayList<Object>();
		for (Object[] lUpdate : updates) lTypes.add(lUpdate[0]);
		// Six calls give five updates, expected as types 4, 4, 0, 4 and 1 in that order.
		assertEquals(List.of(4, 4, 0, 4, 1), lTypes);
	}

	@Test
	void trackingRecentresWhenTheTargetNearsTheEdge() throws Exception {
		current();
		double[] lTarget = geoAt(500, 300);
		// Each time the callback is asked, it writes the current target position into pos.
		disp.setTracking("1", "Skip", (t, p, b, w, h, pos) -> {
			pos[0] = lTarget[0];
			pos[1] = lTarget[1];
		});
		// Pixel 500 is 100 pixels right of the centre, which counts as inside the margin, so the
		// centre stays.
		assertTrue(disp.followTarget()); // inside the margin: no move
		assertArrayEquals(new double[] { 10, 60 }, centre(), 1e-12);
		System.arraycopy(geoAt(780, 300), 0, lTarget, 0, 2);
		run(() -> assertTrue(disp.followTarget()));
		// From 780, near the right edge, the view recentres so the target lands on pixel 500,300.
		assertArrayEquals(new double[] { 500, 300 }, disp.geoToDevCoords(lTarget.clone(), null), 0.01);
		// A NaN longitude makes followTarget fail and marks the last tracking as not OK.
		lTarget[0] = Double.NaN;
		assertFalse(disp.followTarget());
		assertFalse(disp.isLastTrackingOK());
	}

	@Test
	void timelinePositionReachesTheLayers() {
		disp.addLayer(new MultiPointLayer(null, "Annet", 2, null));
		Date lDate = new Date(1000);
		disp.getTimeline().setPosition(lDate);
		// Only the first layer records dates, so one entry shows that the timeline position
		// reached it exactly once.
		assertEquals(List.of(lDate), times);
	}

	@Test
	void commandListUndoesTheLastCommandsAndForgetsRedoOnExecute() {
		List<String> lDone = new ArrayList<String>();
		class Command extends DisplayCommand {
			String name;
			Command(String aName) {
				super(null, 0, 0, 1, null);
				name = aName;
			}
			public void execute() { lDone.add("+" + name); }
			public void unexecute() { lDone.add("-" + name); }
		}
		// The list keeps two commands: after a, b and c, only c and b can be undone; redoing b and
		// then executing d drops the redo of c.
		CommandList lList = new CommandList(2);
		for (String lName : new String[] { "a", "b", "c" }) lList.execute(new Command(lName));
		lList.unexecute();
		lList.unexecute();
		assertFalse(lList.canUnexecuteCommand());
		lList.reexecute();
		assertTrue(lList.canReexecuteCommand());
		lList.execute(new Command("d"));
		assertFalse(lList.canReexecuteCommand());
		assertEquals(List.of("+a", "+b", "+c", "-c", "-b", "+b", "+d"), lDone);
	}

	@Test
	void layerSettingKeepsItsOrderAndDefaults() {
		MultiPointLayer a = new MultiPointLayer(null, "a", 1, null), d = new MultiPointLayer(null, "d", 1, null);
		MultiPointLayer b = new MultiPointLayer(null, "b", 1, null) {
			public boolean isDefaultOn() { return false; }
		};
		MultiPointLayer c = new MultiPointLayer(null, "c", 1, null) {
			public boolean isDefaultActive() { return true; }
		};
		// b is off by default and c is active by default, so the layers that are on are a and c.
		LayerSetting lSet = new LayerSetting(new GisLayer[] { a, b, c });
		Iterator<GisLayer> lOn = lSet.getLayersOnIterator();
		assertEquals(List.of(a, c), List.of(lOn.next(), lOn.next()));
		assertEquals(c, lSet.getActiveLayer());
		lSet.moveLayer(a, -1);
		lSet.moveLayer(c, 1);
		lSet.moveLayer(a, 1);
		lSet.setLayerOn(b, true);
		lSet.addLayer(d);
		lSet.removeLayer(c);
		List<Object> lOrder = new ArrayList<Object>();
		lSet.getLayerHolderIterator().forEachRemaining(h -> lOrder.add(((LayerHolder) h).getGisLayer()));
		// d is added after the others and c is removed, leaving b, a, d; b stays on once turned
		// on, and c reads as off after its removal.
		assertEquals(List.of(b, a, d), lOrder);
		assertTrue(lSet.isLayerOn(b));
		assertFalse(lSet.isLayerOn(c));
	}
}
