package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.veltenia.midlet.GekkoMIDlet;

public class StartupTest {
	@Test
	public void firstLaunchRegistersAndShowsTheTerms() throws Exception {
		MIDlet app = AppHarness.start("termspanel");
		String id = ValueCodec.decodeString(app.storedRecords[5]);
		assertTrue(id, id.matches("stub-\\w+-1;;getjar"));
		assertEquals(id, GekkoMIDlet.getSessionId());
		assertEquals("K\u00e4ytt\u00f6ehdot", ValueCodec.decodeNameValues(app.storedRecords[0]).get("termsTitle"));

		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
		app = AppHarness.restart("home");
		assertEquals(id, GekkoMIDlet.getSessionId());
	}
}
