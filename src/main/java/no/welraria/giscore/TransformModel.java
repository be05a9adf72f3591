package no.welraria.giscore;

/**
 * The edit model of a leaf that can be moved, rotated or scaled.
 */
public interface TransformModel extends SelectModel {
}
