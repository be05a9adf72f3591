package no.welraria.giscore;

/**
 * Hears the updates of a display setting: 0 layer added, 1 layer removed, 2 selection changed
 * (with the editable objects), 4 view or layers changed.
 */
public interface UpdateListener {

	public void updated(int aType, Object anObject);
}
