package no.welraria.giscore;

/**
 * The selection model of a leaf: told when the leaf is selected, deselected or deleted.
 */
public interface SelectModel {

	public void setSelected(GisLeaf aLeaf, boolean aSelect);

	public void delete(GisLeaf aLeaf);
}
