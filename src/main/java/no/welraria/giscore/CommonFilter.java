package no.welraria.giscore;

/**
 * A filter over the models of a tree, leaves and nodes.
 */
public abstract class CommonFilter {

	public abstract boolean accept(CommonModel aModel);
}
