/*
 * Describes one WMS map server: its endpoint, protocol version, image format, layers and supported
 * actions. It is built from stored settings, from a configuration XML element, or by loading the
 * server's capabilities through WMSTool. getLayersOn filters the configured layers by their on
 * flag. getLayerString and getStyleString join those layers, followed by the switched-on render
 * layers, into the comma-separated layer and style values given to WMSTool.getGetMapUrl. getMapUrl
 * stores the URL it builds in previousMapRequestUrl, which the getFeatureInfoURL methods pass back
 * to WMSTool, so a map request should precede a feature-info request. While the active Timeline is
 * shown, map and position URLs carry a time value taken from it.
 */
package no.welraria.webmap;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import no.welraria.common.util.DateUtility;
import no.welraria.common.wms.capabilities.Extent;
import no.welraria.common.wms.capabilities.Layer;
import no.welraria.common.wms.capabilities.Style;
import no.welraria.common.wms.capabilities.WMSCapabilities;
import no.welraria.giscore.Timeline;
import no.welraria.tools.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WmsServerDescriptor {
	/**
	 * Attribute names read by the Element constructor; the ACTION_ values are the tokens that
	 * supportsAction looks up in supportedActions.
	 */
	public final static String SERVER_NAME_ATT = "wmsserver";
	public final static String NAME_ATT = "name";
	public final static String FORMAT_ATT = "format";
	public final static String URL_ATT = "baseUrl";
	public final static String EDITURL_ATT = "editUrl";
	public final static String ICON_ATT = "iconUrl";
	public final static String VERSION_ATT = "version";
	public final static String LAYER_ATT = "layer";
	public final static String SRS_ATT = "base_srs";
	public final static String REFRESH_ATT = "refresh";
	public final static String ADD_ACTION_ATT = "support_add_action";
	public final static String USE_ACTION_ATT = "support_use_action";
	public final static String EDIT_ACTION_ATT = "support_edit_action";
	public final static String EDIT_MOVE_ATT = "support_move_action";
	public final static String TIME_ATT = "support_time";
	public final static String REQATTS_ATT = "reqatts";
	public final static String USE_CAPABILITES_ATT = "useCapabilities";
	public final static String SUPPORTED_ACTIONS_ATT = "supportedActions";
	public final static String ACTION_ADD = "add";
	public final static String ACTION_USE = "use";
	public final static String ACTION_MOVE = "move";
	public final static String ACTION_EDIT = "edit";
	public final static String ACTION_TRACK = "track";
	public final static String ACTION_DETAILS = "details";
	public final static String ACTION_CALL = "call";

	/**
	 * Numeric protocol code passed to WMSTool. It is changed from its default only when the
	 * version string equals WMSTool.WMS_VER_100, ignoring case.
	 */
	int ver = WMSTool.WMS_VER111;
	String iconUrl = "";
	String baseUrl = "";
	String name = "";
	String imageFormat = "PNG";
	String srs = null;
	String version = WMSTool.WMS_VER_111;
	String encoding = "UTF-8";
	private String requestAttributes = "";
	/**
	 * Held as the text "true" or "false" so it can be written straight into a request; setTransp
	 * is the intended way to change it.
	 */
	public String transp = "true";
	boolean hasTime = false;
	private String infoUrl = null;

	/**
	 * Raw set of action tokens split from a comma-separated list; an empty set means
	 * supportsAction returns false for every action.
	 */
	private Set supportedActions = new HashSet();

	List<WmsLayerDescriptor> layers = new ArrayList<WmsLayerDescriptor>();
	/**
	 * Defaults to -1. The Element constructor sets it to null when the refresh attribute cannot be
	 * decoded.
	 */
	Integer refreshRate = new Integer(-1);

	/**
	 * Written by getMapUrl and read by both getFeatureInfoURL methods; it stays null until a map
	 * URL has been built or set.
	 */
	String previousMapRequestUrl = null;
	private WMSCapabilities cap = null;
	/**
	 * Extra layers added by name through addRenderLayer. They are appended after the normal layers
	 * in the layer and style strings, but are not part of getLayersOn or getFeatureLayers.
	 */
	private List<WmsLayerDescriptor> renderLayers = new ArrayList<WmsLayerDescriptor>();

	public WMSCapabilities getCapabilities() {
		return this.cap;
	}

	public String getEditUrl() {
		return this.editUrl;
	}

	String editUrl = null;

	public boolean isOn() {
		return this.on;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	boolean on = true;

	/**
	 * Oppretter en server descriptor via informasjon som tidligere er
	 * konfigurert.
	 * 
	 * @param aIconUrl
	 *            url til ikon
	 */
	public WmsServerDescriptor(String name, String url, String aIconUrl, String version, List layers, Integer refresh,
			boolean isTransparent, boolean aTime, String supportedActionsCSV, String format, String srs) {
		// Passes null request attributes and otherwise delegates unchanged.
		this(name, url, aIconUrl, version, layers, refresh, isTransparent, aTime, supportedActionsCSV, null, format,
				srs);
	}

	/**
	 * Oppretter en server descriptor via informasjon som tidligere er
	 * konfigurert.
	 * 
	 * @param aIconUrl
	 *            url til ikon
	 */
	public WmsServerDescriptor(String name, String url, String aIconUrl, String version, List layers, Integer refresh,
			boolean isTransparent, boolean aTime, String supportedActionsCSV, String reqAtts, String format,
			String srs) {
		// Turns the comma-separated action list into a set before calling the Set-based
		// constructor.
		this(name, url, aIconUrl, version, layers, refresh, isTransparent, aTime, makeActionSet(supportedActionsCSV),
				reqAtts, format, srs);
	}

	/**
	 * Tokens are not trimmed, so "add, use" yields "add" and " use", and only "add" then matches
	 * ACTION_ADD. A null list gives an empty set.
	 */
	private static Set makeActionSet(String supportedActionsCSV) {
		Set lSet = new HashSet();
		if (supportedActionsCSV != null) {
			Collection c = Arrays.asList(supportedActionsCSV.split(","));
			lSet.addAll(c);
		}
		return lSet;
	}

	/**
	 * Oppretter en server descriptor via informasjon som tidligere er
	 * konfigurert.
	 * 
	 * @param aIconUrl
	 *            url til ikon
	 */
	public WmsServerDescriptor(String name, String url, String aIconUrl, String version, List layers, Integer refresh,
			boolean isTransparent, boolean aTime, Set supportedActions, String reqAtts, String format, String srs) {

		this.baseUrl = url;
		this.iconUrl = aIconUrl;
		this.name = name;
		this.version = version;
		// A null or empty format falls back to "PNG".
		this.imageFormat = format != null && format.length() > 0 ? format : "PNG";
		this.srs = srs;
		if (version.equalsIgnoreCase(WMSTool.WMS_VER_100))
			this.ver = WMSTool.WMS_VER100;

		// The caller's list object is stored as is, so later changes to it are seen here; a null
		// supportedActions keeps the empty default set.
		this.layers = layers;
		this.refreshRate = refresh;
		this.hasTime = aTime;
		if (supportedActions != null)
			this.supportedActions = supportedActions;
		this.requestAttributes = reqAtts;
		setTransp(isTransparent);
	}

	public WmsServerDescriptor(Element aElem) throws Exception {
		// Element.getAttribute returns an empty string for an absent attribute, so these fields
		// become "" rather than null.
		this.baseUrl = aElem.getAttribute(URL_ATT);
		this.iconUrl = aElem.getAttribute(ICON_ATT);
		this.name = aElem.getAttribute(NAME_ATT);
		this.srs = aElem.getAttribute(SRS_ATT);
		this.version = aElem.getAttribute(VERSION_ATT);
		if (version.equalsIgnoreCase(WMSTool.WMS_VER_100))
			this.ver = WMSTool.WMS_VER100;
		this.hasTime = aElem.getAttribute(TIME_ATT).equalsIgnoreCase("true");

		String supportedActionsCSV = aElem.getAttribute(SUPPORTED_ACTIONS_ATT);
		this.supportedActions = new HashSet();
		// Never null here, because an absent attribute yields "". Splitting "" gives one empty
		// token, so no named action matches.
		if (supportedActionsCSV != null) {
			Collection c = Arrays.asList(supportedActionsCSV.split(","));
			supportedActions.addAll(c);
		}

		this.imageFormat = aElem.getAttribute(FORMAT_ATT);
		if (imageFormat.length() == 0) {
			this.imageFormat = "PNG";
		}
		this.editUrl = aElem.getAttribute(EDITURL_ATT);
		if (editUrl.length() == 0) {
			editUrl = null;
		}
		String ref = aElem.getAttribute(REFRESH_ATT);
		try {
			// Integer.decode also accepts hex and octal forms. An empty or non-numeric value
			// throws and leaves refreshRate null.
			this.refreshRate = Integer.decode(ref);

		} catch (NumberFormatException ne) {
			this.refreshRate = null;
		}

		this.requestAttributes = aElem.getAttribute(REQATTS_ATT);
		String useCapValue = aElem.getAttribute(USE_CAPABILITES_ATT);
		boolean useCapabilities = useCapValue != null ? Boolean.valueOf(useCapValue).booleanValue() : false;

		// getElementsByTagName searches all descendants, so nested layer elements are collected
		// too, in document order.
		NodeList nl = aElem.getElementsByTagName(LAYER_ATT);
		for (int i = 0; i < nl.getLength(); i++) {
			Element o = (Element) nl.item(i);
			WmsLayerDescriptor wld = new WmsLayerDescriptor(o);
			layers.add(wld);
		}

		// Capabilities are always loaded when requested, but they add layers only when no layer
		// elements were found above, because forceAdd is false.
		if (useCapabilities) {
			initLayersFromCapabilities(false, null);
		}
		// Only the first infoUrl element is used.
		NodeList iUrls = aElem.getElementsByTagName("infoUrl");
		if (iUrls != null && iUrls.getLength() > 0) {
			this.infoUrl = ((Element) iUrls.item(0)).getAttribute("url");
		}

	}

	public WmsServerDescriptor(String aBaseUrl) throws Exception {
		this(aBaseUrl, true, null);
	}

	public WmsServerDescriptor(String aBaseUrl, String parentName) throws Exception {
		this(aBaseUrl, true, parentName);
	}

	/**
	 * @return string av de lag som inngår i feature layers ...
	 */
	public String getFeatureLayers() {
		// Joins the names of every queryable layer, whether switched on or not. For example,
		// queryable layers "roads" and "rivers" give "roads,rivers"; with none the result is "".
		String lays = "";

		for (WmsLayerDescriptor wld : layers) {
			if (wld.isQueryable()) {
				if (lays.length() > 0)
					lays += ",";
				lays += wld.getName();
			}
		}
		return lays;
	}

	public WmsServerDescriptor(String aBaseUrl, boolean initCap) throws Exception {
		this(aBaseUrl, initCap, null);
	}

	/**
	 * When initCap is false, name stays "" and version keeps its default.
	 */
	public WmsServerDescriptor(String aBaseUrl, boolean initCap, String parentName) throws Exception {
		this.baseUrl = aBaseUrl;

		if (initCap) {
			// The capabilities are fetched with the default protocol code, because ver is adjusted
			// from the returned version only afterwards. The server title is used as the name,
			// with the service name as fallback.
			initLayersFromCapabilities(false, parentName);
			this.name = cap.getService().getTitle();
			this.version = cap.getVersion();
			if (name == null || name.length() == 0) {
				name = cap.getService().getName();
			}
			if (version.equalsIgnoreCase(WMSTool.WMS_VER_100)) {
				this.ver = WMSTool.WMS_VER100;
			}
		}
		setTransp(true);

	}

	private void initLayersFromCapabilities(boolean forceAdd, String parentName) throws Exception {

		// cap is replaced on every call, and getCapabilities returns it.
		cap = WMSTool.loadCap(this.ver, this.baseUrl, parentName);

		// include layers from parser
		if (layers.size() == 0 || forceAdd) {
			// Layers are added only when the list is empty or forceAdd is set. This keeps
			// explicitly configured layers from being mixed with discovered ones.
			List wmsLayers = cap.getCapability().getLayer().listWithChildren();
			for (int i = 0; i < wmsLayers.size(); i++) {
				Layer l = (Layer) wmsLayers.get(i);
				// sjekk stil
				String style = "";
				Style[] styles = l.getStyles();
				if (styles != null && styles.length > 0) {
					style = styles[0].getName();
				}

				// Layers with children are group entries and are skipped; only leaf layers become
				// descriptors.
				if (l.getLayers() != null && l.getLayers().length > 0) {
					// parent
				} else {
					// A new descriptor is switched on and uses the layer's first style name, or ""
					// when there are no styles.
					WmsLayerDescriptor wld = new WmsLayerDescriptor(l.getTitle(), l.getName(), style != null ? style
							: "", true, l.isQueryable());
					// A layer is kept only when its id is non-empty. When parentName is given, the
					// lower-cased parentName must also occur in the id at an index greater than
					// zero.
					if (wld.getId() != null
							&& wld.getId().length() > 0
							&& (parentName == null || (parentName != null && wld.getId().indexOf(
									parentName.toLowerCase()) > 0))) {
						layers.add(wld);
						// Any extent named "time", ignoring case, marks the whole server as
						// time-aware. Setting j to the array length ends the loop at the first
						// match.
						try {
							Extent[] xts = l.getExtent();
							for (int j = 0; j < xts.length; j++) {
								Extent xt = xts[j];
								if(xt.getName().equalsIgnoreCase("time")) {
									hasTime = true;
									j=xts.length;
								}
							}
						} catch(Exception e) {
							// The layer was already added before the extents were read, so a
							// failure here only skips time detection for it.
							Log.warning("Error parsing layer :" + l.getName() + " fra " + this.baseUrl);
						}
					}
				}

			}
		}

	}

	/**
	 * Keeps the order of the layers list.
	 */
	public WmsLayerDescriptor[] getLayersOn() {
		List on = new ArrayList();
		for (int i = 0; i < layers.size(); i++) {
			WmsLayerDescriptor layerDescriptor = layers.get(i);
			if (layerDescriptor.isOn())
				on.add(layerDescriptor);
		}

		return (WmsLayerDescriptor[]) on.toArray(new WmsLayerDescriptor[on.size()]);
	}

	public void setEncoding(String enc) {
		this.encoding = enc;
	}

	public String getBaseUrl() {
		return this.baseUrl;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * @return true if server has any of the resource actions add use or edit
	 */
	public boolean hasResourceActions() {
		// Any one of add, use or edit is enough; move is not counted.
		return supportsAction(WmsServerDescriptor.ACTION_ADD) || supportsAction(WmsServerDescriptor.ACTION_USE)
				|| supportsAction(WmsServerDescriptor.ACTION_EDIT);
	}

	public boolean canEdit() {
		return supportsAction(WmsServerDescriptor.ACTION_EDIT);
	}

	public boolean canMove() {
		return supportsAction(WmsServerDescriptor.ACTION_MOVE);
	}

	public boolean supportsAction(String s) {
		return supportedActions.contains(s);
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	public String getVersion() {
		return this.version;
	}

	public Integer getRefreshRate() {
		return this.refreshRate;
	}

	public String getFeatureInfoURL(Point2D aPos, String format, boolean removePwd) {
		// Passes the names of all queryable layers, whether on or not, together with the request
		// attributes configured on this server.
		return WMSTool.getFeatureInfoURL(this.ver, this.baseUrl, getPreviousMapRequestUrl(), aPos, format, this.requestAttributes, getFeatureLayers(), removePwd);

	}

	public String getFeatureInfoURL(Point2D aPos, String reqAttrs, String format, boolean removePwd) {
		// Passes the caller's request attributes and only the queryable layers that are switched
		// on, as ids encoded by getQueryLayerString.
		return WMSTool.getFeatureInfoURL(this.ver, this.baseUrl, getPreviousMapRequestUrl(), aPos, format, reqAttrs, getQueryLayerString(), removePwd);
	}

	protected String getURLTimeValue() {
		StringBuffer sb = new StringBuffer(100);
		Date time;
		// Date is independent of time zone, so defaulttime is simply the current instant.
		Calendar lCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Date defaulttime = lCal.getTime();
		// The Timeline position is used only when a Timeline is active, shown and has a position;
		// otherwise the current time is used.
		if (Timeline.getActive() != null && !Timeline.getActive().isHidden()
				&& Timeline.getActive().getPosition() != null) {
			time = Timeline.getActive().getPosition();
		} else {
			time = defaulttime;
		}
		DateUtility.formatDateTime(time, sb);
		// The "Z" suffix labels the formatted value as UTC.
		sb.append("Z");
		return sb.toString();
	}

	public void setTransp(boolean isTransparentMap) {
		if (isTransparentMap) {
			this.transp = "true";
		} else {
			this.transp = "false";
		}
	}

	public String getQueryLayerString() {
		StringBuffer sb = new StringBuffer();
		// Collects the ids of queryable layers that are on, in list order.
		for (int i = 0, on = getLayersOn().length; i < on; i++) {
			WmsLayerDescriptor descriptor = getLayersOn()[i];
			if(descriptor.isQueryable()) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(descriptor.getId());
			}
		}

		try {
			if (this.encoding != null) {
				// The whole joined string is encoded at once, so the separating commas become %2C.
				// An unsupported encoding falls back to the raw string.
				return URLEncoder.encode(sb.toString(), this.encoding);
			} else {
				return sb.toString();
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	public String getStyleString() {
		StringBuffer sb = new StringBuffer();

		// Styles come first for the on layers, then for the on render layers, with one comma
		// between the two groups. For example, on layers with styles "s1" and "s2" plus one render
		// layer give "s1,s2,all", because addRenderLayer gives render layers the style "all".
		for (int i = 0, on = getLayersOn().length; i < on; i++) {
			WmsLayerDescriptor descriptor = getLayersOn()[i];
			sb.append(descriptor.getStyle());

			if (i < on - 1)
				sb.append(",");

		}
		int on = getRenderLayersOn().length;
		for (int i = 0; i < on; i++) {
			WmsLayerDescriptor descriptor = getRenderLayersOn()[i];
			// The joining comma is added only when the first group wrote something, so having no
			// normal layers does not produce a leading comma.
			if(i==0 && sb.length()>0) {
				sb.append(",");
			}
			sb.append(descriptor.getStyle());
			if (i < on - 1)
				sb.append(",");

		}
		return sb.toString();
	}

	public String getLayerString() {

		StringBuffer sb = new StringBuffer();

		String enc = null;
		// Each id is encoded on its own, so the separating commas stay literal. The order matches
		// getStyleString, so each layer lines up with its style.
		for (int i = 0, on = getLayersOn().length; i < on; i++) {
			WmsLayerDescriptor descriptor = getLayersOn()[i];

			try {
				if (this.encoding != null) {
					enc = URLEncoder.encode(descriptor.getId(), this.encoding);
				} else {
					enc = descriptor.getId();
				}
				sb.append(enc);
			} catch (UnsupportedEncodingException e) {
				// If the encoding is not supported, the raw id is written instead.
				sb.append(descriptor.getId());
			}

			if (i < on - 1)
				sb.append(",");

		}
		int on = getRenderLayersOn().length;
		for (int i = 0; i < on; i++) {
			WmsLayerDescriptor descriptor = getRenderLayersOn()[i];
			enc=null;
			try {
				if (this.encoding != null) {
					enc = URLEncoder.encode(descriptor.getId(), this.encoding);
				} else {
					enc = descriptor.getId();
				}
				// The comma between the two groups is written before the first render layer only
				// when the normal group is non-empty. The exception branch below does the same, so
				// both paths produce the same layout.
				if(i==0 && sb.length()>0) {
					sb.append(",");
				}
				sb.append(enc);
			} catch (UnsupportedEncodingException e) {
				if(i==0 && sb.length()>0) {
					sb.append(",");
				}
				sb.append(descriptor.getId());
				
			}
			if (i < on - 1)
				sb.append(",");
		}

		return sb.toString();
	}

	private WmsLayerDescriptor[] getRenderLayersOn() {
		List on = new ArrayList();
		for (int i = 0; i < renderLayers.size(); i++) {
			WmsLayerDescriptor layerDescriptor = renderLayers.get(i);
			if (layerDescriptor.isOn())
				on.add(layerDescriptor);
		}

		return (WmsLayerDescriptor[]) on.toArray(new WmsLayerDescriptor[on.size()]);
	}

	/**
	 * Returns the names of all layers, whether on or not.
	 */
	public String[] getLayerNames() {
		List layN = new ArrayList();
		for (int i = 0, on = layers.size(); i < on; i++) {
			WmsLayerDescriptor descriptor = layers.get(i);
			layN.add(descriptor.getName());
		}

		return (String[]) layN.toArray(new String[layN.size()]);
	}

	public String[] getLayerOnNames() {
		List layN = new ArrayList();
		for (int i = 0, on = getLayersOn().length; i < on; i++) {
			WmsLayerDescriptor descriptor = getLayersOn()[i];
			layN.add(descriptor.getName());
		}

		return (String[]) layN.toArray(new String[layN.size()]);
	}

	public void setPreviousMapRequestUrl(String aUrl) {
		this.previousMapRequestUrl = aUrl;
	}

	public String getRequestAttributes() {
		return this.requestAttributes;
	}

	/**
	 * Layer descriptors are copied one by one. The action set and the capabilities object are
	 * shared with the copy, not duplicated.
	 */
	public WmsServerDescriptor deepCopy() {
		List listCopy = new ArrayList();
		for (int i = 0; i < layers.size(); i++) {
			WmsLayerDescriptor layerDescriptor = layers.get(i);
			listCopy.add(layerDescriptor.deepCopy());
		}

		WmsServerDescriptor nwsd = new WmsServerDescriptor(this.name, this.baseUrl, this.iconUrl, this.version,
				listCopy, this.refreshRate, this.transp.equalsIgnoreCase("true"), this.hasTime, this.supportedActions,
				this.requestAttributes, this.imageFormat, this.srs);
		for (int i = 0; i < renderLayers.size(); i++) {
			WmsLayerDescriptor layerDescriptor = renderLayers.get(i);
			// Render layers are rebuilt from their name and on flag only, so in the copy both id
			// and name come from the name and the style is "all".
			nwsd.addRenderLayer(layerDescriptor.getName(), layerDescriptor.isOn());
		}
		nwsd.setOn(this.isOn());
		nwsd.setInfoUrl(this.getInfoUrl());
		nwsd.setPreviousMapRequestUrl(previousMapRequestUrl);
		nwsd.cap=this.cap;
		nwsd.editUrl=this.editUrl;
		nwsd.encoding=this.encoding;

		return nwsd;
	}

	/**
	 * Every layer is first switched off, so the result is exactly the named layers. Names match
	 * ignoring case; unknown names are ignored, and every layer with a matching name is switched
	 * on.
	 */
	public void setLayersOn(String[] layerNames) {
		for (int j = 0; j < layers.size(); j++) {
			WmsLayerDescriptor descriptor = layers.get(j);
			descriptor.setOn(false);
		}

		for (int i = 0; i < layerNames.length; i++) {
			String layerName = layerNames[i];
			for (int j = 0; j < layers.size(); j++) {
				WmsLayerDescriptor descriptor = layers.get(j);
				if (layerName.equalsIgnoreCase(descriptor.getName())) {
					descriptor.setOn(true);
				}
			}
		}
	}

	/**
	 * Returns the live list, so changes made by callers affect later requests.
	 */
	public List<WmsLayerDescriptor> getLayers() {
		return this.layers;
	}

	public List<WmsLayerDescriptor> getRenderLayers() {
		return this.renderLayers;
	}

	public String getPreviousMapRequestUrl() {
		return previousMapRequestUrl;
	}

	/**
	 * List.get throws IndexOutOfBoundsException when i is out of range.
	 */
	public String getLayerId(int i) {
		return layers.get(i).getId();
	}

	public String getMapUrl(String srs, Rectangle2D bounds2D, int width, int height, boolean transparent) {
		// The time value is added only while a Timeline is active and not hidden; otherwise an
		// empty string is passed.
		String timeStr = Timeline.getActive() != null && !Timeline.getActive().isHidden() ? getURLTimeValue() : "";
		this.previousMapRequestUrl =
			WMSTool.getGetMapUrl(
				baseUrl,
				ver,
				srs,
				bounds2D,
				width,
				height,
				this.getLayerString(),
				this.getStyleString(),
				transparent,
				timeStr,
				imageFormat);
		return previousMapRequestUrl;
	}

	public String getPosUrl(String srs, Rectangle2D bounds2D, int width, int height, String targetID) {
		String timeStr = Timeline.getActive() != null && !Timeline.getActive().isHidden() ? getURLTimeValue() : "";
		// Uses the version string rather than the numeric code, and does not update
		// previousMapRequestUrl.
		return WMSTool.getGetPosUrl(this.getBaseUrl(), version, srs, bounds2D, width, height, targetID, timeStr);
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String aInfoUrl) {
		this.infoUrl = aInfoUrl;
	}

	public String getSrs() {
		return srs;
	}

	public boolean hasTime() {
		return this.hasTime;
	}

	/**
	 * Switches every layer whose name matches, ignoring case; nothing changes if none matches.
	 */
	public void setLayerOn(String layerName, boolean aIsOn) {
		for (int i = 0; i < layers.size(); i++) {
			WmsLayerDescriptor wmsLayerDescriptor = layers.get(i);
			if (wmsLayerDescriptor.getName().equalsIgnoreCase(layerName)) {

				wmsLayerDescriptor.setOn(aIsOn);
			}
		}

	}
	
	public void setRenderLayerOn(String layerName, boolean aIsOn) {
		for (int i = 0; i < renderLayers.size(); i++) {
			WmsLayerDescriptor wmsLayerDescriptor = renderLayers.get(i);
			if (wmsLayerDescriptor.getName().equalsIgnoreCase(layerName)) {

				wmsLayerDescriptor.setOn(aIsOn);
			}
		}

	}

	public void addRenderLayer(String name, boolean on) {
		// The layer's name is used as both its id and its name, with the style "all" and not
		// queryable. Duplicates are skipped only as far as WmsLayerDescriptor equality recognises
		// them.
		WmsLayerDescriptor wls = new WmsLayerDescriptor(name, name, "all", on, false);
		if(!this.renderLayers.contains(wls)) {
			this.renderLayers.add(wls);
		}
		

	}

}
