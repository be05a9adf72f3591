package org.tordetor.tools;

/**
 * An object with a string id, so that it can be found by binary search.
 */
public interface BinSearchInterface {

	public String getID();
}
