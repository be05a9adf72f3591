package no.welraria.giscore;

/**
 * Hears the GisEvents of a model tree.
 */
public interface GisEventListner {

	public void update(GisEvent aGisEvent);
}
