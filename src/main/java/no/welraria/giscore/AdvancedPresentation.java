package no.welraria.giscore;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import no.welraria.tools.Log;

/**
 * Draws each leaf as the PresentationSetter of its attribute says. The setters are read from a
 * presentation file of Java properties, one key per setter field, named
 * <code>&lt;attribute&gt;.&lt;field&gt;</code>, for example <code>RangeCircle.drawColor=#ff0000</code>.
 * The fields are those of PresentationSetter: fillColor, drawColor (#rrggbb or #rrggbbaa),
 * fontSize, fontBold, fontItalic, minScale, maxScale, lineWidth, presentationMethod, dash (numbers
 * separated by commas), dashPhase, select and pointDiameter. An attribute without a setter gets
 * one with the defaults.
 */
public class AdvancedPresentation extends PresentationMapper {

	private String presentationFilename;
	private Map<String, PresentationSetter> setters = new ConcurrentHashMap<String, PresentationSetter>();

	public AdvancedPresentation(String aPresentationFilename) {
		presentationFilename = aPresentationFilename;
		reload();
	}

	/**
	 * The setter of an attribute string, made with the defaults when there is none.
	 */
	public PresentationSetter getPresentationSetter(String anAttribute) {
		return setters.computeIfAbsent(anAttribute, k -> new PresentationSetter());
	}

	/**
	 * Reads the setters from the presentation file again; a missing file gives none.
	 */
	public void reload() {
		setters.clear();
		if (presentationFilename == null) return;
		Properties lProps = new Properties();
		try (InputStream lIn = new FileInputStream(presentationFilename)) {
			lProps.load(lIn);
		} catch (Exception e) {
			Log.warning("Kan ikke lese presentasjonsfil " + presentationFilename + ": " + e);
			return;
		}
		for (String lKey : lProps.stringPropertyNames()) {
			int lDot = lKey.lastIndexOf('.');
			try {
				setField(getPresentationSetter(lKey.substring(0, Math.max(lDot, 0))),
						lKey.substring(lDot + 1), lProps.getProperty(lKey).trim());
			} catch (RuntimeException e) {
				Log.warning("Feil i presentasjonsfil " + presentationFilename + ": " + lKey + " " + e);
			}
		}
	}

	private static void setField(PresentationSetter aSet, String aField, String aValue) {
		switch (aField) {
		case "fillColor": aSet.setFillColor(parseColor(aValue)); break;
		case "drawColor": aSet.setDrawColor(parseColor(aValue)); break;
		case "fontSize": aSet.setFontSize(Integer.valueOf(aValue)); break;
		case "fontBold": aSet.setFontBold(Boolean.parseBoolean(aValue)); break;
		case "fontItalic": aSet.setFontItalic(Boolean.parseBoolean(aValue)); break;
		case "minScale": aSet.setMinScale(Double.valueOf(aValue)); break;
		case "maxScale": aSet.setMaxScale(Double.valueOf(aValue)); break;
		case "lineWidth": aSet.setLineWidth(Float.valueOf(aValue)); break;
		case "presentationMethod": aSet.setPresentationMethod(aValue); break;
		case "dashPhase": aSet.setDash(aSet.getDash(), Float.valueOf(aValue)); break;
		case "select": aSet.setSelect(Boolean.parseBoolean(aValue)); break;
		case "pointDiameter": aSet.setPointDiameter(Integer.valueOf(aValue)); break;
		case "dash":
			String[] lParts = aValue.split(",");
			float[] lDash = new float[lParts.length];
			for (int i = 0; i < lParts.length; i++) lDash[i] = Float.parseFloat(lParts[i].trim());
			aSet.setDash(lDash, aSet.getDashPhase());
			break;
		default: throw new IllegalArgumentException("ukjent felt");
		}
	}

	/**
	 * "#rrggbb" or "#rrggbbaa".
	 */
	private static Color parseColor(String aValue) {
		long lRgb = Long.parseLong(aValue.substring(1), 16);
		if (aValue.length() == 9) {
			return new Color((int) (lRgb >> 24) & 255, (int) (lRgb >> 16) & 255,
					(int) (lRgb >> 8) & 255, (int) lRgb & 255);
		}
		return new Color((int) lRgb);
	}

	/**
	 * Accepts the leaves whose setter's scale range holds the inverse scale; nodes pass.
	 */
	public CommonFilter makeFilter(final double anInvScale) {
		return new CommonFilter() {
			public boolean accept(CommonModel aModel) {
				if (!(aModel instanceof GisLeafModel)) return true;
				PresentationSetter lSet = getSetter((GisLeafModel) aModel);
				return (lSet.getMinScale() == null || lSet.getMinScale() <= anInvScale)
						&& (lSet.getMaxScale() == null || anInvScale <= lSet.getMaxScale());
			}
		};
	}

	private PresentationSetter getSetter(GisLeafModel aLeaf) {
		return getPresentationSetter(aLeaf.getObjectAttribute().getAttributeString());
	}

	/**
	 * Draws each leaf with its setter's draw colour, line width and dash; the method (a
	 * PresSetEditPanel key) adds the fill (FILLED), the name (STRING) or a point (POINT); NONE
	 * draws nothing and DEFAULT draws the line and the name.
	 */
	public void draw(Graphics2D aG2d, DisplayWindowIF aWin, DisplaySetting aDisp, Object anUnused,
			Iterator anIt) {
		while (anIt != null && anIt.hasNext()) {
			GisLeafModel lLeaf = (GisLeafModel) anIt.next();
			PresentationSetter lSet = getSetter(lLeaf);
			String lMethod = lSet.getPresentationMethod();
			if (lMethod == null || lMethod.equals("NONE")) continue;
			boolean lDefault = lMethod.equals("DEFAULT");
			Shape lShape = lLeaf.getDeviceShape(aDisp);
			Rectangle2D lBounds = lShape.getBounds2D();
			Color lDrawColor = (lSet.getDrawColor() != null) ? lSet.getDrawColor() : Color.black;
			if (lMethod.contains("FILLED") && lSet.getFillColor() != null) {
				aG2d.setColor(lSet.getFillColor());
				aG2d.fill(lShape);
			}
			aG2d.setColor(lDrawColor);
			if (lMethod.contains("SHAPE") || lDefault) {
				float lWidth = (lSet.getLineWidth() != null) ? lSet.getLineWidth() : 1f;
				float lPhase = (lSet.getDashPhase() != null) ? lSet.getDashPhase() : 0f;
				aG2d.setStroke((lSet.getDash() == null) ? new BasicStroke(lWidth) : new BasicStroke(
						lWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, lSet.getDash(), lPhase));
				aG2d.draw(lShape);
			}
			int lSize = (lSet.getFontSize() != null) ? lSet.getFontSize() : 10;
			if (lMethod.contains("POINT")) {
				int lDiam = (lSet.getPointDiameter() != null) ? lSet.getPointDiameter() : lSize;
				aG2d.fill(new Ellipse2D.Double(lBounds.getCenterX() - lDiam / 2.0,
						lBounds.getCenterY() - lDiam / 2.0, lDiam, lDiam));
			}
			if ((lMethod.contains("STRING") || lDefault) && lLeaf.getInfoString() != null) {
				int lStyle = (lSet.isFontBold() ? Font.BOLD : 0) | (lSet.isFontItalic() ? Font.ITALIC : 0);
				aG2d.setFont(new Font(Font.SANS_SERIF, lStyle, lSize));
				aG2d.drawString(lLeaf.getInfoString(), (float) lBounds.getCenterX(),
						(float) lBounds.getCenterY());
			}
		}
	}
}
