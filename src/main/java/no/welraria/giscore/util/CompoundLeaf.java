package no.welraria.giscore.util;

import java.util.List;

import javax.swing.Action;

import no.welraria.giscore.GisLeaf;

/**
 * A GIS leaf made up of sub-leaves, with actions that apply to the whole leaf rather than to any
 * one sub-leaf.
 */
public interface CompoundLeaf {
	/**
	 * Gets the GisLeaf sub objects that exists for a combined/compound GIS leaf object
	 * @return all the sub objects that belong to the giSLeaf; null should not be possible, but an empty List is otherwise returned
	 */
	List<GisLeaf> getEntities();

	/**
	 * Gets actions that apply to the complete compound leaf, but not to any of the subleaves
	 */
	List<Action> getActionsForLeaf(GisLeaf aLeaf);
}
