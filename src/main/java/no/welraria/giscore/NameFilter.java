package no.welraria.giscore;

/**
 * A pattern over hierarchical attribute names, such as "vei.*.tunnel", where "*" stands for any
 * one level. A name matches when its levels begin with those of the pattern.
 */
public class NameFilter {

	private String[] levels;

	public NameFilter(String aPattern) {
		levels = aPattern.split("\\.");
	}

	/**
	 * True when the name, read from the given level on, matches the pattern.
	 */
	public boolean matches(String[] aName, int aLevel) {
		if (aName == null || aName.length - aLevel < levels.length) return false;
		for (int i = 0; i < levels.length; i++) {
			if (!levels[i].equals("*") && !levels[i].equals(aName[aLevel + i])) return false;
		}
		return true;
	}
}
