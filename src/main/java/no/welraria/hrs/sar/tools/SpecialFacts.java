package no.welraria.hrs.sar.tools;

/**
 * Ids of the predefined facts that are handled specially.
 */
public class SpecialFacts {

	/** The time a resource was activated. */
	public static final String ACTIVATEDTIME = IDHelper.getPredefinedObjectID(20);
}
