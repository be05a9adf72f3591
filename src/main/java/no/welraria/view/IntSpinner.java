package no.welraria.view;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner of whole numbers from min to max, starting at min.
 */
public class IntSpinner extends JSpinner {

	public IntSpinner(int aMin, int aMax, int aStep) {
		super(new SpinnerNumberModel(aMin, aMin, aMax, aStep));
	}

	/**
	 * Returns the value as an int, Integer.MIN_VALUE when it is not a number.
	 */
	public int intValue() {
		Object lValue = getValue();
		return (lValue instanceof Number) ? ((Number) lValue).intValue() : Integer.MIN_VALUE;
	}
}
