package no.welraria.giscore;

/**
 * The edit panel the map window shows for a leaf.
 */
public interface EditPanel {

	/**
	 * Empties the panel.
	 */
	public void clearPanel();
}
