package com.veltenia.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

import com.veltenia.components.Component;
import com.veltenia.components.TextInputItem;
import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.PanelCommand;

/**
 * Runs a GekkoMIDlet in a headless MicroEmulator and drives its panels
 * through PanelManager and GameView.
 */
public class PanelTest {

	/** A panel with two focusable components that records what it got. */
	static class Page extends Panel {
		Component first, second;
		PanelCommand ran;
		Object shownWith;

		Page(GekkoMIDlet midlet, String name) {
			super(midlet);
			// show() looks the panel up by this entry.
			setEntries(new String[] {name});
			title = name;
			first = createComponent(TextInputItem.class, null);
			second = createComponent(TextInputItem.class, null);
		}

		public void onShow(String name, Object value, Object data) {
			super.onShow(name, value, data);
			shownWith = data;
		}

		public PanelCommand[] getCommands() {
			// The menu lists these; the menu test picks the second, action 64.
			return new PanelCommand[] {new PanelCommand("Help", 32), new PanelCommand("Quit", 64)};
		}

		public void handleCommand(PanelCommand command) {
			ran = command;
		}
	}

	static class App extends GekkoMIDlet {
		Page home, details;

		public String getSavedData() {
			// Built during start-up and added to the engine; startLoop then shows home.
			home = new Page(this, "home");
			details = new Page(this, "details");
			getGameEngine().addPanel(home);
			getGameEngine().addPanel(details);
			// No saved data.
			return null;
		}

		protected void initGame() {
		}

		protected void startLoop() {
			getGameEngine().show("home");
		}

		void start() throws Exception {
			startApp();
		}
	}

	static App app;

	/** Starts MicroEmulator's headless device, then the MIDlet, and waits for its first panel. */
	@BeforeClass
	public static void startEmulator() throws Exception {
		// Headless's emulator field is private; reading it lets the device be set up without a
		// window.
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		Common common = (Common) emulator.get(new Headless());
		common.initParams(new ArrayList(), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		app = new App();
		app.start();
		// Up to 100 waits of 50 ms for home to be on screen.
		for (int i = 0; i < 100 && (app.home == null || GameView.currentPanel != app.home); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void showStacksPanelsAndBackReturns() {
		// Shows details over home with "listing" as its data; goBack returns to home.
		app.getGameEngine().show("details", "listing");
		assertSame(app.details, GameView.currentPanel);
		assertEquals("listing", app.details.shownWith);
		app.getGameEngine().goBack();
		assertSame(app.home, GameView.currentPanel);
	}

	@Test
	public void keysMoveTheFocusBetweenComponents() {
		app.home.setFocus(app.home.first);
		// The view takes the action first and the key code second.
		GekkoMIDlet.getCurrentScreen().dispatchAction(Canvas.DOWN, -2);
		assertSame(app.home.second, app.home.getFocused());
	}

	@Test
	public void menuRunsTheChosenCommandOnItsPanel() throws Exception {
		GameView view = GekkoMIDlet.getCurrentScreen();
		// -6 opens the menu panel.
		view.dispatchAction(-6, -6);
		assertSame(app.getGameEngine().findPanel("gekkoMenuPanel"), GameView.currentPanel);
		view.dispatchAction(Canvas.DOWN, -2);
		Thread.sleep(300);
		view.dispatchAction(Canvas.FIRE, -5);
		assertSame(app.home, GameView.currentPanel);
		// DOWN moved to the second command, Quit.
		assertEquals(64, app.home.ran.getAction());
	}

	@Test
	public void dialogAnswerGoesToItsListener() throws Exception {
		final Object[] answer = new Object[2];
		Panel.showDialog("Delete?", "Yes", "No", new DialogListener() {
			public void onResult(Object tag, int choice) {
				answer[0] = tag;
				answer[1] = new Integer(choice);
			}
		}, "tag");
		// The dialog's yes text becomes the left label.
		assertEquals("Yes", GameView.currentPanel.okLabel);
		Thread.sleep(300);
		// -6 picks Yes: the listener gets the tag and choice 1, and home is back.
		GekkoMIDlet.getCurrentScreen().dispatchAction(-6, -6);
		assertSame(app.home, GameView.currentPanel);
		assertEquals("tag", answer[0]);
		assertEquals(new Integer(1), answer[1]);
	}

	@Test
	public void paddingGoesBetweenComponents() {
		Page page = new Page(app, "padded");
		page.setPadding(5);
		page.layoutContent();
		assertEquals(page.first.getY() + page.first.getHeight() + 5, page.second.getY());
		// Padding is counted once, between the two components, not around them.
		assertEquals(page.first.getHeight() + 5 + page.second.getHeight(), page.getContentHeight());
	}

	@Test
	public void aFieldSetToUseATextBoxOpensOneOnAKey() throws Exception {
		TextInputItem field = (TextInputItem) app.home.first;
		// The app is shared by all tests, so the flag is reset in finally.
		field.usesTextBox = true;
		try {
			app.home.setFocus(field);
			GekkoMIDlet.getCurrentScreen().dispatchAction(Canvas.FIRE, Canvas.KEY_NUM5);
			for (int i = 0; i < 40 && !(Display.getDisplay(app).getCurrent() instanceof TextBox); i++)
				Thread.sleep(50); // the emulator shows a new screen on its own thread
			assertTrue(Display.getDisplay(app).getCurrent() instanceof TextBox);
		} finally {
			field.usesTextBox = false;
			// Puts the game screen back for the tests that follow.
			Display.getDisplay(app).setCurrent(GekkoMIDlet.getCurrentScreen());
		}
	}
}
