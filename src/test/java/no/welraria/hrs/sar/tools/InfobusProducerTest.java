/*
 * Checks that a listener registered for a bus name hears only Message items connected to that bus.
 * It also checks that it hears them only between startInfobusConnection and stop, and that each
 * event carries the item's name as its property name.
 */
package no.welraria.hrs.sar.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import no.welraria.hrs.sar.model.Message;

import org.junit.jupiter.api.Test;

class InfobusProducerTest {

	@Test
	void onlyItemsOnTheBusReachItsListeners() throws Exception {
		List<String> lHeard = new ArrayList<String>();
		PropertyChangeListener lListener = aEvent -> lHeard.add(aEvent.getPropertyName());
		InfobusProducer.addBusListener("bus1", lListener);
		try {
			Message lOn = new Message("bus1", "m1", Message.TYPE_HRS);
			Message lOther = new Message("bus2", "m2", Message.TYPE_HRS);
			// This change comes before the item is connected, so the listener must not hear it.
			lOn.setValue(null);
			lOn.startInfobusConnection();
			lOther.startInfobusConnection();
			lOn.setValue(null);
			// lOther is on bus2, so only the listener for that bus could hear this change.
			lOther.setValue(null);
			lOn.stop();
			// After stop the item is off the bus, so this change must also go unheard.
			lOn.setValue(null);
			// Exactly one event is expected: m1's change made while it was connected.
			assertEquals(List.of("m1"), lHeard);
		} finally {
			// The listener is registered through a static method, so it is removed here to stop it
			// from collecting events in later tests.
			InfobusProducer.removeBusListener("bus1", lListener);
		}
	}
}
