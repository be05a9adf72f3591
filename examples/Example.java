import java.awt.geom.Rectangle2D;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import no.welraria.geo.projection.MapBox;
import no.welraria.giscore.CMapSearch;
import no.welraria.giscore.CMapSheet;
import no.welraria.giscore.GisArc;
import no.welraria.giscore.GisUtil;
import no.welraria.giscore.MapSheet;
import no.welraria.webmap.WmsServerDescriptor;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The map library as a caller uses it. After the build, run from the repository root:
 * java -cp "target/classes:target/lib/*" examples/Example.java
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The sea-chart sheet of an 800 x 600 pixel view at 96 dpi, 1:50000 around 10E 60N
		CMapSearch lSearch = new CMapSearch("http://localhost:8080/cmap", CMapSheet.CMAP_FULL);
		MapSheet lSheet = lSearch.getNearestMapSheet(800, 600, 96, 10.0, 60.0, 50000, null, false);
		MapBox lView = lSheet.getProjection().calcMapBox(800, 600, MapSheet.dpiToPixPrMeter(96), 10.0, 60.0, 50000);
		System.out.println("Sjøkart: " + lSheet.getRasterURL(lView)[0].getURL());

		// A WMS server from its configuration, and the map of a geographic box
		String lConfig = "<wmsserver name=\"Kart\" baseUrl=\"http://localhost:8080/wms\" version=\"1.1.1\""
				+ " format=\"image/png\"><layer name=\"Kyst\" id=\"kyst\" style=\"\" on=\"true\"/></wmsserver>";
		Element lElem = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(lConfig))).getDocumentElement();
		WmsServerDescriptor lWms = new WmsServerDescriptor(lElem);
		System.out.println("WMS: " + lWms.getMapUrl("EPSG:4326", new Rectangle2D.Double(9.5, 59.5, 1, 1), 800, 600, true));

		// A range circle of 5 km around 10E 60N
		GisArc lCircle = new GisArc("RangeCircle", "Søkeområde", GisUtil.GEO_COORD, 10.0, 60.0, 5000, 0, 360,
				null, null, false, null, true);
		System.out.println("Avstandsring: " + lCircle.getDisplayString());
	}
}
