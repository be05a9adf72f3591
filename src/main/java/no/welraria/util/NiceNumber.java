package no.welraria.util;

/**
 * Rounds a scale to a "nice" one: 1, 2, 2.5 or 5 times a power of ten.
 */
public class NiceNumber {

	private static final double[] NICE = { 1, 2, 2.5, 5, 10 };

	/**
	 * Returns the nice scale nearest to anInvScale, at or below it when aRoundDown, else at or
	 * above it. Example: 37000 gives 25000 rounded down and 50000 rounded up.
	 */
	public static double niceScale(double anInvScale, boolean aRoundDown) {
		if (!(anInvScale > 0) || Double.isInfinite(anInvScale)) {
			return anInvScale;
		}
		double lPow = Math.pow(10, Math.floor(Math.log10(anInvScale)));
		double lFrac = anInvScale / lPow;
		double lEps = 1e-9;
		if (aRoundDown) {
			for (int i = NICE.length - 1; i >= 0; i--) {
				if (NICE[i] <= lFrac + lEps) {
					return NICE[i] * lPow;
				}
			}
		} else {
			for (int i = 0; i < NICE.length; i++) {
				if (NICE[i] >= lFrac - lEps) {
					return NICE[i] * lPow;
				}
			}
		}
		return anInvScale;
	}
}
