package no.welraria.giscore;

/**
 * The edit controller of the map window, handed to a layer when it gives its edit buttons.
 */
public interface EditcontrollerInterface {
}
