package no.welraria.giscore;

/**
 * Accepts the leaves that are (or are not) selected; nodes pass.
 */
public class SelectionFilter extends CommonFilter {

	private boolean selected;

	public SelectionFilter(boolean aSelected) {
		selected = aSelected;
	}

	public boolean accept(CommonModel aModel) {
		return !(aModel instanceof GisLeafModel) || aModel.isSelected() == selected;
	}
}
