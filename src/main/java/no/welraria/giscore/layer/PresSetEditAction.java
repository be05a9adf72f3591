package no.welraria.giscore.layer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import no.welraria.giscore.AdvancedPresentation;
import no.welraria.giscore.GisLeaf;
import no.welraria.giscore.util.PresSetterEditor;

public class PresSetEditAction extends AbstractAction {
	GisLeaf leaf;
	MultiPointLayer pres;
	
	public PresSetEditAction(GisLeaf aLeaf,MultiPointLayer aPres) {
		super("Editer presentasjon");
		leaf = aLeaf;
		pres = aPres;
	}

	/**
	 * Empties any edit tab open on the right before opening the editor. The presentation mapper
	 * must be an AdvancedPresentation, or the cast throws.
	 */
	public void actionPerformed(ActionEvent aE) {
		//Hvis det er en fane åpen til høyre tømmes den
		if (leaf.getEditPanel() != null)
			leaf.getEditPanel().clearPanel();
		
		new PresSetterEditor((AdvancedPresentation)pres.getPresentationMapper(),leaf,pres.getCurrScale(),pres);
	}
	
}
