/*
 * Checks the file helpers: listing the .xml files of a folder, splitting a file that holds several
 * XML documents, and copying with and without creating parent folders.
 */
package no.welraria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

	@Test
	void logFileIsSplitIntoItsDocuments(@TempDir File aDir) throws Exception {
		File lLog = new File(aDir, "2.xml");
		// The log holds two documents, each starting at its own XML declaration, and the second
		// declaration sits on the same line as its element.
		Files.writeString(lLog.toPath(), "<?xml version=\"1.0\"?>\n<add/>\n<?xml version=\"1.0\"?><delete a=\"1\"/>\n");
		Files.writeString(new File(aDir, "1.xml").toPath(), "");
		// Neither the empty 1.xml nor the .txt file is expected in the split result, but 1.xml
		// must still be listed.
		Files.writeString(new File(aDir, "notes.txt").toPath(), "");
		// Only .xml files are returned, as full paths, with 1.xml before 2.xml.
		assertEquals(List.of(new File(aDir, "1.xml").getPath(), lLog.getPath()),
				FileUtils.getXmlFileNamesFromDir(aDir.getPath()));
		// A folder that does not exist yields an empty list rather than an exception.
		assertTrue(FileUtils.getXmlFileNamesFromDir(new File(aDir, "missing").getPath()).isEmpty());
		// The split cuts before each declaration and drops the trailing newlines, so "<add/>\n"
		// comes back as "<add/>".
		assertEquals(List.of("<?xml version=\"1.0\"?>\n<add/>", "<?xml version=\"1.0\"?><delete a=\"1\"/>"),
				FileUtils.getXmlDocsForFile(lLog));
	}

	@Test
	void copyMakesFoldersAndRefusesToOverwrite(@TempDir File aDir) throws Exception {
		File lFrom = new File(aDir, "a.txt");
		Files.writeString(lFrom.toPath(), "abc");
		File lTo = new File(aDir, "x/y/b.txt");
		// With the last flag true, the missing folders x/y are created before copying.
		FileUtils.copyFile(lFrom, lTo, false, true);
		assertEquals("abc", Files.readString(lTo.toPath()));
		// The target now exists, so a second copy with the third flag false must fail.
		assertThrows(IOException.class, () -> FileUtils.copyFile(lFrom, lTo, false, true));
		// With the last flag false, the missing folder z is not created, so the copy fails even
		// though the third flag is true.
		assertThrows(IOException.class, () -> FileUtils.copyFile(lFrom, new File(aDir, "z/c.txt"), true, false));
	}
}
