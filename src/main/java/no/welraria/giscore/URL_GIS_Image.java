package no.welraria.giscore;

import java.net.MalformedURLException;
import java.net.URL;

import no.welraria.geo.projection.MapBox;

/**
 * One raster image: its URL, the map box it covers and its size in pixels.
 */
public class URL_GIS_Image {

	private URL url;
	private MapBox box;
	private int width;
	private int height;

	public URL_GIS_Image(String aUrl, MapBox aBox, int aWidth, int aHeight) throws MalformedURLException {
		url = new URL(aUrl);
		box = aBox;
		width = aWidth;
		height = aHeight;
	}

	public URL getURL() {
		return url;
	}

	public MapBox getBox() {
		return box;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
