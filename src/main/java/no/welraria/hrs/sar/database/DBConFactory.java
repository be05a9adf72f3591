/*
 * Opens JDBC connections from settings read through Props: createConnection for the main database,
 * and getReportConnection for the report database, which has built-in defaults for URL and driver
 * and falls back to the main credentials.
 */
package no.welraria.hrs.sar.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import no.welraria.tools.Props;

 public class DBConFactory {

     public static Connection createConnection() throws SQLException,
     ClassNotFoundException {
     	String url = Props.getProperty("sara.database.url");
     	Connection lCon = null;

     	// With no sara.database.url, or an empty one, no driver is loaded and null is returned
     	// instead of a connection.
     	if ((url != null) && (url.length() > 0)) {
     		String driver = Props.getProperty("sara.database.driver");

     		if (driver == null) {
                driver = "COM.ibm.db2.jdbc.app.DB2Driver";
            }

     		Class.forName(driver);

     		String dbAuth = Props.getProperty("sara.database.auth");

     		if (dbAuth != null && dbAuth.length() > 0) {
     			String pwd = Props.getProperty("sara.database.password");
     			lCon = DriverManager.getConnection(url, dbAuth, pwd);
     		} else {
     			lCon = DriverManager.getConnection(url);
     		}

     		// Auto-commit is turned off, so callers must commit their changes; report connections
     		// keep the driver's default.
     		lCon.setAutoCommit(false);
     	}

     	return lCon;
     }
 
 	public static Connection getReportConnection() throws SQLException, ClassNotFoundException {
		String url = Props.getProperty("sara.report.database.url", "jdbc:db2://db-host.example:50000/RAPPDB");
		Connection lCon = null;
		
		String driver = Props.getProperty("sara.database.driver", "com.ibm.db2.jcc.DB2Driver");
		Class.forName(driver);

		String dbAuth = Props.getProperty("sara.report.database.auth");

		// Falls back only when the report key is absent; an empty report value is kept and leads
		// to a connection without credentials.
		if (dbAuth == null) {
			dbAuth = Props.getProperty("sara.database.auth");
		}

		if (dbAuth != null && dbAuth.length() > 0) {
			String pwd = Props.getProperty("sara.report.database.password");

			if (pwd == null) {
				pwd = Props.getProperty("sara.database.password");
			}

			lCon = DriverManager.getConnection(url, dbAuth, pwd);
		} else {
			lCon = DriverManager.getConnection(url);
		}

		return lCon;
	}
}
