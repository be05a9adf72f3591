/*
 * Checks that Props reads keys from the file named by the sara.props system property, that a
 * system property overrides the file's value for the same key, and that expandMacros fills in
 * ${key} references from these sources.
 */
package no.welraria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropsTest {

	@Test
	void fileIsReadAndSystemPropertiesWin(@TempDir File aDir) throws Exception {
		File lFile = new File(aDir, "test.properties");
		Files.writeString(lFile.toPath(), "propstest.a=fromfile\npropstest.b=fromfile\n");
		// The previous sara.props value is kept so that the finally block can put it back for
		// other tests.
		String lOld = System.getProperty("sara.props");
		System.setProperty("sara.props", lFile.getPath());
		System.setProperty("propstest.b", "fromsystem");
		try {
			assertEquals("fromfile", Props.getProperty("propstest.a"));
			assertEquals("fromsystem", Props.getProperty("propstest.b"));
			// A key found in neither the file nor the system properties gives null, or the
			// supplied default.
			assertNull(Props.getProperty("propstest.c"));
			assertEquals("def", Props.getProperty("propstest.c", "def"));
			// Known keys are replaced, giving a from the file and b from the system, while
			// ${propstest.c} has no value and is left as written.
			assertEquals("x/fromfile/${propstest.c}/fromsystem",
					Props.expandMacros("x/${propstest.a}/${propstest.c}/${propstest.b}"));
		} finally {
			// The override is cleared so it cannot leak into later tests.
			System.clearProperty("propstest.b");
			if (lOld == null) {
				System.clearProperty("sara.props");
			} else {
				System.setProperty("sara.props", lOld);
			}
		}
	}
}
