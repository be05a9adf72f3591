package no.welraria.giscore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its UpdateListeners of an update. Updates may be fired from any thread.
 */
public class UpdateEventGenerator {

	private List<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();

	public void addUpdateListener(UpdateListener aListener) {
		listeners.add(aListener);
	}

	public void removeUpdateListener(UpdateListener aListener) {
		listeners.remove(aListener);
	}

	public void fireUpdated(int aType, Object anObject) {
		for (UpdateListener lListener : listeners) {
			lListener.updated(aType, anObject);
		}
	}
}
