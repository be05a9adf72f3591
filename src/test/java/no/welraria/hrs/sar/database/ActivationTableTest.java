/*
 * Checks that ActivationTable.main writes one activation interval per run into
 * REPORT.RESSURS_AKTIVERING, using a fresh H2 report database in a temporary folder. The first run
 * leaves one open row, the second closes that row, and the third adds a new open row.
 */
package no.welraria.hrs.sar.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P3; surefire gives this class a JVM of its own. */
class ActivationTableTest {

	@Test
	void firstRunOpensAndSecondRunClosesTheInterval(@TempDir File aDir) throws Exception {
		// The report database is an H2 file in the temporary folder, and its tables come from
		// classpath:sql/report.sql through the INIT setting of the URL.
		System.setProperty("sara.report.database.url", "jdbc:h2:" + aDir + "/report;INIT=RUNSCRIPT FROM 'classpath:sql/report.sql'");
		try {
			String lSql = "select HENDELSE_ID, RESSURS_ID, AKTIVERT, DEAKTIVERT from REPORT.RESSURS_AKTIVERING";
			ActivationTable.main(new String[0]);
			// After the first run there is one row for HENDELSE_ID 1 and RESSURS_ID 2, and its
			// DEAKTIVERT column is still null.
			try (Connection lCon = DBConFactory.getReportConnection(); ResultSet lRs = lCon.createStatement().executeQuery(lSql)) {
				lRs.next();
				assertEquals("1", lRs.getString(1));
				assertEquals("2", lRs.getString(2));
				assertNull(lRs.getTimestamp(4));
				assertFalse(lRs.next());
			}
			ActivationTable.main(new String[0]);
			try (Connection lCon = DBConFactory.getReportConnection(); ResultSet lRs = lCon.createStatement().executeQuery(lSql)) {
				lRs.next();
				// The same single row now has a DEAKTIVERT time that is not earlier than its
				// AKTIVERT time.
				assertFalse(lRs.getTimestamp(4).before(lRs.getTimestamp(3)));
				assertFalse(lRs.next());
			}
			// A third run, on a new connection again, opens a new interval
			ActivationTable.main(new String[0]);
			// Sorting by AKTIVERT puts the row from the third run second, so the second row read
			// must be the open one.
			try (Connection lCon = DBConFactory.getReportConnection(); ResultSet lRs = lCon.createStatement().executeQuery(lSql + " order by AKTIVERT")) {
				lRs.next();
				lRs.next();
				assertNull(lRs.getTimestamp(4));
				assertFalse(lRs.next());
			}
		} finally {
			// The property is cleared even on failure, so the temporary database does not outlive
			// this test.
			System.clearProperty("sara.report.database.url");
		}
	}
}
