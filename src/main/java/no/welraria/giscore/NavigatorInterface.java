package no.welraria.giscore;

/**
 * The navigation role of a display setting: panning and zooming the map.
 */
public interface NavigatorInterface {
}
