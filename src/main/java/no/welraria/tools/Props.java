package no.welraria.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Static application properties. They are read from the file named by the system property
 * sara.props, else from sara.properties in the working directory; a missing file gives no
 * properties. A system property of the same key wins over the file.
 */
public class Props {

	private static String loadedFile = null;
	private static Properties fileProps = new Properties();

	public static String getProperty(String aKey) {
		String lValue = System.getProperty(aKey);
		if (lValue != null) {
			return lValue;
		}
		return fileProperties().getProperty(aKey);
	}

	public static String getProperty(String aKey, String aDefault) {
		String lValue = getProperty(aKey);
		return (lValue != null) ? lValue : aDefault;
	}

	/**
	 * Replaces each ${key} by the value of that property; unknown keys are left as they are.
	 */
	public static String expandMacros(String aString) {
		if (aString == null) {
			return null;
		}
		StringBuffer lOut = new StringBuffer();
		int lPos = 0;
		int lStart;
		while ((lStart = aString.indexOf("${", lPos)) >= 0) {
			int lEnd = aString.indexOf('}', lStart);
			if (lEnd < 0) {
				break;
			}
			String lValue = getProperty(aString.substring(lStart + 2, lEnd));
			lOut.append(aString, lPos, lStart);
			lOut.append((lValue != null) ? lValue : aString.substring(lStart, lEnd + 1));
			lPos = lEnd + 1;
		}
		lOut.append(aString.substring(lPos));
		return lOut.toString();
	}

	/** The file is read again when sara.props names another one. */
	private static synchronized Properties fileProperties() {
		String lName = System.getProperty("sara.props", "sara.properties");
		if (!lName.equals(loadedFile)) {
			Properties lProps = new Properties();
			File lFile = new File(lName);
			if (lFile.isFile()) {
				try (InputStream lIn = new FileInputStream(lFile)) {
					lProps.load(lIn);
				} catch (IOException e) {
					Log.warning("Unable to read " + lName + ": " + e.getMessage());
				}
			}
			fileProps = lProps;
			loadedFile = lName;
		}
		return fileProps;
	}
}
