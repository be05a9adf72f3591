package no.welraria.giscore;

import java.awt.Color;

/**
 * How the leaves of one attribute are drawn: colours, font, line, scale range and presentation
 * method (a key of PresSetEditPanel, such as "DRAWSHAPE"). A new setter holds the defaults: black
 * lines of width 1 drawn as a shape, font size 10, valid at every scale.
 */
public class PresentationSetter {

	private Color fillColor = null;
	private Color drawColor = Color.black;
	private Integer fontSize = Integer.valueOf(10);
	private boolean fontBold = false;
	private boolean fontItalic = false;
	/** Inverse scales; null leaves that end of the range open. */
	private Double maxScale = null;
	private Double minScale = null;
	private Float lineWidth = Float.valueOf(1f);
	private String presentationMethod = "DRAWSHAPE";
	/** Dash array of the line, null for a solid line. */
	private float[] dash = null;
	private Float dashPhase = null;
	private boolean select = false;
	private Integer pointDiameter = null;

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color aColor) {
		fillColor = aColor;
	}

	public Color getDrawColor() {
		return drawColor;
	}

	public void setDrawColor(Color aColor) {
		drawColor = aColor;
	}

	public Integer getFontSize() {
		return fontSize;
	}

	public void setFontSize(Integer aSize) {
		fontSize = aSize;
	}

	public boolean isFontBold() {
		return fontBold;
	}

	public void setFontBold(boolean aBold) {
		fontBold = aBold;
	}

	public boolean isFontItalic() {
		return fontItalic;
	}

	public void setFontItalic(boolean anItalic) {
		fontItalic = anItalic;
	}

	public Double getMaxScale() {
		return maxScale;
	}

	public void setMaxScale(Double aScale) {
		maxScale = aScale;
	}

	public Double getMinScale() {
		return minScale;
	}

	public void setMinScale(Double aScale) {
		minScale = aScale;
	}

	public Float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(Float aWidth) {
		lineWidth = aWidth;
	}

	public String getPresentationMethod() {
		return presentationMethod;
	}

	public void setPresentationMethod(String aMethod) {
		presentationMethod = aMethod;
	}

	public float[] getDash() {
		return dash;
	}

	public Float getDashPhase() {
		return dashPhase;
	}

	public void setDash(float[] aDash, Float aPhase) {
		dash = aDash;
		dashPhase = aPhase;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean aSelect) {
		select = aSelect;
	}

	public Integer getPointDiameter() {
		return pointDiameter;
	}

	public void setPointDiameter(Integer aDiameter) {
		pointDiameter = aDiameter;
	}
}
