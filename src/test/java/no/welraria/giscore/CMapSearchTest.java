/*
 * Checks the search for CMAP sheets. A sheet found near a centre can be rebuilt from its id with
 * the same box and projection, and its raster URL carries the view. The fitted centre pulls a view
 * back below 85 N. Default searches are shared per presentation type and use the server URL from
 * the sara.cmap.url property.
 */
package no.welraria.giscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CMapSearchTest {

	private CMapSearch search = new CMapSearch("http://localhost:8080/cmap", CMapSheet.CMAP_FULL);

	private MapSheet nearest(double aLong, double aLat) {
		return search.getNearestMapSheet(800, 600, 96, aLong, aLat, 50000, null, false);
	}

	@Test
	void nearestSheetIsRebuiltFromItsId() {
		MapSheet lSheet = nearest(10.0, 60.0);
		// The id lists the type, width, height, dpi, longitude, latitude and scale, and
		// getMapSheetFromId is expected to rebuild the same sheet from it.
		assertEquals("CMAP,800,600,96,10.0,60.0,50000.0", lSheet.getId());
		MapSheet lCopy = search.getMapSheetFromId(lSheet.getId());
		assertEquals(lSheet.getId(), lCopy.getId());
		assertEquals(lSheet.mapBox, lCopy.mapBox);
		double[] lPt = { 11, 61 }, lPtCopy = { 11, 61 };
		lSheet.getProjection().fwd(lPt, lPt);
		lCopy.getProjection().fwd(lPtCopy, lPtCopy);
		// No tolerance here: the rebuilt projection must give exactly the same coordinates.
		assertEquals(lPt[0], lPtCopy[0]);
		assertEquals(lPt[1], lPtCopy[1]);
		assertNull(nearest(10.0, 90.0));
		assertNull(nearest(10.0, 84.99), "the view reaches past 85 N");
		assertEquals(CMapSearch.SEAMAP_FULL, search.getTypeDescr());
	}

	@Test
	void rasterUrlHoldsTheViewOfTheSheet() throws Exception {
		MapSheet lSheet = nearest(10.0, 60.0);
		URL_GIS_Image[] lImages = lSheet.getRasterURL(lSheet.mapBox);
		assertEquals(1, lImages.length);
		String lUrl = lImages[0].getURL().toString();
		assertTrue(lUrl.startsWith("http://localhost:8080/cmap?WIDTH=800&HEIGHT=600&"), lUrl);
		// The sizes are those of 800x600 pixels at 96 dpi and 1:50000: 10583.33 by 7937.5 meters.
		assertTrue(lUrl.contains("&SLONG=10&SLAT=60&SIZEEAST=10583.33&SIZENORTH=7937.5&"), lUrl);
		assertTrue(lUrl.contains("&STYLE=2"), lUrl);
		assertEquals(800, lImages[0].getWidth());
	}

	@Test
	void fittedCenterKeepsTheViewBelow85North() {
		// The latitude is expected to move down just enough, to between 84.9 and 84.99, for the
		// sheet there to have valid parameters, while a centre at 60 N comes back unchanged.
		double[] lCent = search.getFittedCenter(800, 600, 96, 10.0, 84.99, 50000, null, false);
		assertEquals(10.0, lCent[0], 1e-9);
		assertTrue(lCent[1] < 84.99 && lCent[1] > 84.9, "" + lCent[1]);
		MapSheet lSheet = nearest(lCent[0], lCent[1]);
		assertTrue(lSheet.getProjection().isParametersValid(800, 600, lSheet.pixPrMeter, lCent[0], lCent[1], 50000));
		lCent = search.getFittedCenter(800, 600, 96, 10.0, 60.0, 50000, null, false);
		assertEquals(10.0, lCent[0], 1e-9);
		assertEquals(60.0, lCent[1], 1e-9);
		// At 1:1e9 the view is wider than the world, so no centre fits and null is expected.
		assertNull(search.getFittedCenter(800, 600, 96, 10.0, 60.0, 1e9, null, false), "wider than the world");
	}

	@Test
	void defaultSearchIsOnePerPresentationType() {
		// The property is saved here and restored in finally, so later tests see its old value or
		// none.
		String lOld = System.getProperty("sara.cmap.url");
		System.setProperty("sara.cmap.url", "http://localhost:8080/cmap");
		try {
			SearchMapSheet lFull = DefaultSheetSearch.getSeaSheetSearch(CMapSheet.CMAP_FULL);
			assertSame(lFull, DefaultSheetSearch.getSeaSheetSearch(CMapSheet.CMAP_FULL));
			// Type 0 gives a search for the base sea map, and type 3 gives no search.
			assertEquals(CMapSearch.SEAMAP_BASE, ((CMapSearch) DefaultSheetSearch.getSeaSheetSearch(0)).getTypeDescr());
			assertNull(DefaultSheetSearch.getSeaSheetSearch(3));
		} finally {
			if (lOld == null)
				System.clearProperty("sara.cmap.url");
			else
				System.setProperty("sara.cmap.url", lOld);
		}
	}
}
