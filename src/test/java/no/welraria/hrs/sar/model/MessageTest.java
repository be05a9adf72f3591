package no.welraria.hrs.sar.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class MessageTest {

	private static final String OP = "00120240000005", OTHER = "00120240000009";

	@TempDir
	File dir;

	/**
	 * Each test gets fresh property and controller objects, and tearDown puts the properties back.
	 */
	private final TestProps props = new TestProps();
	private final RecordingController ctl = new RecordingController();
	private Operation op;

	@BeforeEach
	void setUp() {
		props.set("sara.www.dir", dir.getPath());
		props.set("sara.report.dir", "rapporter");
		props.set("sara.www.server", "localhost");
		props.set("sara.www.home", "sara");
		// The operation is registered with the controller, so messages can look it up by id.
		op = ctl.newOperation(OP, 0L);
	}

	@AfterEach
	void tearDown() {
		props.restore();
	}

	private File attachment(String aName, String aText) throws Exception {
		File lFile = new File(dir, "inn/" + aName);
		lFile.getParentFile().mkdirs();
		Files.writeString(lFile.toPath(), aText);
		return lFile;
	}

	@Test
	void assigningAPendingMessageSendsItAndCopiesTheTrack() throws Exception {
		// Two GPRMC sentences with status A and V. The GPX file may contain only the A fix.
		// 6030.000 N is 60 degrees and 30 minutes, which is 60.5. 00515.000 E is 5 degrees and 15
		// minutes, which is 5.25. Time 101500 on date 070524 gives 2024-05-07T10:15:00Z.
		attachment("spor.nmea", "$GPRMC,101500,A,6030.000,N,00515.000,E,5.0,90.0,070524,,*00\n"
				+ "$GPRMC,101600,V,6030.100,N,00515.100,E,5.0,90.0,070524,,*00\n");
		Message lMsg = new Message("bus", "m1", Message.TYPE_HRS);
		lMsg.setController(ctl);
		lMsg.setMessage("Båt savnet");
		lMsg.setMultMUrl("http://localhost/sara/inn/spor.nmea");
		// The message starts out in the controller's pending list, and assigning the operation
		// must send it and take it out of that list.
		ctl.pending.addMessage(lMsg);
		lMsg.setOperation(OP);

		RecordingController.Sent lSent = ctl.sent.get(0);
		assertEquals(65546, lSent.code());
		assertEquals(OP, lSent.first("add_to_op").getAttribute("id"));
		assertEquals("Båt savnet", lSent.first("message_body").getTextContent());
		assertTrue(ctl.pending.getMessageList().isEmpty());
		File lReportDir = new File(OperationTool.getReportDir(op));
		assertTrue(new File(lReportDir, "spor.nmea").isFile());
		String lGpx = Files.readString(new File(lReportDir, "spor.gpx").toPath());
		assertTrue(lGpx.contains("<trkpt lat=\"60.5\" lon=\"5.25\"><time>2024-05-07T10:15:00Z</time>"), lGpx);
		// Splitting on "<trkpt" gives one more piece than there are points, so one point gives a
		// length of 2.
		assertEquals(1, lGpx.split("<trkpt").length - 1);
		// Once the file is copied, the message's URL points at the copy in the report folder.
		assertEquals(OperationTool.getReportUrl(op) + "spor.nmea", lMsg.getMultMUrl());
	}

	@Test
	void attachmentStaysWhenNoReportFolderCanBeMade() throws Exception {
		attachment("spor.nmea", "");
		// The report folder path now names an existing file, so no report folder can be made. The
		// attachment and its URL stay as they were.
		props.set("sara.report.dir", "inn/spor.nmea");
		Message lMsg = new Message("bus", "m5", Message.TYPE_HRS);
		lMsg.setController(ctl);
		lMsg.setMultMUrl("http://localhost/sara/inn/spor.nmea");
		lMsg.setOperation(OP);
		assertEquals("http://localhost/sara/inn/spor.nmea", lMsg.getMultMUrl());
	}

	@Test
	void zipAttachmentIsUploadedToTheDriftSimulator() throws Exception {
		List<String> lRequests = new ArrayList<String>();
		// Port 0 lets the system pick a free port. The handler records the method, path and body,
		// and answers 201 with no body.
		HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lServer.createContext("/sim", aExchange -> {
			lRequests.add(aExchange.getRequestMethod() + " " + aExchange.getRequestURI() + " "
					+ new String(aExchange.getRequestBody().readAllBytes()));
			aExchange.sendResponseHeaders(201, -1);
			aExchange.close();
		});
		lServer.start();
		try {
			props.set("sara.driftsim.url", "http://127.0.0.1:" + lServer.getAddress().getPort() + "/sim");
			attachment("drift.zip", "ZIP");
			Message lMsg = new Message("bus", "m2", Message.TYPE_HRS);
			lMsg.setController(ctl);
			lMsg.setMultMUrl("http://localhost/sara/inn/drift.zip");
			lMsg.setOperation(OP);
		} finally {
			lServer.stop(0);
		}
		// The file goes up with PUT under a folder with the same name as this operation's report
		// folder, and its body is the file's text.
		assertEquals(List.of("PUT /sim/1-2024-5/drift.zip ZIP"), lRequests);
	}

	@Test
	void movingAFinishedMessage() {
		Date lTime = new Date(1715076900000L);
		// A finished message that already belongs to OTHER's collection.
		Message lMsg = new Message("bus", OTHER + ".m3", "m3", "fra", "til", lTime, lTime, lTime, "Tekst", "", "", OTHER, 0, "");
		Messages lOld = new Messages(OTHER, 0);
		lOld.addMessage(lMsg);
		lMsg.setController(ctl);
		lMsg.setOperation(OP);
		// Moving it sends an add, then an update to the new operation and an update to the old
		// one, and it asks for a delete from OTHER's container.
		assertEquals(List.of(65546, 65547, 65547), ctl.sent.stream().map(s -> s.code()).toList());
		assertEquals(OP, ctl.sent.get(1).id());
		assertEquals(OTHER, ctl.sent.get(2).id());
		assertEquals(List.of(OTHER + ".m3 " + OTHER), ctl.deleted);

		// The receiving copy is finished with a note, the old one leaves its container
		Message lCopy = new Message("bus", OP + ".m3", "m3", "fra", "til", lTime, lTime, lTime, "Tekst", "", "", OP, 0, "");
		lCopy.change(ctl.sent.get(1).change());
		assertTrue(lCopy.getText().startsWith("Tekst\nMelding flyttet fra 1-2024-9 "), lCopy.getText());
		lMsg.change(ctl.sent.get(2).change());
		assertTrue(lOld.getMessageList().isEmpty());

		lCopy.setController(ctl);
		Calendar lNew = Calendar.getInstance();
		lNew.setTimeInMillis(1715080000000L);
		// updateTime only sends an update. The given time and the note change only when the update
		// is applied.
		lCopy.updateTime(lNew);
		RecordingController.Sent lUpdate = ctl.sent.get(3);
		assertEquals(65547, lUpdate.code());
		assertEquals(OP, lUpdate.id());
		lCopy.change(lUpdate.change());
		assertEquals(lNew.getTime(), lCopy.getGivenAsDate());
		assertTrue(lCopy.getText().contains("\nOppgitt tid endret fra "));
		// A finished message put in its own collection again is only re-sent
		lCopy.setMessageCollection(OP);
		// The four earlier sends and one more give five.
		assertEquals(5, ctl.sent.size());
	}

	@Test
	void views() {
		Message lMsg = new Message("bus", "m4", Message.TYPE_HRS);
		lMsg.setFrom("vhf");
		// The newlines in the text become <br> in the HTML, and < and > are escaped.
		lMsg.setMessage("Medium=VHF\nMann <over> bord\nNå");
		lMsg.addAction("A");
		lMsg.addAction("B");
		lMsg.setMultMUrl("http://localhost/sara/r.html");
		String lHtml = lMsg.getAsHtmlDoc();
		assertTrue(lHtml.contains("Fra :VHF"));
		assertTrue(lHtml.contains("Medium=VHF<br>Mann &lt;over&gt; bord<br>Nå<br>"));
		assertTrue(lHtml.contains("<a href=\"http://localhost/sara/r.html\">http://localhost/sara/r.html</a>\n</BODY>"));
		// Each action is listed as ":" followed by its text on its own line.
		assertEquals(List.of(":\nA\n", ":\nB\n"), lMsg.getActionList());
		assertEquals(lMsg.getActionText(),
				lMsg.getAsXmlElement(Message.createDocument()).getElementsByTagName("action_text").item(0).getTextContent());
		assertEquals("VHF", lMsg.getMedium());
		assertEquals("", lMsg.getDisplayNumString());
		lMsg.setDisplayNum(7);
		// The display number is padded to four characters, so 7 becomes "   7", while 1234 fills
		// the width and an unset number gives "".
		assertEquals("   7", lMsg.getDisplayNumString());
		lMsg.setDisplayNum(1234);
		assertEquals("1234", lMsg.getDisplayNumString());
	}
}
