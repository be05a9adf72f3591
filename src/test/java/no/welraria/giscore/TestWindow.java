package no.welraria.giscore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A map window of the given pixels at 96 dpi whose canvas is a BufferedImage; each drawing starts
 * on a white background.
 */
public class TestWindow implements DisplayWindowIF {

	public BufferedImage canvas;
	private int width, height;

	public TestWindow(int aWidth, int aHeight) {
		width = aWidth;
		height = aHeight;
		canvas = getCopyOfCanvas();
	}

	/** True when a pixel within 2 of x,y is not white. */
	public boolean drawnNear(double x, double y) {
		for (int i = -2; i <= 2; i++)
			for (int j = -2; j <= 2; j++)
				if ((canvas.getRGB((int) Math.round(x) + i, (int) Math.round(y) + j) & 0xffffff) != 0xffffff) return true;
		return false;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getmWidth() { return width; }
	public int getmHeight() { return height; }
	public double getPixelPrMeter() { return 96 / 0.0254; }
	public int getDpi() { return 96; }
	public void setInfoString(String aString) { }
	public void setCanvasImage(BufferedImage anImage) { canvas = anImage; }
	public void repaint() { }
	public boolean isDetail() { return false; }

	public BufferedImage getCopyOfCanvas() {
		BufferedImage lImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D lG = lImage.createGraphics();
		lG.setColor(Color.white);
		lG.fillRect(0, 0, width, height);
		lG.dispose();
		return lImage;
	}
}
