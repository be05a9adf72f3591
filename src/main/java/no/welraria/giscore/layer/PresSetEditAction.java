/*
 * Swing action, labelled for editing the presentation, that opens a PresSetterEditor for one leaf
 * of a multi-point layer at the layer's current scale.
 */
package no.welraria.giscore.layer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import no.welraria.giscore.AdvancedPresentation;
import no.welraria.giscore.GisLeaf;
import no.welraria.giscore.util.PresSetterEditor;

public class PresSetEditAction extends AbstractAction {
	GisLeaf leaf;
	MultiPointLayer layer;
	
	public PresSetEditAction(GisLeaf aLeaf,MultiPointLayer aLayer) {
		super("Editer presentasjon");
		leaf = aLeaf;
		layer = aLayer;
	}

	public void actionPerformed(ActionEvent aE) {
		//Hvis det er en fane åpen til høyre tømmes den
		if (leaf.getEditPanel() != null)
			leaf.getEditPanel().clearPanel();
		
		// The layer's presentation mapper must be an AdvancedPresentation; any other mapper makes
		// this cast throw a ClassCastException.
		new PresSetterEditor((AdvancedPresentation)layer.getPresentationMapper(),leaf,layer.getCurrScale(),layer);
	}
	
}
