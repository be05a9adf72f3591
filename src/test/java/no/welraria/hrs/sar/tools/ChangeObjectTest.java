/*
 * Checks that a ChangeObject written as XML can be read back with its id, field, given time,
 * comment and values, and that the time passed to the constructor fills in a missing given_time.
 * It also checks that old and new values are read from string_data elements.
 */
package no.welraria.hrs.sar.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import no.welraria.geo.Position;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ChangeObjectTest {

	@Test
	void writtenElementReadsBack() throws Exception {
		Document lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		ChangeObject lOut = new ChangeObject();
		lOut.setObjID("00120240000005.0000003");
		lOut.setFieldName("add_relation");
		lOut.setFactType(-1);
		// A Position as the old value and a string array as the new one. The new value is written
		// as the last child, in string_array_data.
		lOut.setFromObj(new Position(60.5, 5.25));
		lOut.setToObj(new String[] { "objects", "x" });
		Element lEl = lOut.getAsXmlElement(lDoc);
		assertEquals("string_array_data", ((Element) lEl.getLastChild()).getTagName());
		// The second argument is the change's time, which getTime returns.
		ChangeObject lIn = new ChangeObject(lEl, 42L);
		assertEquals("00120240000005.0000003", lIn.getObjID());
		assertEquals("add_relation", lIn.getFieldName());
		assertEquals(lOut.getGivenTime(), lIn.getGivenTime());
		assertEquals(42L, lIn.getTime());
		assertArrayEquals(new String[] { "objects", "x" }, (String[]) lIn.getToObject());

		lOut.setFromObj(2.5);
		lOut.setToObj(123L);
		lEl = lOut.getAsXmlElement(lDoc);
		// Without given_time, the given time falls back to the time passed in, here 42.
		lEl.removeAttribute("given_time");
		lEl.setAttribute("comment", "fordi");
		lIn = new ChangeObject(lEl, 42L);
		assertEquals(42L, lIn.getGivenTime());
		assertEquals("fordi", lIn.getComment());
		assertEquals(123L, lIn.getNewDateLong());
		// The number 2.5 as the old value is written first, as numeric_data.
		assertEquals("numeric_data", ((Element) lEl.getFirstChild()).getTagName());
	}

	@Test
	void readsStringValues() throws Exception {
		Document lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element lEl = lDoc.createElement("update_object");
		lEl.setAttribute("id", "a.b");
		lEl.setAttribute("field", "value");
		lEl.setAttribute("given_time", "7");
		Element lOld = lDoc.createElement("string_data");
		Element lNew = lDoc.createElement("string_data");
		lNew.setAttribute("string_val", "ny");
		lEl.appendChild(lOld);
		lEl.appendChild(lNew);
		ChangeObject lIn = new ChangeObject(lEl, 42L);
		// A string_data with no string_val reads as null, and given_time "7" is read as 7.
		assertEquals(null, lIn.getOldString());
		assertEquals("ny", lIn.getNewString());
		assertEquals(7L, lIn.getGivenTime());
	}
}
