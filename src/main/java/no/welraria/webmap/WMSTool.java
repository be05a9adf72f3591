/*
 * Builds Web Map Service request URLs in two protocol dialects and loads a server's capabilities
 * document. Callers pass an int version selector: WMS_VER100 picks the 1.0.0 form (WMTVER plus
 * request names such as "map" and "feature_info"), and any other value falls to the 1.1.1 form
 * (VERSION plus request names such as "GetMap" and "GetFeatureInfo"). Every builder starts from
 * the base URL and adds "&" if it already holds "?", else "?", then appends parameters in a fixed
 * order. Feature-info URLs copy the tail of an earlier map URL, so a map URL must be built first.
 * The class keeps no state beyond constants.
 */
package no.welraria.webmap;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import no.welraria.common.request.RequestGetCapabilities;
import no.welraria.common.wms.capabilities.WMSCapabilities;
import no.welraria.tools.Log;
import no.welraria.tools.UrlTool;

import org.xmlpull.v1.XmlPullParser;

public class WMSTool {
	/**
	 * Int selectors for the version switches; the string constants below are the values actually
	 * sent to the server.
	 */
	public static final int WMS_VER100 = 0;
	public static final int WMS_VER111 = 1;
	public static final String WMS_VER_111 = "1.1.1";
	public static final String WMS_VER_100 = "1.0.0";
	/**
	 * US symbols force "." as the decimal separator whatever the default locale is, and the
	 * pattern has no grouping; e.g. 10.123456789 formats as "10.1234568", rounded to at most seven
	 * fraction digits.
	 */
	public static final NumberFormat centForm = new DecimalFormat("###.#######",new DecimalFormatSymbols (Locale.US));
	/**
	 * Keeps at most two fraction digits, so 1234.567 formats as "1234.57".
	 */
	public static final NumberFormat boxForm = new DecimalFormat("#########.##",new DecimalFormatSymbols (Locale.US));
	
	
	/**
	 * Same as the three-argument form with no directory parameter.
	 */
	public static WMSCapabilities loadCap(int ver, String baseUrl){
		return loadCap(ver, baseUrl,null);
	}
	/**
     * Reads capabilities.
     *
     * @return the parsed capabilities, or null if they could not be loaded.
     */
	public static WMSCapabilities loadCap(int ver, String baseUrl, String parent){
		String urlString = createGetCapabilitiesURL(ver, baseUrl);
		if (parent != null) {
			// Appended with "&" because the version builders always leave a query part; the value
			// is URL-encoded as UTF-8 so spaces and slashes survive.
			urlString += "&directory="+URLEncoder.encode(parent, StandardCharsets.UTF_8);
		}
		try{
			XmlPullParser xmlPullParser = UrlTool.getPullParser(urlString);
			// Advances the parser off its initial document-start state before the capabilities
			// parser reads from it.
			xmlPullParser.next();
			return WMSCapabilities.fromXML(xmlPullParser);
		}catch (Exception e) {
			// Any failure, from network to parse errors, is only logged, so callers must handle
			// the null returned below.
			Log.warning("Unable to load capabilities from:"+urlString +"\n"+ e.getMessage());
		}	
		return null;
	}
	
	
	/**
	 * Create URL for loading capabilities
	 */
	static String createGetCapabilitiesURL(int ver, String baseUrl) {
		switch (ver) {
		case WMS_VER100:
			return getCapUrl100(baseUrl);
		case WMS_VER111:
		default:
			// For 1.1.1 the URL comes from the shared request class, with one extra optional pair
			// set before it is rendered against baseUrl.
			RequestGetCapabilities cap = new RequestGetCapabilities("WMS");
			cap.setOptional("v1.1", "useq_2");
			return cap.getURLString(baseUrl);
		}
	}
	
	/**
	 * Create URL for loading capabilities using WMS 1.0.0.
	 */
	static String getCapUrl100(String baseUrl) {
		StringBuffer url = new StringBuffer();
		url.append(baseUrl);
		if (url.indexOf("?") > -1) {
			url.append("&");
		} else {
			url.append("?");
		}
		url.append("WMTVER=").append(WMS_VER_100);	
		url.append("&REQUEST=").append("capabilities");	
		return url.toString();
	}
	
