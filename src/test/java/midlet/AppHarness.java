package midlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import network.VersionInfo;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import stubserver.ListingsServer;

/**
 * Test support: the stub listings server on loopback, and midlet.MIDlet started by a headless
 * MicroEmulator (memory RecordStore, the app's descriptor) pointed at it through its setting.
 * Each test class runs in its own JVM (surefire reuseForks=false), since the app keeps its state in statics.
 */
public final class AppHarness {
	public static ListingsServer server;
	public static Common emulator;

	/** Starts the server, then the emulator; startMidlet runs the app. */
	public static void startEmulator() throws Exception {
		server = ListingsServer.start(0, 0, new File("stubs/server/data"));
		// Set before the MIDlet starts, so the app talks to this server.
		System.setProperty("listings.socketUrl", server.socketUrl());
		System.setProperty("listings.httpUrl", server.httpUrl());
		// The Common instance sits in a Headless field, so it is read out by reflection.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(new Headless());
		// A memory RecordStore leaves nothing behind between JVMs. The descriptor is the built one
		// under target/classes.
		emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader",
				"--propertiesjad", "target/classes/Listings.jad", "midlet.MIDlet"})),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
	}

	/** Starts the server, the emulator and the app; returns the app once the panel named first shows. */
	public static MIDlet start(String first) throws Exception {
		startEmulator();
		emulator.initMIDlet(true);
		waitFor(first);
		return (MIDlet) Panel.midlet;
	}

	/** A first launch on an empty RecordStore: start() the first time in this JVM, later an emptied store and restart(). */
	public static MIDlet launch(String first) throws Exception {
		if (emulator == null) {
			return start(first);
		}
		stop();
		try {
			// A missing store already counts as empty.
			RecordStore.deleteRecordStore("GEKKO");
		} catch (RecordStoreNotFoundException none) {
		}
		return restart(first);
	}

	/** Ends the app, if it still runs, as the phone's AMS would (destroyApp), and waits for the emulator's launcher. */
	private static void stop() throws Exception {
		if (MIDletBridge.getMIDletContext(Panel.midlet) != null) {
			MIDletBridge.getMIDletAccess(Panel.midlet).destroyApp(true);
		}
		// At most 400 x 50 ms = 20 s; if the launcher never shows, nothing fails here.
		for (int i = 0; i < 400 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
			Thread.sleep(50);  // the emulator brings up its launcher, as between two runs on a phone
		}
	}

	/**
	 * Ends the app, if it still runs, as the phone's AMS would (destroyApp) and starts it again on the same RecordStore. The app
	 * classes stay loaded, so the per-run statics a new VM would reset are reset here (the dialog panel of the old
	 * PanelManager, the once-per-run versionRequest, the language sync done).
	 */
	public static MIDlet restart(String first) throws Exception {
		stop();
		// Cleared so waitFor cannot match the panel left over from the old run.
		GameView.currentPanel = null;
		setStatic(Class.forName("com.veltenia.panels.Panel$Dialog"), "instance", null);
		setStatic(VersionInfo.class, "requestBuilt", Boolean.FALSE);
		MIDlet.synced = false;
		emulator.initMIDlet(true);
		waitFor(first);
		return (MIDlet) Panel.midlet;
	}

	/** Waits (up to 20 s) until the panel of that name is the current one and done showing (takes keys again), and asserts it. */
	public static void waitFor(String name) throws InterruptedException {
		// At most 400 x 50 ms = 20 s. The assert then reports the panel that is actually current.
		for (int i = 0; i < 400 && !isShown(name); i++) {
			Thread.sleep(50);
		}
		assertEquals(name, GameView.currentPanel == null ? null : GameView.currentPanel.name);
	}

	private static void setStatic(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static boolean isShown(String name) {
		// inputEnabled is required too, so the presses that follow are not lost while the panel is
		// still showing.
		return GameView.currentPanel != null && name.equals(GameView.currentPanel.name) && GameView.inputEnabled;
	}

	/** Presses a key as GameView gets it, after its 250 ms key debounce: action (or -6/-7 soft keys) and key code. */
	public static void press(int action, int keyCode) throws InterruptedException {
		// 300 ms is more than the 250 ms debounce, so back-to-back presses each count.
		Thread.sleep(300);
		GekkoMIDlet.getCurrentScreen().dispatchAction(action, keyCode);
	}
}
