/*
 * Strokes the device shape of each leaf in black, whatever the scale or display setting.
 */
package no.welraria.giscore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Iterator;

/**
 * Draws every leaf's line in black, at every scale.
 */
public class SimplePresentation extends PresentationMapper {

	public CommonFilter makeFilter(double anInvScale) {
		return null;
	}

	public void reload() {
	}

	public void draw(Graphics2D aG2d, DisplayWindowIF aWin, DisplaySetting aDisp, Object anUnused,
			Iterator anIt) {
		aG2d.setColor(Color.black);
		// A null iterator draws nothing; each element must be a GisLeafModel, else the cast
		// throws.
		while (anIt != null && anIt.hasNext()) {
			aG2d.draw(((GisLeafModel) anIt.next()).getDeviceShape(aDisp));
		}
	}
}
