package no.welraria.giscore.layer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;
import no.welraria.giscore.AdvancedPresentation;
import no.welraria.giscore.DisplayWindowIF;
import no.welraria.giscore.GisLayer;
import no.welraria.giscore.GisNode;
import no.welraria.giscore.GisUtil;
import no.welraria.giscore.MapSheet;
import no.welraria.giscore.PresentationMapper;

/**
 * A layer of leaves in geographic coordinates (range circles, search areas and the like) held in
 * one GisNode that all windows share, and drawn by an AdvancedPresentation read from the
 * presentation file.
 */
public class MultiPointLayer extends GisLayer {

	private GisNode root = new GisNode(GisUtil.GEO_COORD);
	private double currScale;
	private Map<DisplayWindowIF, MapSheet> mapSheets = new HashMap<DisplayWindowIF, MapSheet>();

	public MultiPointLayer(ImageIcon anImg, String aDesc, int aPriority,
			String aPresentationFilename) {
		super(anImg, aDesc, aPriority, aPresentationFilename);
	}

	/**
	 * The root all windows share; leaves are added to it.
	 */
	public GisNode getRootNode(DisplayWindowIF aWinId) {
		return root;
	}

	protected void updateTree(DisplayWindowIF aWinId, MapBox aMapRegion, GeoBox aGeoRegion,
			double anInvScale) {
		currScale = anInvScale;
	}

	public void setMapSheet(DisplayWindowIF aWinId, MapSheet aMapSheet) {
		mapSheets.put(aWinId, aMapSheet);
	}

	/**
	 * The inverse scale of the last display region set.
	 */
	public double getCurrScale() {
		return currScale;
	}

	protected PresentationMapper createPresentationMapper() {
		return new AdvancedPresentation(presentationFilename);
	}

	/**
	 * Makes the windows draw the layer again after its presentation changed.
	 */
	public void presentationChanged() {
		updateRootNode(root, root);
	}
}
