/*
 * Checks that closing the report editor sends the editor's HTML as a ServerCommand to "FACTORY"
 * with code 65590. The location comes from the operation id, or from the controller when the id is
 * not an operation id.
 */
package no.welraria.hrs.sar.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hexidec.ekit.EkitCore;

import no.welraria.hrs.sar.comm.ServerCommand;

import org.junit.jupiter.api.Test;

class ReportEditListenerTest {

	@Test
	void closingTheEditorSendsTheReport() {
		RecordingController lCtl = new RecordingController();
		EkitCore lEkit = new EkitCore("<html><body>Rapport</body></html>");
		// windowClosing is called directly with null and no window. Each call sends one report.
		new ReportEditListener("2024/r.html", "00320240000005", lCtl, lEkit).windowClosing(null);
		new ReportEditListener("r.html", "Delta", lCtl, lEkit).windowClosing(null);

		RecordingController.Sent lSent = lCtl.sent.get(0);
		assertEquals(65590, lSent.code());
		assertEquals("00320240000005", lSent.id());
		assertEquals("FACTORY", lSent.dest());
		// An id starting with "003" gives location 3.
		assertEquals(3, lSent.location());
		ServerCommand lCommand = (ServerCommand) lSent.content();
		assertEquals("2024/r.html", lCommand.getFileName());
		assertTrue(lCommand.getContent().contains("Rapport"));
		// For "Delta" the location falls back to the controller's 7.
		assertEquals(7, lCtl.sent.get(1).location());
	}
}
