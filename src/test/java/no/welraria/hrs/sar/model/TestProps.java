/*
 * Lets a test change system properties and put back the values they had before.
 */
package no.welraria.hrs.sar.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets system properties for a test and restores them afterwards.
 */
class TestProps {

	private final Map<String, String> old = new HashMap<String, String>();

	void set(String aKey, String aValue) {
		// Only the value from before the first set is kept, so restore returns to the state before
		// the test even after several sets of one key.
		if (!old.containsKey(aKey)) {
			old.put(aKey, System.getProperty(aKey));
		}
		System.setProperty(aKey, aValue);
	}

	void restore() {
		old.forEach((k, v) -> {
			// A property that had no value is cleared rather than set.
			if (v == null) {
				System.clearProperty(k);
			} else {
				System.setProperty(k, v);
			}
		});
		old.clear();
	}
}
