package no.welraria.hrs.sar.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import no.welraria.hrs.sar.tools.SARparse;
import no.welraria.tools.Log;

/**
 * Replays operation logs into the SARA database: hands out the parser that writes the logged
 * documents, and purges an operation before its log is read again. Resource activations go to
 * the report database through a NormalizedStatusDB.
 */
public class Logger {

	private Connection saraCon = null;
	private NormalizedStatusDB statusDB = new NormalizedStatusDB();

	public Logger() {
		try {
			saraCon = DBConFactory.createConnection();
		} catch (Exception e) {
			Log.printStackTrace("Unable to open the SARA database", e);
		}
		if (!statusDB.connectDBs()) {
			Log.warning("Unable to open the report database, activations are not kept");
		}
	}

	public SARparse getParser() {
		return new SARparse(saraCon, statusDB);
	}

	/**
	 * Deletes the facts of the operation and of its resources, and its activations.
	 */
	public void purgeOperation(String anOpId) {
		try {
			PreparedStatement lStmt = saraCon.prepareStatement("delete from FACT where ID = ? or ID like ?");
			lStmt.setString(1, anOpId);
			lStmt.setString(2, anOpId + ".%");
			lStmt.executeUpdate();
			lStmt.close();
			statusDB.purgeOperationActivations(anOpId);
			saraCon.commit();
		} catch (SQLException e) {
			Log.printStackTrace("Unable to purge operation " + anOpId, e);
		}
	}
}
