package no.welraria.common.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GetCapabilities request of an OGC service, e.g. WMS.
 */
public class RequestGetCapabilities {

	private String service;
	/** Optional parameters, in the order they were set. */
	private Map<String, String> optionals = new LinkedHashMap<String, String>();

	public RequestGetCapabilities(String aService) {
		this.service = aService;
	}

	public void setOptional(String aKey, String aValue) {
		optionals.put(aKey, aValue);
	}

	/**
	 * @return aBaseUrl followed by "?" (or "&" when it already has a '?'),
	 *         "SERVICE=service&REQUEST=GetCapabilities" and "&key=value" for each optional.
	 */
	public String getURLString(String aBaseUrl) {
		StringBuffer lUrl = new StringBuffer(aBaseUrl);
		lUrl.append(aBaseUrl.indexOf('?') > -1 ? "&" : "?");
		lUrl.append("SERVICE=").append(service);
		lUrl.append("&REQUEST=GetCapabilities");
		for (Map.Entry<String, String> lOpt : optionals.entrySet()) {
			lUrl.append('&').append(lOpt.getKey()).append('=').append(lOpt.getValue());
		}
		return lUrl.toString();
	}
}
