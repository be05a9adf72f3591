package no.welraria.giscore.util;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import no.welraria.giscore.AdvancedPresentation;
import no.welraria.giscore.GisLeaf;
import no.welraria.giscore.layer.MultiPointLayer;

/**
 * A window for editing the presentation of a leaf's attribute: a PresSetEditPanel loaded with
 * the attribute's setter, and a "Lagre" button that writes the form back to the setter, makes
 * the layer draw again and closes the window. Without a display (headless) the form and button
 * are made but no window is shown.
 */
public class PresSetterEditor {

	PresSetEditPanel panel = new PresSetEditPanel();
	JButton saveButton = new JButton("Lagre");
	private JFrame frame;

	public PresSetterEditor(AdvancedPresentation aPres, GisLeaf aLeaf, double aScale,
			final MultiPointLayer aLayer) {
		panel.setPresentationState(
				aPres.getPresentationSetter(aLeaf.getObjectAttribute().getAttributeString()));
		saveButton.addActionListener(e -> {
			panel.updateSetter();
			aLayer.presentationChanged();
			if (frame != null) frame.dispose();
		});
		if (GraphicsEnvironment.isHeadless()) return;
		frame = new JFrame("Editer presentasjon");
		frame.getContentPane().add(new JLabel(aLeaf.getObjectAttribute().getAttributeString()
				+ ", skala 1:" + Math.round(aScale)), BorderLayout.NORTH);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.getContentPane().add(saveButton, BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
	}
}