	/**
	 * Creates a static URL to fetch the featureInfo for the features at the specific pixel of previous map.
	 * 
	 * @param aPos Position of original request
	 * @return The URL for calling the server, or null if there is no previous map request or no query layers.
	 */
	public static String getFeatureInfoURL(int version, String baseUrl, String previousMapRequestUrl, Point2D aPos, String format, String reqAtts, String queryLayers, boolean removePwd ) {
		// Returns null when no map was requested yet or queryLayers is empty; queryLayers itself
		// must not be null.
		if (previousMapRequestUrl != null && queryLayers.length()>0 ){
			switch (version) {
			case WMS_VER100:
				return getFeatureInfoUrl100(baseUrl, previousMapRequestUrl, aPos, format, queryLayers, removePwd);
			case WMS_VER111:
		    default:
				return getFeatureInfoUrl111(baseUrl, previousMapRequestUrl, aPos, format, reqAtts, queryLayers, removePwd);
			}
		} 
		return null;
	}

	private static String getFeatureInfoUrl111(String baseUrl, String previousMapRequestUrl, Point2D aPos, String aFormat, String reqAtts, String queryLayers, boolean removePwd) {
		StringBuffer url= new StringBuffer();
		if (removePwd) {
			// Strips a "//name:secret@" credential part so the returned URL carries no login.
			url.append(baseUrl.replaceFirst("//[\\w-_]*:[\\w-_]*@", "//"));
		} else {
			url.append(baseUrl);
		}
		
		if (url.indexOf("?")>-1) {
			url.append("&");
		} else {
			url.append("?");
		}
		url.append("VERSION=").append(WMS_VER_111);	
		url.append("&REQUEST=").append("GetFeatureInfo");
		// Copies everything from "&LAYERS=" onward (layers, styles, SRS, bbox, size, format,
		// transparency, time), so the server answers for the same map the pixel came from; if the
		// marker is missing, indexOf gives -1 and substring throws.
		url.append(previousMapRequestUrl.substring(previousMapRequestUrl.indexOf("&LAYERS=")));
		url.append("&QUERY_LAYERS=").append(queryLayers);
		if (aFormat != null)
			url.append("&INFO_FORMAT=").append(aFormat);
		// Pixel coordinates are truncated toward zero, so 120.9 becomes 120.
		url.append("&X=").append((int) aPos.getX());
		url.append("&Y=").append((int) aPos.getY());
		if (reqAtts != null && reqAtts.length()>0)
			url.append("&CMR_FEATURE_ATTRIBUTES=").append(reqAtts.replaceAll(" ", "%20"));
		
		return url.toString();
	}

	private static String getFeatureInfoUrl100(String baseUrl, String previousMapRequestUrl, Point2D aPos, String aFormat, String queryLayers, boolean removePwd) {
		StringBuffer url= new StringBuffer();
		if (removePwd) {
			// Removes the first "//user:password@", as the 1.1.1 variant does.
			url.append(baseUrl.replaceFirst("//[\\w-_]*:[\\w-_]*@", "//"));
		} else {
			url.append(baseUrl);
		}
		if (url.indexOf("?")>-1) {
			url.append("&");
		} else {
			url.append("?");
		}
		url.append("WMTVER=").append(WMS_VER_100);	
		url.append("&REQUEST=").append("feature_info");
		// Same reuse of the earlier map parameters as the 1.1.1 variant, with the same need for
		// "&LAYERS=" to be present.
		url.append(previousMapRequestUrl.substring(previousMapRequestUrl.indexOf("&LAYERS=")));
		url.append("&QUERY_LAYERS=").append(queryLayers);
		if (aFormat != null)
			url.append("&INFO_FORMAT=").append(aFormat);
		url.append("&X=").append((int) aPos.getX());
		url.append("&Y=").append((int) aPos.getY());
		return url.toString();
	}

