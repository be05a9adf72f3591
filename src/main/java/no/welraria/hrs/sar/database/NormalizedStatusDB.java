/*
 * Copies status facts from the source connection into flat report tables on the report connection,
 * with one row per incident or resource ID and one column per fact ID. processAllLocations drives
 * processYearLocation, which for each of ten ID slices opens both connections, runs
 * makeNormalizedStatus for incidents and then resources, and closes them again.
 * makeNormalizedStatus collects the column set and has checkStatusTable create or widen the table.
 * It then gathers each ID's facts as SQL literals in the shared actionFids map through putField,
 * and putAction replaces that ID's row. connectDBs must succeed before any method that touches the
 * connections.
 */
package no.welraria.hrs.sar.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import no.welraria.hrs.sar.model.Fact;
import no.welraria.hrs.sar.tools.ChangeObject;
import no.welraria.hrs.sar.tools.IDHelper;
import no.welraria.hrs.sar.tools.SpecialFacts;
import no.welraria.tools.UTCOffsetGen;

public class NormalizedStatusDB {

    /**
     * Source of facts; repCon below is where report tables are created and rows written.
     */
    private Connection saraCon = null;
    private Connection repCon = null;
    /**
     * Filled by initFacts with fact ID to fact type, seeded with the two virtual position IDs
     * before the database rows are read.
     */
    private Hashtable<String, Integer> factIDtoType = new Hashtable<>();
    private final String vFactID_LATITUDE = "latitude";
    private final String vFactID_LONGITUDE = "longitude";
    private static final String colSEP = ";";
    /**
     * Per-row buffer from column fact ID to a ready SQL literal, for example "ID" to
     * "'0012015...'" or a numeric fact to "3.5". It is cleared for each ID and read by putAction.
     */
    private Map actionFids = new HashMap();
    private static final String FINISHEDFACTID = IDHelper.getPredefinedObjectID(9);
    private static final String OPIDFACTID = IDHelper.getPredefinedObjectID(0);
    private static final String LOCATIONFACTID = IDHelper.getPredefinedObjectID(15);
    private static final String FIRST_ALERTFACTID = IDHelper.getPredefinedObjectID(3);
    /**
     * Text columns are created with twice this size, VARCHAR(80), while putAction cuts literals
     * longer than 42 characters.
     */
    private static final int MAX_VARCHAR_SIZE = 40;
    private static final int TARGET_INCIDENTS = 0;
    private static final int TARGET_RESOURCES = 1;

    /**
     * Any failure is only printed, so the map keeps whatever entries were added before it.
     */
    private void initFacts() {
        factIDtoType.put(vFactID_LATITUDE, new Integer(Fact.FACTTYPE_LOCATION));
        factIDtoType.put(vFactID_LONGITUDE, new Integer(Fact.FACTTYPE_LOCATION));
        try {
            Statement factTypes = saraCon.createStatement();
            ResultSet rs = factTypes.executeQuery("select distinct FACTID, FACTTYPE from FACTSET");
            while (rs.next()) {
                factIDtoType.put(rs.getString(1), new Integer(rs.getInt(2)));
            }
            rs.close();
            factTypes.close();
        } catch (Exception e) {
            print(e);
        }
    }

