/*
 * Checks that relation changes are only sent at first and take effect when
 * RecordingController.handBack applies them. This covers plain lists of relations, named relations
 * and the removal of every relation to an object. The second test shows that changes naming an
 * unknown object change nothing, and that a replaced named target is no longer tied to its old
 * holder.
 */
package no.welraria.hrs.sar.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RelationsTest {

	@Test
	void relationsChangeWhenTheSentChangeComesBack() {
		RecordingController lCtl = new RecordingController();
		Operation lOp = lCtl.newOperation("00120240000005", 0L);
		SarObjectImpl lArea = new SarObjectImpl("00120240000005.o1", "area", "Område 1");
		SarObjectImpl lBoat = new SarObjectImpl("00120240000005.o2", "vessel", "Båt");
		StringFact lFact = new StringFact("bus", "00120240000005.0000031", 0, 0, "Leder", false, "", true, "0000031", 0, "");
		lArea.setOperation(lOp);
		lBoat.setOperation(lOp);
		lOp.addObject(lArea);
		lOp.addObject(lBoat);
		lOp.addObject(lFact);

		// The change goes to "ALL" from location 1 as an update, and the relation list stays empty
		// until the change is handed back.
		lOp.addRelation("objects", lArea);
		RecordingController.Sent lSent = lCtl.sent.get(0);
		assertEquals(65547, lSent.code());
		assertEquals("00120240000005", lSent.id());
		assertEquals("ALL", lSent.dest());
		assertEquals(1, lSent.location());
		assertNull(lOp.getRelations().get("objects"));
		lCtl.handBack();
		assertEquals(List.of(lArea), lOp.getRelations().get("objects"));

		lArea.addBaseObject(lBoat);
		// A named relation is likewise unset until handBack.
		lFact.addNamedRelation("leder", lBoat);
		assertNull(lFact.getNamedRelation("leder"));
		lCtl.handBack();
		assertEquals(List.of(lBoat), lArea.getObjects());
		assertSame(lBoat, lFact.getNamedRelation("leder"));

		// Every holder sends the removal of its relation to the boat
		lBoat.removeAllRelationsTo();
		// One send from addRelation and two from the area and fact relations make three. The
		// removal adds one send for the area and one for the fact, which gives five.
		assertEquals(5, lCtl.sent.size());
		assertSame(lBoat, lFact.getNamedRelation("leder"));
		lCtl.handBack();
		assertTrue(lArea.getObjects().isEmpty());
		assertNull(lFact.getNamedRelation("leder"));

		lOp.removeRelation("objects", lArea);
		lCtl.handBack();
		// After removal the list is empty, not null.
		assertTrue(lOp.getRelations().get("objects").isEmpty());
	}

	@Test
	void unknownAndReplacedTargets() {
		RecordingController lCtl = new RecordingController();
		Operation lOp = lCtl.newOperation("00120240000005", 0L);
		SarObjectImpl lArea = new SarObjectImpl("00120240000005.o1", "area", "Område 1");
		SarObjectImpl lBoat = new SarObjectImpl("00120240000005.o2", "vessel", "Båt");
		lOp.addObject(lArea);
		lOp.addObject(lBoat);
		lOp.addNamedRelation("leder", lBoat);
		lCtl.handBack();
		// Changes naming a target the operation does not know change nothing
		SarObjectImpl lUnknown = new SarObjectImpl("00120240000005.o3", "vessel", "Ukjent");
		// The unknown object was never added to the operation, so applying these changes leaves
		// the earlier state as it was.
		lOp.addRelation("objects", lUnknown);
		lOp.addNamedRelation("leder", lUnknown);
		lCtl.handBack();
		assertTrue(lOp.getRelations().get("objects").isEmpty());
		assertSame(lBoat, lOp.getNamedRelation("leder"));
		// The replaced target no longer removes the name from its old holder
		lOp.addNamedRelation("leder", lArea);
		lCtl.handBack();
		// Removing the boat's relations after the name was moved to the area leaves "leder" on the
		// area.
		lBoat.removeAllRelationsTo();
		lCtl.handBack();
		assertSame(lArea, lOp.getNamedRelation("leder"));
	}
}
