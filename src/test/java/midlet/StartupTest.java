package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.veltenia.midlet.GekkoMIDlet;

public class StartupTest {
	@Test
	public void firstLaunchRegistersAndShowsTheTerms() throws Exception {
		MIDlet app = AppHarness.launch("termspanel");
		// Slot 5 holds the registration id that the stub server hands out.
		String id = ValueCodec.decodeString(app.storedRecords[5]);
		assertTrue(id, id.matches("stub-\\w+-\\d+;;getjar"));
		assertEquals(id, GekkoMIDlet.getSessionId());
		// Slot 0 holds the string table from the server.
		assertEquals("K\u00e4ytt\u00f6ehdot", ValueCodec.decodeNameValues(app.storedRecords[0]).get("termsTitle"));

		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
		app = AppHarness.restart("home");
		assertEquals(id, GekkoMIDlet.getSessionId());
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpgradePrompt() throws Exception {
		// The first launch brings up the emulator. The second one runs on an emptied store with
		// the upgrade message set.
		AppHarness.launch("termspanel");
		AppHarness.server.answers.upgradeMessage = "Uusi versio saatavilla";
		try {
			AppHarness.launch("upgradePanel");
		} finally {
			AppHarness.server.answers.upgradeMessage = null;
		}
		// Declining the upgrade goes on to home.
		AppHarness.press(-7, -7);
		AppHarness.waitFor("home");
	}
}
