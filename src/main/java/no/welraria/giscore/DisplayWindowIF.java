package no.welraria.giscore;

import java.awt.image.BufferedImage;

/**
 * The map window a display setting draws into.
 */
public interface DisplayWindowIF {

	/** The size of the window in pixels. */
	public int getWidth();

	public int getHeight();

	/** The size of the map area in pixels. */
	public int getmWidth();

	public int getmHeight();

	/** Screen pixels per metre of screen. */
	public double getPixelPrMeter();

	public int getDpi();

	public void setInfoString(String aString);

	/**
	 * A copy of the shown image to draw on, null when there is none.
	 */
	public BufferedImage getCopyOfCanvas();

	/**
	 * Shows the image.
	 */
	public void setCanvasImage(BufferedImage anImage);

	public void repaint();

	/**
	 * True for the detail window, whose region the GisDisplay keeps.
	 */
	public boolean isDetail();
}
