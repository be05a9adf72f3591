/*
 * Checks that OperationTool places an operation's report folder by date from its start time, makes
 * that folder, turns it into a web URL and back into a file, and picks the newest Aksjonsrapport
 * file in it. If no folder can be made under the web folder, the last report is null. TestProps
 * sets the web and report properties and restores them in finally.
 */
package no.welraria.hrs.sar.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OperationToolTest {

	@Test
	void reportFolderUrlAndLastReport(@TempDir File aDir) throws Exception {
		TestProps lProps = new TestProps();
		lProps.set("sara.www.dir", aDir.getPath());
		lProps.set("sara.report.dir", "rapporter");
		lProps.set("sara.www.server", "localhost");
		lProps.set("sara.www.home", "sara");
		try {
			Calendar lStart = Calendar.getInstance();
			// A start on 7 May 2024 gives the folder rapporter/2024/05/07, and 1-2024-5 is the
			// folder name expected for operation 00120240000005.
			lStart.set(2024, Calendar.MAY, 7, 12, 0);
			Operation lOp = new Operation("00120240000005", lStart.getTimeInMillis(), null);
			File lReportDir = new File(aDir, "rapporter/2024/05/07/1-2024-5");
			assertEquals(lReportDir.getAbsolutePath(), OperationTool.getReportDir(lOp));
			// getReportDir also creates the folder.
			assertTrue(lReportDir.isDirectory());
			String lUrl = OperationTool.getReportUrl(lOp);
			assertEquals("http://localhost/sara/rapporter/2024/05/07/1-2024-5/", lUrl);
			// createFileRef turns a URL under the report URL back into the matching file.
			assertEquals(new File(lReportDir, "r.html"), new File(OperationTool.createFileRef(lUrl + "r.html")));

			File lOld = new File(lReportDir, "Aksjonsrapport1.html");
			File lNewest = new File(lReportDir, "Unummererte/Aksjonsrapport.html");
			File lOther = new File(lReportDir, "Notat.html");
			lNewest.getParentFile().mkdirs();
			for (File lFile : new File[] { lOld, lNewest, lOther }) {
				lFile.createNewFile();
			}
			// Notat.html is the newest file but not a report. The Aksjonsrapport file in the
			// Unummererte subfolder is newer than Aksjonsrapport1.html, so it is chosen.
			lOld.setLastModified(1000000000000L);
			lNewest.setLastModified(1000000500000L);
			lOther.setLastModified(1000000900000L);
			assertEquals(lNewest, OperationTool.getLastReportFile(lOp.getID(), lOp.getStartTime()));
			// No report folder can be made under a plain file
			lProps.set("sara.www.dir", lOther.getPath());
			assertNull(OperationTool.getLastReportFile(lOp.getID(), lOp.getStartTime()));
		} finally {
			lProps.restore();
		}
	}
}
