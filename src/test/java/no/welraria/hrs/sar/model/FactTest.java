/*
 * Follows one StringFact through its life. It is read from a fact XML element, given a new value
 * that only takes effect when the sent update comes back, and refused an older update that still
 * leaves a change message. It is then deleted. A second fact checks what createOut sends. The
 * RecordingController keeps every sent document, so the test can read them back and apply them
 * again.
 */
package no.welraria.hrs.sar.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class FactTest {

	private static final String OP = "00120240000005";

	@Test
	void stringFactLifeCycle() throws Exception {
		// The element carries only the short fact id. Its version 4 must be read into the fact.
		String lXml = "<fact id=\"0000003\" label=\"Navn\" pos1=\"1\" pos2=\"2\" comp=\"y\" edit=\"y\" relTo=\"\" version=\"4\">"
				+ "<string_data string_val=\"Ola\"/></fact>";
		Element lEl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(lXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		RecordingController lCtl = new RecordingController();
		Operation lOp = lCtl.newOperation(OP, 0L);
		// The full id is the operation id, a dot and the element's id, so this fact gets OP +
		// ".0000003".
		StringFact lFact = new StringFact(OP, OP, lEl);
		lOp.addObject(lFact);
		assertEquals(OP + ".0000003", lFact.getID());
		assertEquals("Ola", lFact.getValue());
		assertEquals(4, lFact.getVersion());
		// prepareForClose gives the label at this point, and it gives null once the fact has taken
		// a changed value.
		assertEquals("Navn", lFact.prepareForClose());

		// The sent change is applied when it comes back, with a change message
		lFact.setValueEqual(new StringFact("bus", "x", 0, 0, "", false, "", true, "x", 0, "Kari"));
		assertEquals("Ola", lFact.getValue());
		Element lUpdate = lCtl.sent.get(0).first("update_object");
		lFact.change(lCtl.sent.get(0).change());
		assertEquals("Kari", lFact.getValue());
		assertNull(lFact.prepareForClose());
		List<Message> lMessages = lOp.getMessages().getMessageList();
		// Applying the update adds an internal message that names the label and both values.
		assertEquals("Navn endret fra Ola til Kari", lMessages.get(0).getText());
		assertEquals(Message.TYPE_INTERNAL, lMessages.get(0).getType());
		// An older change is not applied, but still gets its message
		lUpdate.setAttribute("given_time", "1");
		// The update's given_time is now 1 and its new value "Per", so the change is older than
		// the value already held.
		lUpdate.getLastChild().getAttributes().getNamedItem("string_val").setNodeValue("Per");
		lFact.change(lCtl.sent.get(0).change());
		assertEquals("Kari", lFact.getValue());
		assertEquals(2, lMessages.size());

		// createOut sends an add (code 65546) to the operation, and the fact element carries type
		// 2 and the string value.
		StringFact lNew = new StringFact(OP, "0000042", 3, 4, "Ny", false, "", true, "0000042", 0, "v");
		lOp.addObject(lNew);
		lNew.createOut();
		RecordingController.Sent lAdd = lCtl.sent.get(1);
		assertEquals(65546, lAdd.code());
		assertEquals(OP, lAdd.first("add_to_op").getAttribute("id"));
		assertEquals("2", lAdd.first("fact").getAttribute("type"));
		assertEquals("v", lAdd.first("string_data").getAttribute("string_val"));

		lFact.delete("feil");
		RecordingController.Sent lDelete = lCtl.sent.get(2);
		// delete sends a delete_object (code 65548) from location 1, with the given comment.
		assertEquals(65548, lDelete.code());
		assertEquals(1, lDelete.location());
		assertEquals(OP + ".0000003", lDelete.first("delete_object").getAttribute("id"));
		assertEquals("feil", lDelete.first("delete_object").getAttribute("comment"));

		// deleted returns the text for the deletion and takes the fact out of the operation.
		assertEquals("Navn slettet: feil", lFact.deleted("feil"));
		assertNull(lOp.getObject(OP + ".0000003"));
	}
}
