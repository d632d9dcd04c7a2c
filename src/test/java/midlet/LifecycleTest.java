package midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import log.LogBuffer;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;

import data.Itinerary;
import data.LocationItem;

/** Accept/decline, quit confirmation, back navigation, pause/resume and persistence across a restart. */
public class LifecycleTest {

	/** A first launch with the terms accepted. */
	private static MIDlet home() throws Exception {
		MIDlet app = AppHarness.launch("termspanel");
		// The left soft key accepts the terms.
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
		return app;
	}

	private static void quit(MIDlet app) throws Exception {
		// The right soft key asks to quit; the left soft key in the dialog confirms it.
		AppHarness.press(-7, -7);
		AppHarness.waitFor("gekkoDialogPanel");
		AppHarness.press(-6, -6);
		// This gives destroyApp time to finish; a null context means the app has ended.
		Thread.sleep(200);
		assertNull(MIDletBridge.getMIDletContext(app));
	}

	@Test
	public void declineAsksToQuitAndTheTermsComeBack() throws Exception {
		// On the terms panel the right soft key declines, which brings up the same quit dialog.
		// The terms show again after a restart because they were never accepted.
		MIDlet app = AppHarness.launch("termspanel");
		quit(app);
		AppHarness.restart("termspanel");
	}

	@Test
	public void quitIsConfirmed() throws Exception {
		MIDlet app = home();
		AppHarness.press(-7, -7);
		AppHarness.waitFor("gekkoDialogPanel");
		// The right soft key in the dialog cancels and returns home.
		AppHarness.press(-7, -7);
		AppHarness.waitFor("home");
		quit(app);
	}

	@Test
	public void backFromHelpGoesHome() throws Exception {
		MIDlet app = home();
		// The menu rows are the home panel's commands. Help is the last one, rows - 1 presses down
		// from the first.
		int rows = app.getGameEngine().findPanel("home").getCommands().length;
		AppHarness.press(-6, -6);
		AppHarness.waitFor("gekkoMenuPanel");
		for (int i = 1; i < rows; i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("helpPanel");
		AppHarness.press(-7, -7);
		AppHarness.waitFor("home");
	}

	@Test
	public void pauseAndResumeKeepTheScreen() throws Exception {
		MIDlet app = home();
		MIDletBridge.getMIDletAccess(app).pauseApp();
		MIDletBridge.getMIDletAccess(app).startApp();
		AppHarness.waitFor("home");
		assertSame(GekkoMIDlet.getCurrentScreen(), GekkoMIDlet.display.getCurrent());
	}

	@Test
	public void exitKeepsEverythingForTheNextStart() throws Exception {
		MIDlet app = home();
		String id = GekkoMIDlet.getSessionId();
		app.setLocationReady(false, true);
		MIDlet.getThingsStore().add(new LocationItem("kahvila tammela"));
		LogBuffer.log(9000, null);
		quit(app);

		// The in-memory copies are cleared, so the values after restart can only come from the
		// RecordStore.
		MIDlet.stores.clear();
		LogBuffer.clear();
		LocalizedStrings.termsTitle = null;
		app = AppHarness.restart("home");
		assertEquals(id, GekkoMIDlet.getSessionId());
		assertFalse(app.isLocationReady());
		assertEquals("kahvila tammela", MIDlet.getThingsStore().filter("kahvila t").get(0).getLabel());
		assertEquals("K\u00e4ytt\u00f6ehdot", LocalizedStrings.termsTitle);
		assertEquals(9000, ((Itinerary) LogBuffer.getEntries().lastElement()).getId());
	}
}
