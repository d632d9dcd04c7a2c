package panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.veltenia.midlet.GameView;

import midlet.AppHarness;
import midlet.LocalizedStrings;
import midlet.MIDlet;
import midlet.ValueCodec;

/** J28 preferences from the home menu "Asetukset", by keys, against the stub server (one app for the class). */
public class PreferenceJobsTest {

	/**
	 * Both tests share this app without a fixed order, so each can see what the other saved. The
	 * second test compares against values it reads first, not against fixed ones.
	 */
	private static MIDlet app;

	@BeforeClass
	public static void startAtHome() throws Exception {
		app = AppHarness.start("termspanel");
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
	}

	/** Menu (left soft key), the 4th command "Asetukset". */
	private static void openPreferences() throws Exception {
		AppHarness.press(-6, -6);
		AppHarness.waitFor("gekkoMenuPanel");
		// Three DOWNs from the first command reach the 4th, "Asetukset".
		for (int i = 0; i < 3; i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(-6, -6);
		AppHarness.waitFor("preferencePanel");
	}

	@Test
	public void choosingEnglishSyncsTheLanguageAndReplacesTheStrings() throws Exception {
		openPreferences();
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5); // "Ehdotukset" off
		AppHarness.press(Canvas.DOWN, -2); // Suomi
		AppHarness.press(Canvas.DOWN, -2); // English
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.press(-6, -6); // "Tallenna"
		AppHarness.waitFor("home");
		assertEquals("en_fi", app.getLanguage());
		assertEquals("Menu", GameView.currentPanel.title);
		assertEquals("Preferences", LocalizedStrings.preferences);
		assertFalse(app.isLocationEnabled());
	}

	@Test
	public void savingWithoutALanguageChangeStoresTheTogglesWithoutASync() throws Exception {
		// The string object is kept so that assertSame can show that no strings were replaced when
		// the language stayed the same.
		String menu = LocalizedStrings.menu;
		String language = app.getLanguage();
		openPreferences();
		AppHarness.press(Canvas.FIRE, -5); // "Oma sijainti" off
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
		assertFalse(app.isLocationReady());
		// Stored record 2 is decoded with a default of true, so a false result means the toggle
		// really was saved as off.
		assertFalse(ValueCodec.decodeBoolean(app.storedRecords[2], true));
		assertSame(menu, LocalizedStrings.menu);
		assertEquals(language, app.getLanguage());
	}
}