	/**
	 * Get URL for image
	 * @param baseUrl server
	 * @param version what version to use
	 * @param srs what coordinate system to use
	 * @param rectangle2D what area to fetch
	 * @param displayWidth what with to use
	 * @param displayHeight what height to use
	 * @param queryLayers what layers to use
	 * @param styleString what style to use
	 * @param transparent transparent or not
	 * @param timeString what time
	 * @param format which image format
	 * @return URL
	 */
	public static String getGetMapUrl(String baseUrl, int version, String srs, Rectangle2D rectangle2D, int displayWidth, int displayHeight,
			String queryLayers, String styleString, boolean transparent, String timeString, String format) {
		// An unknown version is treated as 1.1.1.
		switch (version) {
		case WMS_VER100:
			return getGetMapUrl100(baseUrl, srs, rectangle2D, displayWidth, displayHeight, queryLayers, styleString, transparent, format);
		case WMS_VER111:
		default:
			return getGetMapUrl111(baseUrl, srs, rectangle2D, displayWidth, displayHeight, queryLayers, styleString, transparent, timeString, format);
		}
	}

	
	private static String getGetMapUrl111(String baseUrl, String SRS, Rectangle2D bBox, int width, int height,
			String queryLayers, String styleString, boolean transparent, String timeString, String format) {
		StringBuffer url= new StringBuffer();
		// With no bounding box the result is an empty string, whereas the 1.0.0 builder returns
		// null.
		if (bBox != null) {
			url.append(baseUrl);
			if (url.indexOf("?")>-1) {
				url.append("&");
			} else {
				url.append("?");
			}
			url.append("VERSION=").append(WMS_VER_111);	
			url.append("&REQUEST=").append("GetMap");
			// Uses Double's default text form, so 10 prints as "10.0" and values of 10,000,000 or
			// more print in exponent form such as "1.0E7".
			String bBoxStr = bBox.getMinX()+","+bBox.getMinY()+","+bBox.getMaxX()+","+bBox.getMaxY();
			// LAYERS must come right after REQUEST: feature-info URLs cut this URL at "&LAYERS="
			// and reuse the rest.
			url.append("&LAYERS=").append(queryLayers);
			url.append("&STYLES=").append(styleString);
			url.append("&SRS=").append(SRS);
			url.append("&BBOX=").append(bBoxStr);
			url.append("&WIDTH=").append(width);
			url.append("&HEIGHT=").append(height);
			url.append("&FORMAT=").append(format);
			url.append("&TRANSPARENT=").append(transparent);
			
			// TIME is sent only for a non-empty string, so null and "" both leave it out.
			if (timeString != null && !timeString.equals("")){
				url.append("&TIME=").append(timeString);
			}
		}
		return url.toString();
	}

	private static String getGetMapUrl100(String baseUrl, String SRS, Rectangle2D bBox, int width, int height,
			String queryLayers, String styleString, boolean transparent, String format) {
		if (bBox != null) {
			StringBuffer url= new StringBuffer();
			url.append(baseUrl);
			if (url.indexOf("?")>-1) {
				url.append("&");
			} else {
				url.append("?");
			}
			url.append("WMTVER=").append(WMS_VER_100);
			url.append("&REQUEST=").append("map");
			// LAYERS again leads the map parameters so that the 1.0.0 feature-info URL can reuse
			// this tail.
			url.append("&LAYERS=").append(queryLayers);
			url.append("&STYLES=").append(styleString);
		
			String bBoxStr = bBox.getMinX()+","+bBox.getMinY()+","+bBox.getMaxX()+","+bBox.getMaxY();
			url.append("&SRS=").append(SRS);
			url.append("&BBOX=").append(bBoxStr);
			url.append("&WIDTH=").append(width);
			url.append("&HEIGHT=").append(height);
			url.append("&FORMAT=").append(format);
			url.append("&TRANSPARENT=").append(transparent);
			return url.toString();
		}		
		// No bounding box means no URL at all for this dialect.
		return null;
	}

	public static String getGetPosUrl(String baseUrl, String version, String SRS, Rectangle2D bBox, int width, int height,
			String trackingID, String timeString) {
		StringBuffer url= new StringBuffer();
		if (bBox != null) {
			url.append(baseUrl);
			if (url.indexOf("?")>-1) {
				url.append("&");
			} else {
				url.append("?");
			}
			// The version string is sent as given rather than chosen from the int selectors.
			url.append("VERSION=").append(version);	
			url.append("&REQUEST=").append("GetObjectPosition");
			String bBoxStr = bBox.getMinX()+","+bBox.getMinY()+","+bBox.getMaxX()+","+bBox.getMaxY();
			url.append("&SRS=").append(SRS);
			url.append("&BBOX=").append(bBoxStr);
			url.append("&WIDTH=").append(width);
			url.append("&HEIGHT=").append(height);
			// The info format and the requested attribute list are fixed; only the object id,
			// area, size and time vary.
			url.append("&INFO_FORMAT=").append("application/feature_xml");
			// The tracking id is appended without any escaping.
			url.append("&OBJ_ID="+trackingID);
			url.append("&CMR_FEATURE_ATTRIBUTES=").append("OBJ_ID,x,y,east,north,longitude,latitude");
			// As in GetMap, an empty or null time adds no TIME parameter.
			if (timeString != null && !timeString.equals("")){
				url.append("&TIME=").append(timeString);
			}
		}
		return url.toString();
	}
	
}
