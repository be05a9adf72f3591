package no.welraria.hrs.sar.tools;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.infobus.InvalidDataException;

/**
 * A data item on a named in-process bus. Between start() and stop() the item is on its bus, and
 * notifyListeners and notifyAdd send a PropertyChangeEvent to the bus's listeners.
 */
public abstract class InfobusProducer {

	private static final Map<String, List<PropertyChangeListener>> busListeners = new HashMap<String, List<PropertyChangeListener>>();

	private String busName;
	private String itemName;
	private boolean onBus = false;

	public InfobusProducer(String aBusName, String aItemName) {
		busName = aBusName;
		itemName = aItemName;
	}

	public static synchronized void addBusListener(String aBusName, PropertyChangeListener aListener) {
		busListeners.computeIfAbsent(aBusName, k -> new ArrayList<PropertyChangeListener>()).add(aListener);
	}

	public static synchronized void removeBusListener(String aBusName, PropertyChangeListener aListener) {
		List<PropertyChangeListener> lList = busListeners.get(aBusName);
		if (lList != null) {
			lList.remove(aListener);
		}
	}

	public String getItemName() {
		return itemName;
	}

	/** Joins the bus. */
	public void start() {
		onBus = true;
	}

	/** Leaves the bus. */
	public void stop() {
		onBus = false;
	}

	/** Tells the bus that this item's value has changed. */
	protected void notifyListeners() {
		fire(new PropertyChangeEvent(this, itemName, null, getInternalValue()));
	}

	/** Tells the bus that item aId has been added with value aValue. */
	protected void notifyAdd(String aId, Object aValue) {
		fire(new PropertyChangeEvent(this, aId, null, aValue));
	}

	private void fire(PropertyChangeEvent aEvent) {
		if (!onBus) {
			return;
		}
		List<PropertyChangeListener> lList;
		synchronized (InfobusProducer.class) {
			lList = new ArrayList<PropertyChangeListener>(busListeners.getOrDefault(busName, new ArrayList<PropertyChangeListener>()));
		}
		for (PropertyChangeListener lListener : lList) {
			lListener.propertyChange(aEvent);
		}
	}

	public abstract void setValue(Object aValue) throws InvalidDataException;

	public abstract Object getValueAsObject();

	public abstract Object getProperty(String aName);

	public abstract String getValueAsString();

	protected abstract Object getInternalValue();
}