    /**
     * Formats as day.month.year hour:minute, for example 4 March 2015 at 14:05 gives "04.03.2015
     * 14:05", with the offset text from UTCOffsetGen appended after a space when appendZone is
     * true.
     */
    public static String getDateTimeString(Calendar aCalendar, boolean appendZone) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String dateString = formatter.format(aCalendar.getTime());
        if (appendZone) {
            dateString = dateString + " " + UTCOffsetGen.computeOffset(aCalendar);
        }
        return dateString;
    }

    /**
     * Returns false if either factory call throws or returns null, so callers can tell that a
     * later query would fail on a null connection.
     */
    public boolean connectDBs() {
        try {
            saraCon = DBConFactory.createConnection();
            repCon = DBConFactory.getReportConnection();
        } catch (Exception e) {
            return false;
        }
        return (saraCon != null && repCon != null);
    }

    /**
     * Both connections are committed and closed inside the branch guarded by saraCon, so the
     * method has an effect only after a connectDBs call that set saraCon.
     */
    public void disconnectDBs() {
        try {
            if (saraCon != null) {
                saraCon.commit();
                saraCon.close();
                saraCon = null;
                repCon.commit();
                repCon.close();
                repCon = null;
                System.gc();
            } else {
                print("disconnectDBs() : Ignored, already disconnected.");
            }
        } catch (Exception e) {
            print(e);
        }
    }

    /**
     * Parses Norwegian short date or short date-time text and returns it as
     * year-month-day-hour.minute.second, or null when parsing fails. Input with no space or tab is
     * read as a date alone, giving 00.00.00 as the time, so 4 March 2015 becomes
     * "2015-03-04-00.00.00".
     */
    static String convertDate(String aDateStr) {
        aDateStr = aDateStr.trim();
        Locale lLocale = new Locale("no", "NO");
        DateFormat lDateFormatter = DateFormat.getDateInstance(DateFormat.SHORT, lLocale);
        DateFormat lDateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, lLocale);
        Date lDate;
        Calendar lCal = Calendar.getInstance();
        try {
            if ((aDateStr.indexOf(' ') == -1) && (aDateStr.indexOf('\t') == -1)) {
                lDate = lDateFormatter.parse(aDateStr);
            } else {
                lDate = lDateTimeFormatter.parse(aDateStr);
            }
        } catch (ParseException e) {
            return null;
        }
        lCal.setTime(lDate);
        NumberFormat lFormat4 = new DecimalFormat("0000");
        NumberFormat lFormat2 = new DecimalFormat("00");
        // Calendar.MONTH counts from zero, hence the +1; the four- and two-digit formats pad each
        // part with leading zeros.
        return lFormat4.format(lCal.get(Calendar.YEAR)) + "-" + lFormat2.format(lCal.get(Calendar.MONTH) + 1) + "-" + lFormat2.format(lCal.get(Calendar.DAY_OF_MONTH)) +
                "-" + lFormat2.format(lCal.get(Calendar.HOUR_OF_DAY)) + "." + lFormat2.format(lCal.get(Calendar.MINUTE)) + "." + lFormat2.format(lCal.get(Calendar.SECOND));
    }

    /**
     * Same output layout as the text version, built from epoch milliseconds in the default time
     * zone.
     */
    static String convertDate(long aDateLong) {
        Calendar lCal = Calendar.getInstance();
        lCal.setTime(new Date(aDateLong));
        NumberFormat lFormat4 = new DecimalFormat("0000");
        NumberFormat lFormat2 = new DecimalFormat("00");
        return lFormat4.format(lCal.get(Calendar.YEAR)) + "-" + lFormat2.format(lCal.get(Calendar.MONTH) + 1) + "-" + lFormat2.format(lCal.get(Calendar.DAY_OF_MONTH)) +
                "-" + lFormat2.format(lCal.get(Calendar.HOUR_OF_DAY)) + "." + lFormat2.format(lCal.get(Calendar.MINUTE)) + "." + lFormat2.format(lCal.get(Calendar.SECOND));
    }

    /**
     * Builds or extends tableName and writes one row per matching ID, returning false when the
     * table cannot be prepared or any SQL step throws. The pattern is a LIKE pattern on fact.id.
     * TARGET_INCIDENTS selects IDs whose facts have no owner, while any other target selects owned
     * facts and adds OWNER and RESOURCE columns.
     */
    public boolean makeNormalizedStatus(String tableName, String pattern, int target) {
        print("Processing :" + pattern);
        // The column set is taken from every fact ID beginning with 000 across the whole fact
        // table, not only from IDs matching the pattern, so all slices share one schema.
        String strGetFactIDs = "select distinct fact.factid, factset.facttype, factset.label from fact, factset where factset.factid = fact.factid and fact.factid like '000%' and factset.facttype in(0,1,2,3,5) order by fact.factid";
        String strGetFacts = "select distinct fact.factid, factset.facttype, fact.strval, fact.intval, fact.datetimeval, fact.floatval, fact.floatval2, fact.owner from fact, factset where fact.id = ? and factset.factid = fact.factid and fact.factid like '000%' and factset.facttype in(0,1,2,3,5) order by fact.factid";
        String strGetActions;
        if (target == TARGET_INCIDENTS) {
            strGetActions = "select distinct id from fact where practice = 0 and fact.owner is null and id like ? ";
        } else {
            strGetActions = "select distinct id from fact where practice = 0 and fact.owner is not null and id like ? ";
        }
        PreparedStatement idStmt, factStmt;
        Statement factidStmt;
        try {
            // Reloads the fact-type map before each run.
            initFacts();
            idStmt = saraCon.prepareStatement(strGetActions);
            idStmt.setString(1, pattern);
            factidStmt = saraCon.createStatement();
            factStmt = saraCon.prepareStatement(strGetFacts);
            List<String> fidList = new ArrayList<>();
            List<String> labelList = new ArrayList<>();
            List<Integer> typeList = new ArrayList<>();
            ResultSet fidRS = factidStmt.executeQuery(strGetFactIDs);
            // The ID column always comes first; the three lists stay index-aligned, since
            // checkStatusTable and createStatusTable pair fidList[i] with typeList[i].
            fidList.add("ID");
            labelList.add("ID");
            typeList.add(new Integer(Fact.FACTTYPE_STRING));
            if (target == TARGET_RESOURCES) {
                fidList.add("OWNER");
                labelList.add("OWNER");
                typeList.add(new Integer(Fact.FACTTYPE_STRING));
                fidList.add("RESOURCE");
                labelList.add("RESOURCE");
                typeList.add(new Integer(Fact.FACTTYPE_STRING));
            }
            while (fidRS.next()) {
                int factType = fidRS.getInt(2);
                String label = fidRS.getString(3);
                if (factType == Fact.FACTTYPE_LOCATION) {
                    // A position is stored as two numeric columns
                    String fid = fidRS.getString(1);
                    fidList.add(fid + "lat");
                    fidList.add(fid + "long");
                    labelList.add(label + " (lat)");
                    labelList.add(label + " (long)");
                    typeList.add(new Integer(Fact.FACTTYPE_NUMERIC));
                    typeList.add(new Integer(Fact.FACTTYPE_NUMERIC));
                } else {
                    fidList.add(fidRS.getString(1));
                    labelList.add(label);
                    typeList.add(new Integer(factType));
                }
            }
            fidRS.close();
            factidStmt.close();
            // On failure no rows are written for this call.
            if (!checkStatusTable(tableName, fidList, typeList)) {
                return false;
            }
            // All IDs are read into memory first, so the ID query and its statement are closed
            // before the per-ID fact queries run on the same connection.
            List<String> incidents = new ArrayList<>(25000);
            ResultSet RS = idStmt.executeQuery();
            while (RS.next()) {
                incidents.add(RS.getString(1));
            }
            RS.close();
            idStmt.close();
            for (String s : incidents) {
                factStmt.setString(1, s);
                ResultSet factRS = factStmt.executeQuery();
                // Clearing here means each row holds only the facts of the current ID. A later
                // fact with the same column ID overwrites an earlier one.
                actionFids.clear();
                putField("ID", quoteLiteral(s));
                if (target == TARGET_RESOURCES) {
                    // A resource ID must split on the dot into exactly two parts, owner and
                    // resource, for example "A12.7" gives OWNER 'A12' and RESOURCE '7'. Any other
                    // shape is reported and skipped without a row.
                    String[] ids = s.split("\\.");
                    if (ids.length != 2) {
                        System.err.println("RessursID ikke i forventet format, utelatt: " + s);
                        continue;
                    }
                    putField("OWNER", quoteLiteral(ids[0]));
                    putField("RESOURCE", quoteLiteral(ids[1]));
                }

                while (factRS.next()) {
                    String fid = factRS.getString(1);
                    int factType = factRS.getInt(2);
                    String strval = factRS.getString(3);
                    // wasNull refers to the column read just before it, so each getter and its
                    // wasNull call must stay paired in this order.
                    boolean strnull = factRS.wasNull();
                    Timestamp dateTimeval = factRS.getTimestamp(5);
                    boolean dateTimenull = factRS.wasNull();
                    double floatval = factRS.getDouble(6);
                    boolean floatnull = factRS.wasNull();
                    double floatval2 = factRS.getDouble(7);
                    boolean float2null = factRS.wasNull();
                    switch (factType) {
                        case Fact.FACTTYPE_NUMERIC: {
                            String numval = "";
                            if (!floatnull) {
                                // Numbers go in unquoted; a null value leaves the column out of
                                // the insert, so it stays SQL NULL.
                                numval = Double.toString(floatval);
                                putField(fid, numval);
                            }
                            break;
                        }
                        case Fact.FACTTYPE_DATETIME: {
                            String datetimeString = "";
                            if (!dateTimenull) {
                                // Timestamp.toString gives the JDBC escape layout yyyy-mm-dd
                                // hh:mm:ss.f, which is quoted as a literal.
                                datetimeString = dateTimeval.toString();
                                putField(fid, "'" + datetimeString + "'");
                            }
                            break;
                        }
                        case Fact.FACTTYPE_STRING:
                        case Fact.FACTTYPE_COMBO:
                            if (!strnull) {
                                putField(fid, quoteLiteral(strval));
                            }
                            break;
                        case Fact.FACTTYPE_LOCATION: {
                            String latString = "";
                            String longString = "";
                            if (!floatnull && !float2null) {
                                // A latitude or longitude of exactly zero is treated like a
                                // missing position, and neither column is written.
                                if (!(floatval == 0 || floatval2 == 0)) {
                                    latString = Double.toString(floatval);
                                    longString = Double.toString(floatval2);
                                    putField(fid + "long", longString);
                                    putField(fid + "lat", latString);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                factRS.close();
                // An exception thrown here ends the whole run through the SQLException handler, so
                // later IDs are not processed.
                putAction(tableName, actionFids);
            }
            factStmt.close();
            return true;
        } catch (SQLException e) {
            print(e.getMessage());
            return false;
        }
    }

    /**
     * A table is taken as missing when a select on it throws, and is then created from scratch.
     * Otherwise each wanted column is looked up by its upper-cased, F-prefixed name among the
     * reported column names, and only absent ones are added. Existing columns are never removed or
     * retyped.
     */
    private boolean checkStatusTable(String tableName, List<String> fidList, List<Integer> typeList) {
        boolean result = true;
        boolean exists = true;
        Statement check = null;
        try {
            check = repCon.createStatement();
            exists = check.execute("select * from " + tableName);
        } catch (SQLException e) {
            exists = false;
        }
        if (!exists) {
            result = createStatusTable(fidList, typeList, tableName);
        } else {
            try {
                ResultSet rs = check.executeQuery("select * from " + tableName);
                ResultSetMetaData md = rs.getMetaData();
                Set colSet = new HashSet<>();
                for (int c = 1; c < md.getColumnCount() + 1; c++) {
                    colSet.add(md.getColumnName(c));
                }
                for (int f = 0; f < fidList.size(); f++) {
                    if (!colSet.contains(makeColumnName(fidList.get(f).toUpperCase()))) {
                        addColumn(tableName, fidList.get(f), typeList.get(f).intValue());
                    }
                }
                check.close();
            } catch (SQLException se) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The fact ID goes through the same F prefix rule as in every other statement, so later
     * inserts name the same column.
     */
    private void addColumn(String tableName, String fidName, int colTypeNum) throws SQLException {
        String colName = makeColumnName(fidName);
        String colType = makeColumnType(colTypeNum);
        String addColSql = "alter table " + tableName + " add column ( " + colName + " " + colType + " )";
        Statement addStmt = repCon.createStatement();
        addStmt.execute(addColSql);
        addStmt.close();
    }

    /**
     * Builds a column list such as "( ID VARCHAR(80), F000123 DOUBLE )" from the aligned lists,
     * drops any old table and creates the new one. A failed drop is ignored because the table may
     * not exist, while a failed create returns false.
     */
    private boolean createStatusTable(List<String> fidList, List<Integer> typeList, String tableName) {
        boolean ok = true;
        StringBuffer colSpec = new StringBuffer("( ");
        for (int i = 0; i < fidList.size(); i++) {
            int factType = typeList.get(i).intValue();
            String colName = makeColumnName(fidList.get(i));
            String colType = makeColumnType(factType);
            colSpec.append(colName).append(" ").append(colType);
            if (i == fidList.size() - 1) {
                colSpec.append(" )");
            } else {
                colSpec.append(", ");
            }
        }
        String dropStatement = "drop table " + tableName;
        String createStatement = "create table " + tableName + " " + colSpec;

        try (Statement st = repCon.createStatement()) {
            st.execute(dropStatement);
        } catch (SQLException e) {
        }
        try (Statement st = repCon.createStatement()) {
            st.execute(createStatement);
        } catch (SQLException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    private void putAction(String tableName, Map actionFids) throws SQLException {
        // Merk oss at dette kalles først etter at alle facts i en hendelse er samlet
        StringBuffer cols = new StringBuffer("( ");
        StringBuffer vals = new StringBuffer("( ");
        // Column names and values are appended in the same pass over the map, so their positions
        // in the two lists match.
        Collection actionFidSet = actionFids.keySet();
        Iterator actionFidItr = actionFidSet.iterator();
        String thisFid, thisValue;
        int colCounter = 0;
        Object o;
        while (actionFidItr.hasNext()) {
            colCounter++;
            thisFid = (String) (o = actionFidItr.next());
            thisValue = (String) actionFids.get(o);
            String s = thisValue;
            if (s.length() == 0) continue;
            // A literal over 42 characters, opening and closing quote included, is cut to its
            // first 38 characters and closed again by truncateLiteral.
            if (s.length() > MAX_VARCHAR_SIZE + 2) {
                s = truncateLiteral(s, MAX_VARCHAR_SIZE - 2);
            }
            String thisColName = makeColumnName(thisFid);
            if (colCounter > 1) {
                cols.append(",");
                vals.append(",");
            }
            cols.append(thisColName);
            vals.append(s);
        }
        cols.append(")");
        vals.append(")");
        String ID = (String) actionFids.get("ID");
        if (ID != null) {
            // The ID value is already a quoted literal from quoteLiteral, so it is placed directly
            // in the where clause. Deleting first makes a rerun replace the row instead of adding
            // a second one.
            String deleteStatementString = "delete from " + tableName + " where ID = " + ID;
            Statement deleteStatement = repCon.createStatement();
            try {
                deleteStatement.execute(deleteStatementString);
            } catch (SQLException e) {
                e.getMessage();
            }
            deleteStatement.close();
            repCon.commit();

            String insertStatementString = "insert into " + tableName + " " + cols + " values " + vals;
            Statement insertStatement = repCon.createStatement();
            try {
                insertStatement.execute(insertStatementString);
            } catch (SQLException e) {
                System.err.println("Failed SQL: " + insertStatementString);
                // The failing statement is printed and the exception passed on, so
                // makeNormalizedStatus stops and returns false.
                throw e;
            }
            insertStatement.close();
        }
        repCon.commit();
    }

    private void putField(String fid, String val) {
        actionFids.put(fid, val);
    }

    /**
     * Doubles each single quote and wraps the text, so O'Neil becomes 'O''Neil'.
     */
    private static String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Keeps the first length characters and closes the literal with a quote. Trailing quotes are
     * counted back to, but not including, the opening quote at index 0. An odd count means a half
     * escaped pair, whose last quote is dropped. For example, a cut text ending in x'' keeps both
     * quotes and ends as x''', while one ending in x' ends as x'.
     */
    private static String truncateLiteral(String literal, int length) {
        String t = literal.substring(0, length);
        int quotes = 0;
        for (int i = t.length() - 1; i > 0 && t.charAt(i) == '\''; i--) {
            quotes++;
        }
        if (quotes % 2 != 0) {
            t = t.substring(0, t.length() - 1);
        }
        return t + "'";
    }

    /**
     * Names that start with a digit get an F prefix, so fact ID 000123 becomes column F000123,
     * while ID, OWNER and RESOURCE stay as they are.
     */
    private String makeColumnName(String fid) {
        if (fid.matches("^[0-9].*")) {
            return ("F" + fid);
        }
        return fid;
    }

    /**
     * Maps fact types to column types; text and combo facts share VARCHAR(80), and any other type
     * yields the word UNSUPPORTED in the statement.
     */
    private String makeColumnType(int factType) {
        String typeName = "";
        switch (factType) {
            case Fact.FACTTYPE_NUMERIC: {
                typeName = "DOUBLE";
                break;
            }
            case Fact.FACTTYPE_DATETIME: {
                typeName = "TIMESTAMP";
                break;
            }
            case Fact.FACTTYPE_STRING:
            case Fact.FACTTYPE_COMBO: {
                typeName = "VARCHAR(" + MAX_VARCHAR_SIZE * 2 + ")";
                break;
            }
            default:
                typeName = "UNSUPPORTED";
        }
        return typeName;
    }

    /**
     * Reacts only to object IDs ending in the activation-time fact. An ID with exactly three
     * dot-separated parts passes its first two parts and the change time to ActivationTable
     * through the report connection.
     */
    public void handleChange(ChangeObject change) throws Exception {
        if (change.getObjID().endsWith("." + SpecialFacts.ACTIVATEDTIME)) {
            print("ID " + change.getObjID());
            String[] ids = change.getObjID().split("\\.");
            if (ids.length == 3) {
                ActivationTable.populateActivationTable(repCon, ids[0], ids[1], new Timestamp(change.getTime()));
            }
        }
    }

    /**
     * Prints the full stack trace only when the system property debug equals true, ignoring case,
     * and otherwise only the message.
     */
    private void print(Exception e) {
        if (System.getProperties().get("debug") != null && ((String) System.getProperties().get("debug")).equalsIgnoreCase("true")) {
            e.printStackTrace();
        } else {
            print(e.getMessage());
        }
    }

    private static void print(String s) {
        System.out.println(s);
    }

    /**
     * Each argument is taken as a year and processed for the four location prefixes.
     */
    public static void main(String[] args) {
        NormalizedStatusDB normalizedStatusDB = new NormalizedStatusDB();

        for (String y : args) {
            normalizedStatusDB.processAllLocations(y);
        }
    }

    public void processAllLocations(String year) {
        // Prefixes 001 to 004 are each joined with the year, and all write into the same two
        // tables.
        processYearLocation("SARASTATUS", "RESOURCESTATUS", "001" + year);
        processYearLocation("SARASTATUS", "RESOURCESTATUS", "002" + year);
        processYearLocation("SARASTATUS", "RESOURCESTATUS", "003" + year);
        processYearLocation("SARASTATUS", "RESOURCESTATUS", "004" + year);

    }

    /**
     * Splits one prefix into ten slices by the digit after six zeros. For example "0012015" with i
     * = 3 gives the pattern "00120150000003%". A fresh connection pair is used for each slice, and
     * a null table name skips that target.
     */
    public void processYearLocation(String incidentTableName, String resourceTableName, String pattern) {
        print("Processing " + pattern);

        for (int i = 0; i < 10; i++) {
            connectDBs();

            if (incidentTableName != null) {
                makeNormalizedStatus(incidentTableName, pattern + "000000" + i + "%", TARGET_INCIDENTS);
            }
            if (resourceTableName != null) {
                makeNormalizedStatus(resourceTableName, pattern + "000000" + i + "%", TARGET_RESOURCES);
            }

            disconnectDBs();
        }
    }

    /**
     * Returns true only when the report connection is open and the purge returns without an
     * exception.
     */
    public boolean purgeOperationActivations(String opID) {
        boolean retval = false;
        try {
            if (repCon != null) {
                ActivationTable.purgeOperation(repCon, opID);
                retval = true;
            }
        } catch (Exception e) {
            // Lukk øynene. "Vi vet ingenting".
        }
        return retval;
    }

}
