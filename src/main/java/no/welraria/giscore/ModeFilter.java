package no.welraria.giscore;

/**
 * Accepts the leaves of one mode (GisLeafModel.getMode); nodes pass.
 */
public class ModeFilter extends CommonFilter {

	private int mode;

	public ModeFilter(int aMode) {
		mode = aMode;
	}

	public boolean accept(CommonModel aModel) {
		return !(aModel instanceof GisLeafModel) || ((GisLeafModel) aModel).getMode() == mode;
	}
}
