package no.welraria.tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static file helpers: copying, and listing and reading the XML log files.
 */
public class FileUtils {

	private static final String XML_DECL = "<?xml";

	/**
	 * Returns the paths of the *.xml files directly in aDir, sorted by name. A missing directory
	 * gives an empty list.
	 */
	public static List<String> getXmlFileNamesFromDir(String aDir) {
		List<String> lNames = new ArrayList<String>();
		File lDir = new File(aDir);
		String[] lFiles = lDir.list();
		if (lFiles == null) {
			return lNames;
		}
		Arrays.sort(lFiles);
		for (int i = 0; i < lFiles.length; i++) {
			File lFile = new File(lDir, lFiles[i]);
			if (lFiles[i].endsWith(".xml") && lFile.isFile()) {
				lNames.add(lFile.getPath());
			}
		}
		return lNames;
	}

	/**
	 * Returns the XML documents held by aFile, one string each. The documents follow each other in
	 * the file, each beginning with its xml declaration. A file that cannot be read gives an empty
	 * list.
	 */
	public static List<String> getXmlDocsForFile(File aFile) {
		List<String> lDocs = new ArrayList<String>();
		String lText;
		try {
			lText = new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.warning("Unable to read " + aFile + ": " + e.getMessage());
			return lDocs;
		}
		int lStart = lText.indexOf(XML_DECL);
		while (lStart >= 0) {
			int lNext = lText.indexOf(XML_DECL, lStart + XML_DECL.length());
			String lDoc = (lNext < 0) ? lText.substring(lStart) : lText.substring(lStart, lNext);
			lDocs.add(lDoc.trim());
			lStart = lNext;
		}
		return lDocs;
	}

	/**
	 * Copies the bytes of aFrom to aTo. Missing parent directories of aTo are created when
	 * aMakeDirs; an existing aTo is an error unless anOverwrite.
	 */
	public static void copyFile(File aFrom, File aTo, boolean anOverwrite, boolean aMakeDirs) throws IOException {
		if (aTo.exists() && !anOverwrite) {
			throw new IOException("File exists: " + aTo);
		}
		File lParent = aTo.getAbsoluteFile().getParentFile();
		if (aMakeDirs && lParent != null && !lParent.exists() && !lParent.mkdirs()) {
			throw new IOException("Unable to create " + lParent);
		}
		Files.copy(aFrom.toPath(), aTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
