package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.LanguageEntry;

import java.util.Hashtable;

import org.junit.Test;

/** The RMS slots MIDlet writes with ValueCodec: 0 string table, 1 terms, 2/3 preferences, 5 registration id. */
public class ValueCodecTest {

	@Test
	public void serverStringTableRoundTrips() {
		// The empty value checks that "" comes back as "", not dropped or null.
		byte[] slot0 = ValueCodec.encodeNameValues(new LanguageEntry[] {
				new LanguageEntry("lang", "fi"), new LanguageEntry("nearMe", "Lähin"), new LanguageEntry("empty", "") });

		Hashtable table = ValueCodec.decodeNameValues(slot0);

		assertEquals(3, table.size());
		assertEquals("fi", table.get("lang"));
		assertEquals("Lähin", table.get("nearMe"));
		assertEquals("", table.get("empty"));
	}

	@Test
	public void termsFlagIsReadAfterItsKey() {
		assertTrue(ValueCodec.decodeFlag(ValueCodec.encodeStringFlag("termsKey", true)));
		// No record reads as false.
		assertFalse(ValueCodec.decodeFlag(null));
	}

	@Test
	public void preferenceFallsBackToItsDefaultOnlyWhenUnset() {
		// An unset (null) record gives the default; a stored false wins over a default of true.
		assertTrue(ValueCodec.decodeBoolean(null, true));
		assertFalse(ValueCodec.decodeBoolean(ValueCodec.encodeBoolean(false), true));
	}

	@Test
	public void registrationIdRoundTrips() {
		assertEquals("abc123;;getjar", ValueCodec.decodeString(ValueCodec.encodeString("abc123;;getjar")));
	}
}
