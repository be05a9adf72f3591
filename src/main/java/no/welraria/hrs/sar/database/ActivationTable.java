package no.welraria.hrs.sar.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Keeps activation intervals per HENDELSE_ID and RESSURS_ID. A row whose DEAKTIVERT is null is an
 * open interval.
 */
public class ActivationTable {
	private static String m_activationTable = "REPORT.RESSURS_AKTIVERING";

	/**
	 * Both statements are prepared on first use and reused by later calls on the same connection;
	 * another connection gets them prepared anew.
	 */
	private static PreparedStatement m_updateDeactivationStatement = null;
	private static PreparedStatement m_updateActivationStatement = null;

	public static void createActivationTable(Connection connection) throws SQLException, ClassNotFoundException {
		// AKTIVERT is part of the key, so one operation and resource pair can hold many intervals,
		// one per activation time.
		String sql = "CREATE TABLE " + m_activationTable + " " + "(" + "HENDELSE_ID VARCHAR(40) NOT NULL, " + "RESSURS_ID VARCHAR(40) NOT NULL, " + "AKTIVERT TIMESTAMP NOT NULL, " + "DEAKTIVERT TIMESTAMP, " + "PRIMARY KEY (HENDELSE_ID, RESSURS_ID, AKTIVERT)" + ")";
		PreparedStatement ps = connection.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * drop activation table
	 * @throws ClassNotFoundException
	 */
	public static void dropActivationTable(Connection connection) throws SQLException, ClassNotFoundException {
		String sql = "DROP TABLE " + m_activationTable;
		PreparedStatement ps = connection.prepareStatement(sql);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * delete all activation rows of an operation
	 *
	 **/
	public static void purgeOperation(Connection connection, String opID) throws SQLException {
		// Removes every interval of the operation, open or closed, for all of its resources.
		String sql = "delete from " + " " + m_activationTable + " " + "where HENDELSE_ID = ?";
		PreparedStatement s = connection.prepareStatement(sql);
		s.setString(1, opID);
		s.executeUpdate();
		s.close();
		s = null;
	}

	/**
	 * populate the resources activation table.
	 * @param operationID is the operation ID
	 * @param resourcesID is the resources ID
	 * @param time is the activation or deactivation time
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static void populateActivationTable(Connection connection, String operationID, String resourcesID, Timestamp time) throws SQLException, ClassNotFoundException {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * ");
		sql.append("FROM " + m_activationTable + " ");
		sql.append("WHERE HENDELSE_ID = ? AND RESSURS_ID = ? ");
		sql.append("AND DEAKTIVERT IS NULL");

		PreparedStatement ps = connection.prepareStatement(sql.toString());
		// Gets values from resources activation table
		ps.setString(1, operationID);
		ps.setString(2, resourcesID);

		ResultSet openIntervals = ps.executeQuery();

		// If resources activation entry doesn't exist, create it
		// and set deactivation time later

		if (openIntervals.next()) {
			prepareUpdateDeactivation(connection);
			// Entry exists, so now we set end date for this activation
			// interval
			Timestamp activatedTime = openIntervals.getTimestamp("AKTIVERT");
			// Set values for updating resources entry
			m_updateDeactivationStatement.setTimestamp(1, time);
			m_updateDeactivationStatement.setString(2, operationID);
			m_updateDeactivationStatement.setString(3, resourcesID);
			// AKTIVERT completes the primary key, so the update targets exactly the interval just
			// read.
			m_updateDeactivationStatement.setTimestamp(4, activatedTime);
			int rowsAffected = m_updateDeactivationStatement.executeUpdate();
			// A row count other than 1 is only printed and is not thrown, so the caller carries
			// on.
			if (rowsAffected != 1) {
				System.err.println("Error setting resources deactivation date");
			}
		} else {
			// Create a resources activation table entry
			prepareUpdateActivation(connection);
			m_updateActivationStatement.setString(1, operationID);
			m_updateActivationStatement.setString(2, resourcesID);
			m_updateActivationStatement.setTimestamp(3, time);
			m_updateActivationStatement.executeUpdate();
		}

		ps.close();
	}

	private static void prepareUpdateActivation(Connection connection) throws SQLException {
		// Built again when another connection is passed in.
		if (m_updateActivationStatement == null || m_updateActivationStatement.getConnection() != connection) {
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT INTO " + m_activationTable + "(HENDELSE_ID, RESSURS_ID, AKTIVERT) ");
			sql.append("VALUES(?,?,?)");
			m_updateActivationStatement = connection.prepareStatement(sql.toString());
		}
	}

	private static void prepareUpdateDeactivation(Connection connection) throws SQLException {
		StringBuilder sql = new StringBuilder();

		if (m_updateDeactivationStatement == null || m_updateDeactivationStatement.getConnection() != connection) {
			sql.append("UPDATE " + m_activationTable + " ");
			sql.append("SET DEAKTIVERT = ? ");
			sql.append("WHERE HENDELSE_ID = ? AND RESSURS_ID = ? AND AKTIVERT = ?");
			m_updateDeactivationStatement = connection.prepareStatement(sql.toString());
		}
	}

	public static void printActivationTable() throws SQLException, ClassNotFoundException {
		Connection connection = DBConFactory.getReportConnection();

		String sql = "SELECT * " + "FROM " + m_activationTable;
		PreparedStatement ps = connection.prepareStatement(sql);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			String operationId = rs.getString("HENDELSE_ID");
			String resourceId = rs.getString("RESSURS_ID");
			java.sql.Timestamp activationDate = rs.getTimestamp("AKTIVERT");
			java.sql.Timestamp deactivationDate = rs.getTimestamp("DEAKTIVERT");

			System.out.print(operationId + "|" + resourceId + "|" + activationDate + "|" + deactivationDate + "\n");
			System.out.println("-----------------------------");

		}
	}

	public static void main(String args[]) {
		try {
			Connection connection = DBConFactory.getReportConnection();

			Timestamp time = new Timestamp(Calendar.getInstance().getTimeInMillis());
			String operationID = "1";
			String resourceID = "2";

			ActivationTable.populateActivationTable(connection, operationID, resourceID, time);
			connection.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

}
