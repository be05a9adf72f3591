package javax.infobus;

/**
 * Stand-in for the InfoBus library, which no package registry serves: only this checked
 * exception is used, declared by the data items' setValue.
 */
public class InvalidDataException extends Exception {

	private static final long serialVersionUID = 1L;
}
