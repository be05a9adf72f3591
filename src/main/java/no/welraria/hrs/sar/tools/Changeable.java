package no.welraria.hrs.sar.tools;

/**
 * An object that takes the changes (ChangeObjects) sent back by the server.
 */
public interface Changeable {
}
