package no.welraria.giscore;

/**
 * The selection role of a display setting: selecting and moving the visible objects.
 */
public interface SelectorInterface {
}
