package no.welraria.tools;

/**
 * Build and feature-set information.
 */
public class Version {

	/**
	 * Returns the feature set named by the property sara.featureset, "" when it is unset.
	 */
	public static String getFeatureSet() {
		return Props.getProperty("sara.featureset", "");
	}
}
