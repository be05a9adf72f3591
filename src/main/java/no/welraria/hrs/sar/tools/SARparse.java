package no.welraria.hrs.sar.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import no.welraria.hrs.sar.database.NormalizedStatusDB;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies one logged document to the SARA database: the facts of an add, the value changes of an
 * update and the facts removed by a delete. Each document is committed on its own.
 */
public class SARparse {

	private Connection con;
	private NormalizedStatusDB statusDB;

	public SARparse(Connection aCon, NormalizedStatusDB aStatusDB) {
		con = aCon;
		statusDB = aStatusDB;
	}

	public void myParse(Document aDoc) throws Exception {
		Element lRoot = aDoc.getDocumentElement();
		String lKind = lRoot.getTagName();
		if (lKind.equals("add")) {
			NodeList lOps = lRoot.getElementsByTagName("add_to_op");
			for (int i = 0; i < lOps.getLength(); i++) {
				Element lOp = (Element) lOps.item(i);
				for (Node lNode = lOp.getFirstChild(); lNode != null; lNode = lNode.getNextSibling()) {
					if (lNode instanceof Element && ((Element) lNode).getTagName().equals("fact")) {
						addFact(lOp.getAttribute("id"), (Element) lNode);
					}
				}
			}
		} else if (lKind.equals("update")) {
			long lTime = Long.parseLong(lRoot.getAttribute("datetime_data"));
			NodeList lObjs = lRoot.getElementsByTagName("update_object");
			for (int i = 0; i < lObjs.getLength(); i++) {
				updateFact((Element) lObjs.item(i), lTime);
			}
		} else if (lKind.equals("delete")) {
			NodeList lObjs = lRoot.getElementsByTagName("delete_object");
			for (int i = 0; i < lObjs.getLength(); i++) {
				String[] lIds = splitId(((Element) lObjs.item(i)).getAttribute("id"));
				if (lIds != null) {
					PreparedStatement lStmt = con.prepareStatement("delete from FACT where ID = ? and FACTID = ?");
					lStmt.setString(1, lIds[0]);
					lStmt.setString(2, lIds[1]);
					lStmt.executeUpdate();
					lStmt.close();
				}
			}
		}
		con.commit();
	}

	/** A fact of an operation, and its FACTSET row when the fact id is new. */
	private void addFact(String anOpId, Element aFact) throws SQLException {
		String lFactId = aFact.getAttribute("id");
		PreparedStatement lFind = con.prepareStatement("select FACTID from FACTSET where FACTID = ?");
		lFind.setString(1, lFactId);
		ResultSet lRs = lFind.executeQuery();
		boolean lKnown = lRs.next();
		lRs.close();
		lFind.close();
		if (!lKnown) {
			PreparedStatement lIns = con.prepareStatement("insert into FACTSET (FACTID, FACTTYPE, LABEL) values (?, ?, ?)");
			lIns.setString(1, lFactId);
			lIns.setInt(2, Integer.parseInt(aFact.getAttribute("type")));
			lIns.setString(3, aFact.getAttribute("label"));
			lIns.executeUpdate();
			lIns.close();
		}
		storeValue(anOpId, lFactId, null, valueElement(aFact, false));
	}

	/**
	 * A value change of "<op>.<fact>" or "<op>.<resource>.<fact>"; relation changes (fact type
	 * -1) are not stored.
	 */
	private void updateFact(Element anUpdate, long aTime) throws Exception {
		String[] lIds = splitId(anUpdate.getAttribute("id"));
		if (lIds == null || anUpdate.getAttribute("factType").equals("-1")) {
			return;
		}
		storeValue(lIds[0], lIds[1], lIds[2], valueElement(anUpdate, true));
		statusDB.handleChange(new ChangeObject(anUpdate, aTime));
	}

	/**
	 * Splits an object id into the FACT row's ID, its FACTID and its OWNER (the operation of a
	 * resource fact, else null); null for other ids.
	 */
	private static String[] splitId(String anId) {
		String[] lParts = anId.split("\\.");
		if (lParts.length == 2) {
			return new String[] { lParts[0], lParts[1], null };
		} else if (lParts.length == 3) {
			return new String[] { lParts[0] + "." + lParts[1], lParts[2], lParts[0] };
		}
		return null;
	}

	/** The first value child, or the last one (the new value of a change) when aLast. */
	private static Element valueElement(Element anElem, boolean aLast) {
		Element lValue = null;
		for (Node lNode = anElem.getFirstChild(); lNode != null; lNode = lNode.getNextSibling()) {
			if (lNode instanceof Element) {
				lValue = (Element) lNode;
				if (!aLast) {
					break;
				}
			}
		}
		return lValue;
	}

	/** Sets the fact's value columns from the value element, inserting the row when missing. */
	private void storeValue(String anId, String aFactId, String anOwner, Element aValue) throws SQLException {
		String lStr = null;
		Timestamp lDate = null;
		Double lFloat = null;
		Double lFloat2 = null;
		String lTag = (aValue != null) ? aValue.getTagName() : "";
		if (lTag.equals("string_data")) {
			lStr = aValue.getAttribute("string_val");
		} else if (lTag.equals("datetime_data")) {
			lDate = new Timestamp(Long.parseLong(aValue.getAttribute("date_val")));
		} else if (lTag.equals("numeric_data")) {
			lFloat = Double.valueOf(aValue.getAttribute("num_val"));
		} else if (lTag.equals("location_data")) {
			lFloat = Double.valueOf(aValue.getAttribute("lat"));
			lFloat2 = Double.valueOf(aValue.getAttribute("long"));
		}
		PreparedStatement lStmt = con.prepareStatement(
				"update FACT set STRVAL = ?, DATETIMEVAL = ?, FLOATVAL = ?, FLOATVAL2 = ? where ID = ? and FACTID = ?");
		int lRows = setValues(lStmt, lStr, lDate, lFloat, lFloat2, anId, aFactId).executeUpdate();
		lStmt.close();
		if (lRows == 0) {
			lStmt = con.prepareStatement("insert into FACT (STRVAL, DATETIMEVAL, FLOATVAL, FLOATVAL2, ID, FACTID, OWNER, PRACTICE)"
					+ " values (?, ?, ?, ?, ?, ?, ?, 0)");
			setValues(lStmt, lStr, lDate, lFloat, lFloat2, anId, aFactId).setString(7, anOwner);
			lStmt.executeUpdate();
			lStmt.close();
		}
	}

	private static PreparedStatement setValues(PreparedStatement aStmt, String aStr, Timestamp aDate, Double aFloat,
			Double aFloat2, String anId, String aFactId) throws SQLException {
		aStmt.setString(1, aStr);
		aStmt.setTimestamp(2, aDate);
		aStmt.setObject(3, aFloat, Types.DOUBLE);
		aStmt.setObject(4, aFloat2, Types.DOUBLE);
		aStmt.setString(5, anId);
		aStmt.setString(6, aFactId);
		return aStmt;
	}
}
