/*
 * Rebuilds the H2 databases from operation log files and checks the result. writeLogs builds XML
 * log records with the fact, add, update, str and date helpers. DbBuildFromLog.main is run twice
 * over the same folder, and each run must give the same FACT, FACTSET and
 * REPORT.RESSURS_AKTIVERING rows. NormalizedStatusDB.main for "2024" then turns those facts into
 * the SARASTATUS and RESOURCESTATUS tables. A final rewrite of one log shows that a new fact id
 * gets its own column. The rows helper flattens query results into strings so that whole tables
 * can be compared in one assertion.
 */
package no.welraria.hrs.sar.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * P1 and P2 on their own H2 databases.
 */
class DbBuildFromLogTest {

	/**
	 * Operation ids used both as log file names and as ID values in the expected rows.
	 */
	static final String OP1 = "00120240000001";
	static final String OP2 = "00120240000002";
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	@TempDir
	static File dir;

	@BeforeAll
	static void useOwnDatabases() {
		// The main database and the report database are separate H2 files in the same static
		// temporary folder, and each is created by its own classpath script.
		System.setProperty("sara.database.url", "jdbc:h2:" + dir + "/sara;INIT=RUNSCRIPT FROM 'classpath:sql/sara.sql'");
		System.setProperty("sara.report.database.url", "jdbc:h2:" + dir + "/report;INIT=RUNSCRIPT FROM 'classpath:sql/report.sql'");
	}

	@AfterAll
	static void restore() {
		System.clearProperty("sara.database.url");
		System.clearProperty("sara.report.database.url");
	}

	/**
	 * Builds one fact element with a fixed position, version and flags, so only the id, type,
	 * label and value child vary between facts.
	 */
	static String fact(String anId, int aType, String aLabel, String aValue) {
		return "<fact id=\"" + anId + "\" label=\"" + aLabel + "\" pos1=\"0\" pos2=\"0\" comp=\"n\" relTo=\"\" edit=\"y\""
				+ " version=\"0\" type=\"" + aType + "\">" + aValue + "</fact>";
	}

	/**
	 * Builds one add record for an operation, with a fixed datetime_data and a message element
	 * after the facts.
	 */
	static String add(String anOp, String... aFacts) {
		return XML + "<add datetime_data=\"1714550400000\"><add_to_op id=\"" + anOp + "\">" + String.join("", aFacts)
				+ "<message id=\"m1\"/></add_to_op></add>\n";
	}

	/**
	 * The old value element comes before the new one, and given_time is the same as the record's
	 * datetime_data.
	 */
	static String update(long aTime, String anId, int aFactType, String anOld, String aNew) {
		return XML + "<update datetime_data=\"" + aTime + "\"><update_object id=\"" + anId + "\" field=\"value\""
				+ " fieldType=\"" + aFactType + "\" factType=\"" + aFactType + "\" changed_by=\"test\""
				+ " changed_on_location=\"1\" given_time=\"" + aTime + "\" comment=\"\">" + anOld + aNew
				+ "</update_object></update>\n";
	}

	/** A time as H2 gives it back as a string. */
	static String ts(long aMillis) {
		// Timestamp.toString prints whole seconds with a trailing ".0", and the regex removes it
		// so the text matches the column text. For example, a time at exactly 12:00:00 prints as
		// "…12:00:00.0" and becomes "…12:00:00". The conversion uses the JVM's time zone.
		return new Timestamp(aMillis).toString().replaceAll("\\.0$", "");
	}

	static String str(String aValue) {
		return "<string_data string_val=\"" + aValue + "\"/>";
	}

	static String date(long aMillis) {
		return "<datetime_data date_val=\"" + aMillis + "\"/>";
	}

	/** The operation logs: two numeric folders, one of them with a finished operation. */
	static File writeLogs() throws Exception {
		// OP1 lies directly in folder 1, and OP2 lies deeper under 2/AvsluttedeHendelser/3, so the
		// rebuild has to find logs at both depths.
		File lLogs = new File(dir, "log");
		File lOp1 = new File(lLogs, "1/" + OP1 + ".xml");
		File lOp2 = new File(lLogs, "2/AvsluttedeHendelser/3/" + OP2 + ".xml");
		lOp1.getParentFile().mkdirs();
		lOp2.getParentFile().mkdirs();
		// OP1's log holds an add with five facts, a name update, two updates of fact 0000020 on
		// resource 5, a malformed record between them, an addrel update and a delete of fact
		// 0000004. The expected rows show that the malformed record does not stop the later
		// records from being read.
		Files.writeString(lOp1.toPath(), add(OP1, fact("0000001", 2, "Navn", str("Elg")),
				fact("0000003", 1, "Første varsel", date(1714550400000L)),
				fact("0000004", 0, "Antall", "<numeric_data num_val=\"3\"/>"),
				fact("0000015", 5, "Posisjon", "<location_data lat=\"60.5\" long=\"10.25\"/>"),
				fact("0000020", 1, "Aktivert", date(1714550400000L)))
				+ update(1714550500000L, OP1 + ".0000001", 2, str("Elg"), str("Elg 2"))
				+ update(1714550600000L, OP1 + ".5.0000020", 1, date(0), date(1714550600000L))
				+ XML + "<update datetime_data=\"1\"><broken></update>\n"
				+ update(1714554200000L, OP1 + ".5.0000020", 1, date(1714550600000L), date(1714554200000L))
				+ XML + "<update datetime_data=\"1714554300000\"><update_object id=\"" + OP1 + ".0000001\" field=\"addrel\""
				+ " fieldType=\"-1\" factType=\"-1\"><string_array_data><string_data string_val=\"*\"/></string_array_data>"
				+ "<string_array_data><string_data string_val=\"x\"/><string_data string_val=\"" + OP1 + ".0000003\"/>"
				+ "</string_array_data></update_object></update>\n"
				+ XML + "<delete datetime_data=\"1714554400000\"><delete_object id=\"" + OP1 + ".0000004\" comment=\"\" type=\"0\"/></delete>\n");
		// OP2 has only a name fact, so it has no position and no resource rows.
		Files.writeString(lOp2.toPath(), add(OP2, fact("0000001", 2, "Navn", str("Båt"))));
		return lLogs;
	}

