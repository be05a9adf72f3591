/*
 * Checks the change events that the shared SarAccessService gives to a registered listener. Adding
 * an operation to the session, setting values on six kinds of object, publishing a text and
 * removing the operation each produce an event of their own kind. Every value event must name the
 * operation that owns its object. The listener and session are removed in finally, because the
 * service instance is shared.
 */
package no.welraria.hrs.sar.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.tordetor.saraccess.api.SarAccessService;
import org.tordetor.saraccess.api.SarSession;
import org.tordetor.saraccess.api.SaraChangeEvent;
import org.tordetor.saraccess.api.SaraChangeListener;
import org.tordetor.saraccess.except.SaraException;

class EventsTest {

	@Test
	void eventsNameTheOperationOfTheirObject() {
		List<SaraChangeEvent> lEvents = new ArrayList<SaraChangeEvent>();
		List<SaraException> lErrors = new ArrayList<SaraException>();
		// Collects events and exceptions in order, so the tests can look them up by index.
		SaraChangeListener lListener = new SaraChangeListener() {
			public void saraChanged(SaraChangeEvent aEvent) {
				lEvents.add(aEvent);
			}

			public void saraException(SaraException aError) {
				lErrors.add(aError);
			}
		};
		// getInstance gives the shared service, and any listener left on it would also see events
		// from other tests.
		SarAccessService lService = SarAccessService.getInstance();
		RecordingController lCtl = new RecordingController();
		Operation lOp = lCtl.newOperation("00120240000005", 0L);
		lService.addChangeListener(lListener);
		try {
			SarSession lSession = new SarSession();
			lService.setSession(lSession);
			lSession.addOperation(lOp);
			// The first event, from adding the operation to the session, has kind 1.
			assertEquals(1, lEvents.get(0).getKind());

			StringFact lFact = new StringFact("bus", "00120240000005.0000003", 0, 0, "Navn", false, "", true, "0000003", 0, "");
			lOp.addObject(lFact);
			Resource lRes = new Resource("0000002", lOp);
			// This fact belongs to resource 0000002 inside the operation. Its event must still
			// name the operation.
			StringFact lResFact = new StringFact("bus", "00120240000005.0000002.0000004", 0, 0, "Kallesignal", false, "", true, "0000004", 0, "");
			lRes.addObject(lResFact);
			SarObjectImpl lObj = new SarObjectImpl("00120240000005.o1", "area", "Område");
			lObj.setOperation(lOp);
			Message lMsg = new Message("bus", "m1", Message.TYPE_HRS);
			// The message is tied to the operation only through its parent id.
			lMsg.setParentID(lOp.getID());

			// The six setValue calls cover a fact, a resource fact, a resource, a plain object, a
			// message and the operation itself.
			lService.setValue("Ola", lFact);
			lService.setValue("x", lResFact);
			lService.setValue("x", lRes);
			lService.setValue("x", lObj);
			lService.setValue("x", lMsg);
			lService.setValue("x", lOp);
			// subList(1, 7) covers events 1 to 6, one for each setValue call. Each of them has
			// kind 0.
			for (SaraChangeEvent lEvent : lEvents.subList(1, 7)) {
				assertEquals(0, lEvent.getKind());
				assertSame(lOp, lEvent.getSarOp());
			}
			assertEquals("Ola", lEvents.get(1).getValue());
			assertSame(lFact, lEvents.get(1).getBaseObject());

			// A published text gives event 7 with kind 3, and it is tied to no operation.
			lService.publishMessage("Hei");
			assertEquals(3, lEvents.get(7).getKind());
			assertEquals("Hei", lEvents.get(7).getValue());
			assertNull(lEvents.get(7).getSarOp());
			SaraException lError = new SaraException("feil");
			// A reported exception goes to saraException and is not added to the event list.
			lService.exception(lError);
			assertEquals(List.of(lError), lErrors);

			lSession.removeOperation(lOp);
			// Removing the operation gives event 8 with kind 2.
			assertEquals(2, lEvents.get(8).getKind());
			assertSame(lOp, lEvents.get(8).getSarOp());
		} finally {
			lService.removeChangeListener(lListener);
			lService.setSession(null);
		}
	}
}
