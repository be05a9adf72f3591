package no.welraria.giscore;

/**
 * The attribute filter of a layer: the leaves to reject and the leaves to accept.
 */
public interface AttributeFilter {

	public CommonFilter getRejectFilter();

	public CommonFilter getAcceptFilter();
}
