/*
 * Checks that dot-separated attribute names get a code per level and that filters with * wildcards
 * accept the matching names. This is checked three ways: through the text main prints, through
 * filter masks that widen when a level needs more bits, and with names added after the mapping was
 * made.
 */
package no.welraria.giscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AttributeCodeMappingTest {

	/** The names main prints as accepted under the filter aFilter. */
	private static List<String> accepted(String anOutput, String aFilter) {
		List<String> lNames = new ArrayList<String>();
		// The output is split into blocks at each "Tested filter " heading; a block belongs to
		// aFilter only when a line break follows the filter directly, so a longer filter beginning
		// with the same text is not taken.
		String[] lBlocks = anOutput.split("Tested filter ");
		for (String lBlock : lBlocks) {
			if (lBlock.startsWith(aFilter + System.lineSeparator())) {
				// \R matches any line break, so blocks split the same way on \n or \r\n.
				for (String lLine : lBlock.split("\\R")) {
					if (lLine.startsWith(" Accepted ")) {
						lNames.add(lLine.substring(" Accepted ".length()));
					}
				}
			}
		}
		return lNames;
	}

	@Test
	void mainPrintsTheNamesEachFilterAccepts() {
		PrintStream lOld = System.out;
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lBytes, true));
		try {
			AttributeCodeMapping.main(new String[0]);
		} finally {
			System.setOut(lOld);
		}
		String lOut = lBytes.toString();
		assertEquals(List.of("vei.riks.tunnel", "vei.riks.bro", "vei.riks.vanlig"), accepted(lOut, "vei.riks.*"));
		assertEquals(List.of("vei.fylke.tunnel", "vei.fylke.bro", "vei.fylke.vanlig", "grense.fylke"),
				accepted(lOut, "*.fylke"));
		assertEquals(List.of("vei.kommune.tunnel", "vei.fylke.tunnel", "vei.riks.tunnel"), accepted(lOut, "vei.*.tunnel"));
	}

	@Test
	void filtersAreRemadeWhenALevelOutgrowsItsBits() {
		AttributeCodeMapping lMap = new AttributeCodeMapping(new String[] { "a.x", "b.y" });
		CodeFilter lFilter = lMap.makeCodeFilter("*.x");
		// The filter only tests the second level, whose 3 bits sit above the first level's 3 bits,
		// so its mask is 7 << 3 = 56; once the first level has grown to 4 bits, the same filter's
		// mask is 7 << 4 = 112.
		assertEquals(7 << 3, lFilter.getMask());
		// Seven names fill the first level's 3 bits (codes 1 to 7); the eighth makes it 4 bits wide.
		for (String lName : new String[] { "c", "d", "e", "f", "g", "h", "i" }) {
			lMap.makeObjectAttribute(lName + ".y");
		}
		assertEquals(7 << 4, lFilter.getMask());
		assertTrue(lFilter.accept(lMap.makeObjectAttribute("a.x")));
		// i.y has y at the second level, not x, so the remade filter still rejects it.
		assertTrue(!lFilter.accept(lMap.makeObjectAttribute("i.y")));
	}

	@Test
	void namesAddedAfterTheMappingGetCodesOfTheirOwn() {
		AttributeCodeMapping lMap = new AttributeCodeMapping(new String[] { "a.x", "b" });
		CodeFilter lX = lMap.makeCodeFilter("*.x");
		for (String lName : new String[] { "c", "d", "e", "f", "g" }) lMap.makeObjectAttribute(lName);
		// a, b and c to g take the seven first-level codes 1 to 7, so h is the name that no longer
		// fits.
		assertFalse(lX.accept(lMap.makeObjectAttribute("h"))); // the eighth name on a 3-bit level
		ObjectAttribute lZ = lMap.makeObjectAttribute("a.x.z"); // a new level
		assertTrue(lMap.makeCodeFilter("*.*.z").accept(lZ));
		assertFalse(lMap.makeCodeFilter("a.ukjent").accept(lMap.makeObjectAttribute("a.x"))); // unknown name
		lMap.makeObjectAttribute("a.x.z.d.e.f"); // six levels: kept out of the level tables
		// After makeMapping, the filter made before it is still expected to accept a.x.
		lMap.makeMapping();
		assertTrue(lX.accept(lMap.makeObjectAttribute("a.x")));
	}
}
