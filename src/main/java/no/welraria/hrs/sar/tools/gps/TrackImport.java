package no.welraria.hrs.sar.tools.gps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import no.welraria.tools.XmlTool;

/**
 * Converts an attached track file to GPX.
 */
public class TrackImport {

	/**
	 * For a .nmea file, writes <name>.gpx beside it with one track of its $GPRMC/$GNRMC fixes
	 * (position and time). Other files are left as they are.
	 */
	public static void convertToGPX(File aFile) throws IOException {
		String lName = aFile.getName();
		if (!lName.toLowerCase().endsWith(".nmea")) {
			return;
		}
		lName = lName.substring(0, lName.length() - 5);
		StringBuffer lGpx = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"SARA\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>"
				+ XmlTool.filter(lName) + "</name><trkseg>\n");
		for (String lLine : Files.readAllLines(aFile.toPath(), StandardCharsets.ISO_8859_1)) {
			// $GPRMC,hhmmss.ss,A,ddmm.mm,N,dddmm.mm,E,speed,course,ddmmyy,...*cs
			String[] f = lLine.trim().split("\\*")[0].split(",");
			if (f.length < 10 || !(f[0].equals("$GPRMC") || f[0].equals("$GNRMC")) || !f[2].equals("A")) {
				continue;
			}
			double lLat = degrees(f[3], 2) * (f[4].equals("S") ? -1 : 1);
			double lLon = degrees(f[5], 3) * (f[6].equals("W") ? -1 : 1);
			lGpx.append("<trkpt lat=\"" + lLat + "\" lon=\"" + lLon + "\"><time>20" + f[9].substring(4, 6) + "-"
					+ f[9].substring(2, 4) + "-" + f[9].substring(0, 2) + "T" + f[1].substring(0, 2) + ":"
					+ f[1].substring(2, 4) + ":" + f[1].substring(4, 6) + "Z</time></trkpt>\n");
		}
		lGpx.append("</trkseg></trk>\n</gpx>\n");
		Files.write(new File(aFile.getParentFile(), lName + ".gpx").toPath(), lGpx.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** "ddmm.mm" (aDegDigits digits of degrees, then minutes) as decimal degrees. */
	private static double degrees(String aValue, int aDegDigits) {
		return Integer.parseInt(aValue.substring(0, aDegDigits)) + Double.parseDouble(aValue.substring(aDegDigits)) / 60.0;
	}
}
