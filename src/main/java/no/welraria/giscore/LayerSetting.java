package no.welraria.giscore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The layers of one display setting, in drawing order (the first is drawn first), each with
 * whether it is on and active. A new setting takes each layer's defaults.
 */
public class LayerSetting {

	private List<LayerHolder> holders = new ArrayList<LayerHolder>();

	public LayerSetting(GisLayer[] aLayers) {
		for (GisLayer lLayer : aLayers) {
			addLayer(lLayer);
		}
	}

	public List getLayerHolderListCopy() {
		return new ArrayList<LayerHolder>(holders);
	}

	public Iterator getLayerHolderIterator() {
		return getLayerHolderListCopy().iterator();
	}

	/**
	 * The layers that are on, in drawing order.
	 */
	public Iterator<GisLayer> getLayersOnIterator() {
		List<GisLayer> lLayers = new ArrayList<GisLayer>();
		for (LayerHolder lHolder : holders) {
			if (lHolder.isOn()) lLayers.add(lHolder.getGisLayer());
		}
		return lLayers.iterator();
	}

	private LayerHolder getHolder(GisLayer aLayer) {
		for (LayerHolder lHolder : holders) {
			if (lHolder.getGisLayer() == aLayer) return lHolder;
		}
		return null;
	}

	public boolean isLayerOn(GisLayer aLayer) {
		LayerHolder lHolder = getHolder(aLayer);
		return lHolder != null && lHolder.isOn();
	}

	public void setLayerOn(GisLayer aLayer, boolean anOn) {
		LayerHolder lHolder = getHolder(aLayer);
		if (lHolder != null) lHolder.setOn(anOn);
	}

	public boolean isLayerActive(GisLayer aLayer) {
		LayerHolder lHolder = getHolder(aLayer);
		return lHolder != null && lHolder.isActive();
	}

	/**
	 * The first active layer, null when none is.
	 */
	public GisLayer getActiveLayer() {
		for (LayerHolder lHolder : holders) {
			if (lHolder.isActive()) return lHolder.getGisLayer();
		}
		return null;
	}

	/**
	 * Moves the layer aMove places: -1 one place up (drawn earlier), +1 one place down, within
	 * the list.
	 */
	public void moveLayer(GisLayer aLayer, int aMove) {
		LayerHolder lHolder = getHolder(aLayer);
		if (lHolder == null) return;
		int lIndex = holders.indexOf(lHolder) + aMove;
		holders.remove(lHolder);
		holders.add(Math.max(0, Math.min(holders.size(), lIndex)), lHolder);
	}

	/**
	 * Adds the layer last, with its defaults.
	 */
	public LayerHolder addLayer(GisLayer aLayer) {
		LayerHolder lHolder = new LayerHolder(aLayer, aLayer.isDefaultOn(), aLayer.isDefaultActive(),
				aLayer.getSubComponentsDefaultOn());
		holders.add(lHolder);
		return lHolder;
	}

	public void removeLayer(GisLayer aLayer) {
		holders.remove(getHolder(aLayer));
	}
}
