/*
 * Tests PresSetEditPanel, which fills its fields from a PresentationSetter and writes them back
 * with updateSetter. It also tests the edit action and PresSetterEditor that open the panel for a
 * leaf. setPresentationState loads one setter, addSetter lets an update reach further setters, and
 * the presentation method decides which rows are visible. The last test edits a layer's setter
 * through the editor and checks that saving writes the colour and sends the layer's listener one
 * more event.
 */
package no.welraria.giscore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import no.welraria.geo.projection.GeoBox;
import no.welraria.giscore.AdvancedPresentation;
import no.welraria.giscore.GisArc;
import no.welraria.giscore.GisUtil;
import no.welraria.giscore.PresentationSetter;
import no.welraria.giscore.TestWindow;
import no.welraria.giscore.layer.MultiPointLayer;
import no.welraria.giscore.layer.PresSetEditAction;

/**
 * The presentation form and the editor window of a leaf (the window itself is tried by hand).
 */
class PresSetEditPanelTest {

	@Test
	void formShowsASetterAndWritesBackToItAndToAddedSetters() {
		PresentationSetter lSet = new PresentationSetter();
		lSet.setDrawColor(Color.blue);
		lSet.setFillColor(new Color(255, 0, 0, 100));
		lSet.setFontSize(12);
		lSet.setFontBold(true);
		lSet.setMaxScale(50000.0);
		lSet.setLineWidth(3f);
		lSet.setPresentationMethod("DRAWFILLEDSHAPEWITHSTRING");
		lSet.setDash(new float[] { 1, 2 }, 2f);
		PresSetEditPanel lPanel = new PresSetEditPanel();
		// Loading shows the draw colour as the field background, the fill alpha 100 as the
		// transparency and the dash as checked. For DRAWFILLEDSHAPEWITHSTRING the font row is
		// visible and the point diameter row hidden.
		lPanel.setPresentationState(lSet);
		assertEquals(Color.blue, lPanel.drawField.getBackground());
		assertEquals(100, lPanel.transp.getValue());
		assertEquals(12, lPanel.fontSizeSpinner.getValue());
		assertTrue(lPanel.boldCheck.isSelected());
		assertEquals(50000.0, lPanel.maxScaleField.getValue());
		assertEquals(3, lPanel.widthSpinner.getValue());
		assertEquals(PresSetEditPanel.DRAWFILLEDSHAPEWITHSTRING, lPanel.typeCombo.getSelectedItem());
		assertTrue(lPanel.dashCheck.isSelected());
		assertTrue(lPanel.fontSizeSpinner.isVisible());
		assertFalse(lPanel.pointDiam.isVisible());

		PresentationSetter lOther = new PresentationSetter();
		lOther.setPresentationMethod("NONE");
		// An added setter takes the shared fields on update but keeps its own presentation method.
		lPanel.addSetter(lOther);
		lPanel.typeCombo.setSelectedItem(PresSetEditPanel.DRAWSHAPE); // hides the font and fill rows
		lPanel.drawField.setBackground(Color.green);
		lPanel.maxScaleField.setValue(25000.0);
		lPanel.widthSpinner.setValue(5);
		// After the update both setters have green, max scale 25000 and width 5. Only lSet takes
		// DRAWSHAPE; lSet keeps font size 12 and lOther gains no fill colour.
		lPanel.updateSetter();
		assertEquals("DRAWSHAPE", lSet.getPresentationMethod());
		assertEquals("NONE", lOther.getPresentationMethod());
		for (PresentationSetter lS : new PresentationSetter[] { lSet, lOther }) {
			assertEquals(Color.green, lS.getDrawColor());
			assertEquals(25000.0, lS.getMaxScale());
			assertEquals(5f, lS.getLineWidth());
		}
		assertEquals(12, lSet.getFontSize());
		assertEquals(10, lOther.getFontSize());
		assertNull(lOther.getFillColor());
	}

	@Test
	void eachLoadedSetterKeepsItsOwnMethodAndScales() {
		PresentationSetter lScaled = new PresentationSetter();
		lScaled.setMaxScale(50000.0);
		PresSetEditPanel lPanel = new PresSetEditPanel();
		// Loading lDefault after lScaled resets the scale field, so updating lDefault does not
		// carry over lScaled's 50000.
		lPanel.setPresentationState(lScaled);
		PresentationSetter lDefault = new PresentationSetter();
		lDefault.setPresentationMethod("DEFAULT");
		lPanel.setPresentationState(lDefault);
		// DEFAULT keeps the font row visible, and the update writes DEFAULT back unchanged.
		assertTrue(lPanel.fontSizeSpinner.isVisible());
		lPanel.updateSetter();
		assertEquals("DEFAULT", lDefault.getPresentationMethod());
		assertNull(lDefault.getMaxScale());
		PresentationSetter lNone = new PresentationSetter();
		lNone.setPresentationMethod(null);
		// A null method stays null after the update.
		lPanel.setPresentationState(lNone);
		lPanel.updateSetter();
		assertNull(lNone.getPresentationMethod());
	}

	@Test
	void editActionOpensTheEditorOfTheLeafWhoseSaveRedrawsTheLayer() throws Exception {
		MultiPointLayer lLayer = new MultiPointLayer(null, "Lag", 1, null);
		TestWindow lWin = new TestWindow(800, 600);
		List<Integer> lIds = new ArrayList<Integer>();
		lLayer.setDisplayRegion(lWin, null, new GeoBox(9.5, 59.5, 1, 1), 100000, null);
		lLayer.addGisEventListener(lWin, e -> lIds.add(e.getID()));
		boolean[] lCleared = { false };
		// The argument before the last is a callback that only sets a flag, so the test can see
		// that the edit action runs it.
		GisArc lArc = new GisArc("RangeCircle", "sirkel", GisUtil.GEO_COORD, 10, 60, 5000, 0, 360,
				null, null, false, () -> lCleared[0] = true, true);
		lLayer.getRootNode(lWin).add(lArc);
		new PresSetEditAction(lArc, lLayer).actionPerformed(null);
		assertTrue(lCleared[0]);

		AdvancedPresentation lPres = (AdvancedPresentation) lLayer.getPresentationMapper();
		PresentationSetter lSet = lPres.getPresentationSetter("RangeCircle");
		lSet.setDrawColor(Color.blue);
		// The editor loads the RangeCircle setter and shows the blue set just before. Saving
		// writes red back to that setter; after the Swing thread is flushed, the listener has id 3
		// after the add's 1.
		PresSetterEditor lEditor = new PresSetterEditor(lPres, lArc, lLayer.getCurrScale(), lLayer);
		assertEquals(Color.blue, lEditor.panel.drawField.getBackground());
		lEditor.panel.drawField.setBackground(Color.red);
		lEditor.saveButton.doClick();
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Color.red, lSet.getDrawColor());
		assertEquals(List.of(1, 3), lIds);
	}
}
