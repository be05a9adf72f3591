package no.welraria.tools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Static builders of paths and URLs, and an XML pull parser reading a URL.
 */
public class UrlTool {

	/**
	 * Joins the non-null parts with the file separator. The result ends in a separator, naming a
	 * folder, when aFile is null.
	 */
	public static String getPathString(String aBase, String aDir, String aFile) {
		StringBuffer lPath = new StringBuffer();
		appendPart(lPath, aBase, File.separator);
		appendPart(lPath, aDir, File.separator);
		if (aFile != null) {
			lPath.append(aFile);
		}
		return lPath.toString();
	}

	/**
	 * Returns "http://server[:port]/home/dir/file"; port -1 means none, null parts are left out and
	 * the URL ends in "/" when aFile is null.
	 */
	public static String getURLstring(String aServer, int aPort, String aHome, String aDir, String aFile) {
		StringBuffer lUrl = new StringBuffer("http://");
		lUrl.append(aServer);
		if (aPort != -1) {
			lUrl.append(':').append(aPort);
		}
		lUrl.append('/');
		appendPart(lUrl, aHome, "/");
		appendPart(lUrl, aDir, "/");
		if (aFile != null) {
			lUrl.append(aFile);
		}
		return lUrl.toString();
	}

	/**
	 * Opens aUrl and returns a pull parser reading it.
	 */
	public static XmlPullParser getPullParser(String aUrl) throws Exception {
		InputStream lIn = new URL(aUrl).openStream();
		XmlPullParser lParser = new KXmlParser();
		lParser.setInput(lIn, null);
		return lParser;
	}

	/** Appends a non-null part followed by the separator, unless it already ends with it. */
	private static void appendPart(StringBuffer aBuf, String aPart, String aSep) {
		if (aPart != null) {
			aBuf.append(aPart);
			if (!aPart.endsWith(aSep)) {
				aBuf.append(aSep);
			}
		}
	}
}