	/**
	 * Each row becomes its column values joined by "|". StringBuffer.append writes a null column
	 * as "null", so a row with a string and two empty columns reads "Elg 2|null|null".
	 */
	static List<String> rows(Connection aCon, String aSql) throws SQLException {
		List<String> lRows = new ArrayList<String>();
		Statement lStmt = aCon.createStatement();
		ResultSet lRs = lStmt.executeQuery(aSql);
		int lCols = lRs.getMetaData().getColumnCount();
		while (lRs.next()) {
			StringBuffer lRow = new StringBuffer();
			for (int c = 1; c <= lCols; c++) {
				lRow.append(c > 1 ? "|" : "").append(lRs.getString(c));
			}
			lRows.add(lRow.toString());
		}
		lStmt.close();
		return lRows;
	}

	@Test
	void logsRebuildTheDatabaseAndTheStatusTables() throws Exception {
		File lLogs = writeLogs();
		String lFacts = "select ID, FACTID, STRVAL, DATETIMEVAL, FLOATVAL, FLOATVAL2, OWNER from FACT order by ID, FACTID";
		// Fact 0000004 is missing because it was deleted, and the name holds the updated value.
		// Resource 5's copy of fact 0000020 is stored under id OP1.5 with OP1 as OWNER and the
		// latest update time.
		List<String> lExpected = List.of(
				OP1 + "|0000001|Elg 2|null|null|null|null",
				OP1 + "|0000003|null|" + ts(1714550400000L) + "|null|null|null",
				OP1 + "|0000015|null|null|60.5|10.25|null",
				OP1 + "|0000020|null|" + ts(1714550400000L) + "|null|null|null",
				OP1 + ".5|0000020|null|" + ts(1714554200000L) + "|null|null|" + OP1,
				OP2 + "|0000001|Båt|null|null|null|null");
		// A second run over the same logs must give exactly the same rows, with no duplicates.
		for (int lRun = 0; lRun < 2; lRun++) {
			DbBuildFromLog.main(new String[] { lLogs.getPath() });
			try (Connection lSara = DBConFactory.createConnection(); Connection lRep = DBConFactory.getReportConnection()) {
				assertEquals(lExpected, rows(lSara, lFacts));
				// FACTSET still lists 0000004 with its type and label, even though the fact itself
				// was deleted.
				assertEquals(List.of("0000001|2|Navn", "0000003|1|Første varsel", "0000004|0|Antall", "0000015|5|Posisjon",
						"0000020|1|Aktivert"), rows(lSara, "select FACTID, FACTTYPE, LABEL from FACTSET order by FACTID"));
				// The two updates of resource 5's fact 0000020 become one interval, from the first
				// new time to the second.
				assertEquals(List.of(OP1 + "|5|" + ts(1714550600000L) + "|"
						+ ts(1714554200000L)), rows(lRep, "select * from REPORT.RESSURS_AKTIVERING"));
			}
		}

		// Position fact 0000015 gets two columns, LAT and LONG. OP2 has no position, so both are
		// null.
		NormalizedStatusDB.main(new String[] { "2024" });
		try (Connection lRep = DBConFactory.getReportConnection()) {
			assertEquals(List.of(OP1 + "|Elg 2|60.5|10.25", OP2 + "|Båt|null|null"),
					rows(lRep, "select ID, F0000001, F0000015LAT, F0000015LONG from SARASTATUS order by ID"));
			assertEquals(List.of(OP1 + ".5|" + OP1 + "|5|" + ts(1714554200000L)),
					rows(lRep, "select ID, OWNER, RESOURCE, F0000020 from RESOURCESTATUS"));
		}

		// A fact id seen for the first time gives its column on the next run.
		Files.writeString(new File(lLogs, "1/" + OP1 + ".xml").toPath(), add(OP1, fact("0000009", 2, "Avsluttet", str("ja")),
				fact("0000001", 2, "Navn", str("Ola's båt"))));
		// The name with an apostrophe must come back unchanged from SARASTATUS.
		DbBuildFromLog.main(new String[] { lLogs.getPath() });
		NormalizedStatusDB.main(new String[] { "2024" });
		try (Connection lRep = DBConFactory.getReportConnection()) {
			assertEquals(List.of(OP1 + "|ja|Ola's båt", OP2 + "|null|Båt"), rows(lRep, "select ID, F0000009, F0000001 from SARASTATUS order by ID"));
		}
	}
}
