/*
 * Base MIDlet that boots the game, lays out the screen, maps device key codes and saves state to
 * the record store. The first startApp runs initialise, which builds the shared default style, the
 * bars, the root panel and the GameView, then starts a thread that waits in startGame until
 * initLayout sets the initialised flag and notifies the lock. That thread then builds the
 * PanelManager and panels, passes any saved data to the engine, calls the subclass's initGame and
 * runs startLoop. Saving writes a header from writeState as the first record, followed by the
 * caller's records, and readRecords parses that header back through readState. Screen size,
 * margins, session figures and connected URLs live in static fields shared by all callers.
 */
package com.veltenia.midlet;

import com.veltenia.font.BitmapFont;
import com.veltenia.font.FontSet;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Style;
import com.veltenia.midp.PlatformServices;
import com.veltenia.panels.GamePanel;
import com.veltenia.panels.MenuPanel;
import com.veltenia.panels.Panel;
import com.veltenia.panels.RootPanel;
import com.veltenia.panels.Styles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GekkoMIDlet extends MIDlet {

	/**
	 * Name of the record store that writeRecordsWithHeader deletes and recreates and readRecords
	 * opens; reading and writing both use this name.
	 */
	protected String storeName = "GEKKO";

	public static int maxSessions = 4;

	private boolean initialised;

	private volatile boolean finished = true;
	protected String appId;
	static long lastInputTime;
	
	public void paint(Graphics g) {
	}

	/**
	 * Marks the layout as ready.
	 */
	public static void setLayoutReady() {
		layoutReady = true;
	}

	/**
	 * Runs on the first startApp. The lock must exist before the startup thread starts, because
	 * startGame waits on it. The three Style setters share the single Styles.defaultStyle object,
	 * so the colours and font that initLayout applies later reach the top bar, the bottom bar and
	 * the root panel together.
	 */
	protected final void initialise() {

  	lock = new Object();
		Panel.midlet = this;
	  
		Clip.reset();

		display = Display.getDisplay(this);
		display.numColors();

		random = new Random(System.currentTimeMillis());

		fontSet = new FontSet();
		
		Styles.defaultStyle = new Style();

		setBottomBar(Styles.defaultStyle);
		setTopBar(Styles.defaultStyle);
		setRootPanel(new RootPanel(Styles.defaultStyle));
		setCurrentScreen(new GameView(this));

		display.setCurrent(getCurrentScreen());

		try {
			// Any throwable from the device tweaks is discarded, so startup still continues.
			DeviceFixes.configure(this, getCurrentScreen());
		} catch (Throwable t) {
			// ignore
		}

		// run the potentially lengthy configuration (storage, etc) asynchronously
		new Thread() {
			
			// The anonymous thread keeps the outer instance and passes it to runStartup, which
			// runs startGame, so the game, including startLoop, runs on this thread rather than
			// the one that called startApp.
			private final GekkoMIDlet owner;
			
			{
				this.owner = GekkoMIDlet.this;
			}

			public final void run() {
				runStartup(this.owner);
			}
		}.start();

	}

	/**
	 * Order matters here: the engine is created only after initLayout has set initialised, the
	 * panels exist before saved data is shown, and initGame runs before the key listener and
	 * startLoop. Failures while restoring saved data are only printed, so a bad save does not stop
	 * the game.
	 */
	private void startGame() {

		detectLegacyKeys();

		// wait for the screen sizes to be available
		while (!initialised) {
			synchronized (lock) {
				if (!initialised) {
					try {
					  lock.wait(1000L);
					} catch (InterruptedException e) {
						// ignore
					}
				}
			}
		}

		gameEngine = new PanelManager(this);
		setupPanels();

		// pass any saved data to the game engine
		try {
			String data = null;
			if ((data = getSavedData()) != null) {
				getGameEngine().show(data);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} catch (Error e) {
			e.printStackTrace();
		}

		try {
			// allow derived class to initialise
			initGame();

			getGameEngine().clearStack();
			
			// now wait for initialisation to complete
			while (!this.finished) {
				
				synchronized (this) {
					this.wait(1000L);
				}
			}
			
			PlatformServices.startKeyListener();
			
			// now start the main game loop
			startLoop();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Subclasses return saved text for startGame to pass to the engine's show; null means nothing
	 * is shown.
	 */
	public String getSavedData() {
		// by default, function does nothing
		return null;		
	}

	/**
	 * Version string read from the stored header; isVersionCompatible compares it with appVersion.
	 */
	private static String storedVersion;

	/**
	 * Must parse as an integer for isVersionCompatible to accept stored data that carries a
	 * version.
	 */
	protected static String appVersion = "1"; 

	/**
	 * Prefix for session ids and the device key
	 */
	protected static String keyPrefix = "";
	
	/**
	 * A key for this device
	 */
	private static String deviceKey;
	
	protected static long elapsedMillis;

	private static Random random;

	private static boolean fullScreen = false;

	private static int screenHeight = 0;

	private static int screenWidth = 0;

	private static int lineHeight = 6;

	private static int leftMargin = 10;

	protected static boolean scaled = false;

	private static int rightMargin = 4;

	private boolean restored = false;

	/**
	 * Start time of the previous run, read from the header; -1 means none is known, and
	 * setupPanels then leaves the session average as it is.
	 */
	protected static long lastStartMillis = -1L;

	protected static String sessionId;

	private static int sessionCount = 0;

	/**
	 * Running average over sessionCount sessions; both values are saved in the header and restored
	 * by readState.
	 */
	private static int averageSessionMinutes = 0;

	private static GameView currentScreen;

	public static Display display;

	protected GamePanel mainPanel;

	protected abstract void initGame();
	
	/**
	 * Legacy key mode depends on the platform string. On the E90 it follows orientation and is on
	 * when the screen is wider than tall. The E71 and E61 always turn it on, and other platforms
	 * leave the flag unchanged.
	 */
	protected static void detectLegacyKeys() {
	  // Fix for E90 portrait detection
		if (getPlatform().toUpperCase().indexOf("NOKIAE90") > -1) {
			if (getScreenWidth() > getScreenHeight()) {
				// landscape mode
				setLegacyKeys(true);
			} else {
				// portrait mode
				setLegacyKeys(false);
			}
		} else if (getPlatform().toUpperCase().indexOf("NOKIAE71") > -1
				|| getPlatform().toUpperCase().indexOf("NOKIAE61") > -1) {
			setLegacyKeys(true);
		}
	}

	/**
	 * Adds the game panel and then the menu panel, and updates the running session average.
	 * Example: with an average of 10 over 2 sessions and a previous start 16 minutes ago, the
	 * average becomes (10*2+16)/3 = 12 and the count becomes 3. A negative length, as when the
	 * clock went back, is skipped.
	 */
	private void setupPanels() {

		// the main game panel and the standard menu panel
		mainPanel = new GamePanel(this, rootPanel);
		gameEngine.addPanel(mainPanel);

		MenuPanel gekkoMenu = new MenuPanel(this);
		gameEngine.addPanel(gekkoMenu);

		if (lastStartMillis != -1L) {
			long sessionLengthMillis = System.currentTimeMillis() - lastStartMillis;
			long sessionLengthMinutes = sessionLengthMillis / 1000L / 60L;
			if (sessionLengthMinutes >= 0L) {
				averageSessionMinutes = (averageSessionMinutes * sessionCount + (int) sessionLengthMinutes)
						/ (sessionCount + 1);
				sessionCount++;
			}
		}
		// writeState saves this new start time, so the next run measures its session from here.
		lastStartMillis = System.currentTimeMillis();
		setDeviceKey(keyPrefix);
	}

	public static void repaintCurrent() {
		// Does nothing before a screen is set, so it can be called during startup.
		if (getCurrentScreen() == null)
			return;
		getCurrentScreen().requestRedraw();
	}

	public final void updateScreen() {
		getCurrentScreen().resetViewport();
		repaintCurrent();
	}

	/**
	 * Set by setLayoutReady; isLayoutReady also needs a landscape screen before it reports true.
	 */
	private static boolean layoutReady;

	private Object lock;

	public final void processEngine() {
		gameEngine.goBack();
	}

	/**
	 * Keys and values are the same URL, so adding a URL twice keeps one entry; the table is saved
	 * in the header and restored by readState.
	 */
	public static Hashtable connectedUrls = new Hashtable();

	public FontSet fontSet;

	public static int softKeyHeight;

	private Style bottomBar;

	private Style topBar;

	private RootPanel rootPanel;

	protected PanelManager gameEngine;

	private boolean appStarted = false;

	/**
	 * MIDP calls this on the first launch and again after each pause. appStarted is set only after
	 * initialise returns, so an initialise that throws is tried again on the next call. Errors are
	 * rethrown to the platform, while Exceptions are only printed.
	 */
	protected void startApp() throws MIDletStateChangeException {
		try {
			if (!appStarted) {
				initialise();
				appStarted = true;
			} else {				
				resumeApp();
			}
		} catch (Error e) {
				e.printStackTrace();
				throw(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resumeApp() {

		// Shows the same screen again and lets the current panel resume; any failure in resume is
		// ignored.
		display.setCurrent(getCurrentScreen());

		try {
			// do any panel specific start up
			GameView.currentPanel.resume();

		} catch (Throwable e) {
		}
	}

	public static void log(String c, String line) {
		// getPlatform already upper-cases the property, so these matches ignore its case; on other
		// platforms nothing is printed.
		if (getPlatform().indexOf("SUNMICROSYSTEMS") > -1
				|| getPlatform().indexOf("SONYERICSSON") > -1) {
			if (c.length() > 0) {
				System.out.println("[" + c + "]: " + line);
			} else {
				System.out.println(line);
			}
		}
	}

	protected abstract void startLoop() ;

	public void onExit() {
		quitApp();
	}

	public final void quitApp() {
		destroyApp(true);
	}

	protected void pauseApp() {
		// A pause that arrives before startApp has finished initialising quits the app instead of
		// pausing it.
		if (appStarted) {
			try {
			  GameView.currentPanel.pause();
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		} else {
			quitApp();
		}
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * Converts a keycode from a KeyPressed event to a GameCanvas action
	 */
	protected static int translateKey(GameCanvas canvas, int keyCode) {
		// 0 means no mapping yet. Later tests may overwrite it, so the last matching rule wins,
		// and only a key still at 0 falls back to the canvas's getGameAction. Example: on a Nokia,
		// -3 gives Canvas.LEFT; elsewhere, a key named "SOFT1" gives -6 and one named "SOFT2"
		// gives -7.
		int action = 0;
		if ((keyCode == -6 || keyCode == -7)
				&& getPlatform().toUpperCase().indexOf("SONY") >= 0) {
			action = keyCode;
		} else if (getPlatform().toUpperCase().indexOf("NOKIA") >= 0
				|| (getPlatform().toUpperCase().indexOf("PANASONIC") >= 0 && getPlatform()
						.toUpperCase().indexOf("X70") >= 0)) {
			// Nokia and the Panasonic X70 use these fixed codes, and any other code is returned as
			// it is, so getGameAction is not consulted on these platforms.
			if (keyCode == -1) {
				action = Canvas.UP;
			} else if (keyCode == -2) {
				action = Canvas.DOWN;
			} else if (keyCode == -3) {
				action = Canvas.LEFT;
			} else if (keyCode == -4) {
				action = Canvas.RIGHT;
			} else if (keyCode == -5 || keyCode == 10) {
				action = Canvas.FIRE;
			} else if (keyCode == -8 || keyCode == 8) {
				setLegacyKeys(true);
				// Clear-type keys return -10101 and also turn on legacy keys.
				action = -10101;
			} else {
				action = keyCode;
			}
			if (getPlatform().toUpperCase().indexOf("NOKIAE71") > -1
					|| getPlatform().toUpperCase().indexOf("NOKIAE61") > -1) {
				setLegacyKeys(true);
			}

		} else {
			// Detect selected by name
			if (canvas.getKeyName(keyCode).toUpperCase().indexOf("FIRE") >= 0
					|| canvas.getKeyName(keyCode).toUpperCase().indexOf(
							"SEL") >= 0) {
				action = Canvas.FIRE;
			}
			// A name containing SELECTION has already matched SEL above; this block replaces FIRE
			// with a soft key code when the name also holds 1, 2, 4, LEFT or RIGHT.
			if (canvas.getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0
					|| canvas.getKeyName(keyCode).toUpperCase().indexOf(
							"SELECTION") >= 0) {
				if (canvas.getKeyName(keyCode).indexOf("1") >= 0
						|| canvas.getKeyName(keyCode).toUpperCase().indexOf("LEFT") >= 0) {
					action = -6;
				}
				if (canvas.getKeyName(keyCode).indexOf("2") >= 0
						|| canvas.getKeyName(keyCode).indexOf("4") >= 0
						|| canvas.getKeyName(keyCode).toUpperCase().indexOf(
								"RIGHT") >= 0) {
					action = -7;
				}
			} else if (canvas.getKeyName(keyCode).toUpperCase()
					.equals("SK2(LEFT)")) {
				action = -6;
			} else if (canvas.getKeyName(keyCode).toUpperCase()
					.equals("SK1(RIGHT)")) {
				action = -7;
			}
			if (action == 0
					&& (canvas.getKeyName(keyCode).toUpperCase().indexOf(
							"CLEAR") >= 0 || canvas.getKeyName(keyCode)
							.toUpperCase().equals("C"))) {
				setLegacyKeys(true);
				action = -10101;
			}
			// BlackBerry codes are checked after the name rules and override them; every code in
			// the long list maps to GAME_A.
			if (GekkoMIDlet.isBlackBerry()) {
				if (keyCode == 8) {
					action = -10101;
					setLegacyKeys(true);
				} else if (keyCode == 10) {
					action = Canvas.FIRE;
				} else if (keyCode == -8) {
					action = Canvas.FIRE;
				} else if (keyCode == 114 || keyCode == 117 || keyCode == 97
						|| keyCode == 115 || keyCode == 100 || keyCode == 102
						|| keyCode == 101 || keyCode == 120 || keyCode == 69
						|| keyCode == 103 || keyCode == 114 || keyCode == 104
						|| keyCode == 106 || keyCode == 107 || keyCode == 108
						|| keyCode == 99 || keyCode == 98 || keyCode == 110
						|| keyCode == 109 || keyCode == 32 || keyCode == 48
						|| keyCode == 82 || keyCode == 89 || keyCode == 65
						|| keyCode == 83 || keyCode == 68 || keyCode == 70
						|| keyCode == 71 || keyCode == 72 || keyCode == 74
						|| keyCode == 75 || keyCode == 76 || keyCode == 88
						|| keyCode == 78 || keyCode == 77 || keyCode == 67
						|| keyCode == 85 || keyCode == 95 || keyCode == 36
						|| keyCode == 165) {
					action = Canvas.GAME_A;
				} else if (keyCode == 131 || keyCode == 2) {
					action = Canvas.LEFT;
				} else if (keyCode == 132 || keyCode == 5) {
					action = Canvas.RIGHT;
				} else if (keyCode == 35) {
					action = Canvas.KEY_POUND;
				}
			}
			if (action == 0) {
				action = canvas.getGameAction(keyCode);
			}
		}
		return action;
	}

	/**
	 * Counts one element, plus one for each delimiter that has text after it, so a trailing
	 * delimiter adds no empty element, while empty parts between delimiters are kept. Example:
	 * split("a,,b,", ",") gets size 3 and returns {"a", "", "b"}.
	 */
	public static String[] split(String originalString, String delimiter) {
		int size = 1;
		for (int index = 0; originalString.indexOf(delimiter, index) > -1; index = originalString
				.indexOf(delimiter, index) + 1) {
			if (originalString.indexOf(delimiter, index) + delimiter.length() < originalString
					.length()) {
				size++;
			}
		}
		String[] array = new String[size];
		for (int i = 0; i < size; i++) {
			if (originalString.indexOf(delimiter) > -1) {
				array[i] = originalString.substring(0, originalString
						.indexOf(delimiter));
				originalString = originalString.substring(originalString
						.indexOf(delimiter)
						+ delimiter.length(), originalString.length());
			} else {
				array[i] = originalString;
			}
		}
		return array;
	}

	/**
	 * Applies the default style and the screen dependent margins once, then
	 * releases the startup thread waiting for the screen sizes.
	 */
	protected final void initLayout() {
		if (initialised) {
			return;
		}
		Styles.defaultStyle.setHighlightColors(-65536, 1, -16777216, 0);
		Styles.defaultStyle.setFillColor(255, -1);
		Styles.defaultStyle.setBarColors(-65536, -16777216);
		Styles.defaultStyle.setBorderColors(-16777216, 1, -16777216, 0);
		Styles.defaultStyle.setTextColor(-16777216);
		Styles.defaultStyle.setBackgroundColor(-1);
		Styles.defaultStyle.setFontFactory(fontSet);
		// Margins and line height come from the width. A 240 pixel wide screen gives margins of 12
		// and a line height of 6, which getLineHeight doubles to 12 when scaled.
		setLeftMargin(getScreenWidth() / 20);
		setRightMargin(getLeftMargin());
		setLineHeight(getRightMargin() / 2);
		int fontSize = fontSet.getFontSize(getScreenWidth(), getScreenHeight());
		Styles.defaultStyle.setFontSize(fontSize);
		// onLayout runs before initialised is set, so subclass layout work finishes before
		// startGame continues.
		onLayout();
		// The flag is set outside the lock. startGame reads it again under the lock and also wakes
		// every second, so the notify below only shortens its wait.
		initialised = true;
		try {
			synchronized (lock) {
				lock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	protected void onLayout() {
	}

	/**
	 * Returns null when the resource cannot be created, and logs the failure only on the platforms
	 * where log prints.
	 */
	public static Image loadImage(String resource) {
		Image image = null;
		try {
			image = Image.createImage(resource);
		} catch (Error e) {
			log("GekkoMIDlet.loadImage", "ERROR ON LOAD: " + resource);

		} catch (Exception e) {

			log("GekkoMIDlet.loadImage", "EXCEPTION ON LOAD: " + resource);
		}
		return image;
	}

	protected static String createSessionId() {
		// Joins keyPrefix, the current time and a randomInt(999) value from 0 to 998, with no
		// separator between the time and that value.
		return "" + keyPrefix + ":" + System.currentTimeMillis()
				+ randomInt(999);
	}

	/**
	 * Each call first makes a new sessionId, which readState may then replace with the stored one.
	 * Records are read by id from 1 upward, which works because writeRecordsWithHeader deletes and
	 * recreates the store before adding records.
	 */
	public final byte[][] readRecords(boolean restoreState) {
		RecordStore rms = null;
		sessionId = createSessionId();
		try {
			byte[][] records;
			// Opening without create throws when the store does not exist, and the outer catch
			// then returns null.
			rms = RecordStore.openRecordStore(storeName, false);
			// With restoreState and a PanelManager that has panels, record 1 is taken as the
			// header and parsed through readState, and only the records after it are returned;
			// otherwise every record is returned, a header included. An empty store gives a
			// negative array size here, which is caught and returns null, as does a header that
			// readState rejects.
			if (restoreState && gameEngine != null
					&& gameEngine.getPanels() != null) {
				try {
					int nRecords = rms.getNumRecords();
					records = new byte[nRecords - 1][];
					readState(new DataInputStream(new ByteArrayInputStream(rms
							.getRecord(1))));
					for (int i = 1; i < nRecords; i++) {
						records[i - 1] = rms.getRecord(i + 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
			  int nRecords = rms.getNumRecords();
				records = new byte[nRecords][];
				for (int i = 0; i < nRecords; i++) {
					records[i] = rms.getRecord(i + 1);
				}
			}

			return records;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (rms != null)
				try {
					rms.closeRecordStore();
				} catch (RecordStoreException ignore) {
				}
		}
	}

	public final int writeRecords(byte[][] records) {
		return writeRecordsWithHeader(records, true);
	}

	/**
	 * The store is deleted first, so the new records get ids from 1 in order. The header from
	 * writeState(dos, true) is added first only when withHeader is set and the engine has panels.
	 * The return value counts only the caller's records, and a record that fails to add is printed
	 * and skipped. Null entries are replaced by empty arrays in the caller's own array.
	 */
	public final int writeRecordsWithHeader(byte[][] records, boolean withHeader) {
		RecordStore rms = null;
		System.out.println("writeRecordStore "+withHeader);
		int written = 0;
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
		}
		try {
			rms = RecordStore.openRecordStore(storeName, true);
			if (withHeader && gameEngine != null
					&& gameEngine.getPanels() != null) {
				// write header
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				writeState(dos, true);
				dos.flush();
				byte[] data = bos.toByteArray();
				rms.addRecord(data, 0, data.length);
				dos.close();
				bos.close();
			}

			for (int i = 0; i < records.length; i++) {
				try {
					if (records[i] == null) {
						records[i] = new byte[0];
					}

					rms.addRecord(records[i], 0, records[i].length);
					written++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rms != null)
				try {
					rms.closeRecordStore();
				} catch (RecordStoreException ignore) {
				}
		}
		return written;
	}

	/**
	 * Writes one of two layouts. With writeUserData: the marker, version, session id, start time,
	 * session figures, connected URLs and engine stats. Without it, the marker, start time and
	 * URLs are left out, and keyPrefix and the device key follow the session id. readState reads
	 * only the first layout.
	 */
	public final void writeState(DataOutputStream os, boolean writeUserData)
			throws IOException {
		if (writeUserData) {
			os.writeUTF("GEKKO");
		}
		os.writeUTF(appVersion);
		os.writeUTF(sessionId);
		if (writeUserData) {
			os.writeLong(lastStartMillis);
		} else {
			os.writeUTF(keyPrefix);
			os.writeUTF(getDeviceKey());
		}
		os.writeInt(sessionCount);
		os.writeInt(averageSessionMinutes);
		if (writeUserData) {
			os.writeInt(GekkoMIDlet.connectedUrls.size());
			for (Enumeration e = GekkoMIDlet.connectedUrls.elements(); e
					.hasMoreElements();) {
				String url = e.nextElement().toString();
				System.out.println("WRITING URL: " + url);
				os.writeUTF(url);
			}
		}
		if (gameEngine != null)
			gameEngine.getStats().save(os);
	}

	/**
	 * Runs at most once per instance; later calls return at once and read nothing from the stream.
	 * The marker is compared without regard to case, and any other value throws IOException. The
	 * URL list is read only when isVersionCompatible accepts the stored version, and the engine
	 * stats come last.
	 */
	protected final void readState(DataInputStream is) throws IOException {
		if (restored) {
			return;
		}
		restored = true;
		String backupType = is.readUTF();
		if (backupType.toUpperCase().equals("GEKKO")) {
			// correct
		} else {
			// most likely corrupt
			throw new IOException();
		}

		storedVersion = is.readUTF();
		sessionId = is.readUTF();
		lastStartMillis = is.readLong();
		sessionCount = is.readInt();
		averageSessionMinutes = is.readInt();
		
		if (isVersionCompatible()) {
			// the version of the game's state we have just read, is
			// has the same format as what this game expects
			int n = is.readInt();
			for (int i = 0; i < n; i++) {
				String url = is.readUTF();
				System.out.println("READING PERSISTED URL: " + url);
				connectedUrls.put(url, url);
			}
		}
		if (gameEngine != null)
			gameEngine.getStats().load(is);
	}

	/**
	 * Accepts a stored version that is numerically no greater than appVersion. With appVersion
	 * "2", a stored "1" or "2" is accepted and "3" is refused, and any value that is not an
	 * integer is refused. With no stored version, the data is accepted if appVersion is set.
	 */
	private static boolean isVersionCompatible() {
		
		boolean compatible = false;
		
		// version is stored - so we know what we are about to read is going to 
		// have the same format it was written.
		if (storedVersion != null && storedVersion.length() > 0) {
			
			try {
			  // we can read persistent data, if the version is the same
			  compatible = Integer.parseInt(appVersion) >= Integer.parseInt(storedVersion);
			  
			} catch (NumberFormatException e) {
				// we cannot read persistent data
			}
		} else if (appVersion != null && appVersion.length() > 0) {
			// version is not stored - we should be able to properly read what 
			// we have just read - so we can read the persistent data
			compatible = true;
		}

		return compatible;

	}

	/**
	 * Fills the top bar over the width left after the soft key strip, truncates the title to that
	 * width with "..", and centres it on the full screen width. Returns the bar height so callers
	 * can start drawing below it.
	 */
	public final int drawTitle(Graphics g, Panel panel) {
		BitmapFont font = getTopBar().getFont(false);
		int height = font.getHeight();
		g.setColor(getTopBar().getFillColor(true));
		g.fillRect(0, 0, getScreenWidth() - getSoftKeyHeight(), height);
		String title = panel.title;
		title = font.truncate(title, getScreenWidth() - getSoftKeyHeight(), "..");
		font.drawString(g, title, getScreenWidth() / 2, 0, Graphics.TOP
				| Graphics.HCENTER);
		return height;
	}

	/**
	 * Fills a strip one font height tall along the bottom and draws the fitted labels 4 pixels in
	 * from each edge. Returns that height, or 0 without drawing on a BlackBerry.
	 */
	public final int drawBottomBar(Graphics g, String leftLabel, String rightLabel) {
	  
		// no soft keys on a blackberry
		if (isBlackBerry())
			return 0;
		
		g.setColor(getBottomBar().getFillColor(true));
		BitmapFont font = getBottomBar().getFont(false);
		int height = font.getHeight();
		g.fillRect(0, getScreenHeight() - height, getScreenWidth(), height);
		String[] labels = fitSoftKeyLabels(leftLabel, rightLabel, font);
		String left = labels[0];
		String right = labels[1];
		font.drawString(g, left, 4, getScreenHeight() - height, Graphics.TOP
				| Graphics.LEFT);
		font.drawString(g, right, getScreenWidth() - 4, getScreenHeight() - height,
				Graphics.TOP | Graphics.RIGHT);
		return height;
	}

	/**
	 * Returns softKeyHeight only when isLayoutReady, which needs setLayoutReady to have run and a
	 * screen wider than tall. In portrait or on a BlackBerry it returns 0, so drawTitle then spans
	 * the full width.
	 */
	public static int getSoftKeyHeight() {
		int height = 0;
		if (!isBlackBerry()) {
			if (isLayoutReady()) {
				height = softKeyHeight;
			} else {
				height = 0;
			}
		} else {
			height = 0;
		}
		return height;
	}

	/**
	 * Each label may use half the width between the margins. Example with width 240 and margins of
	 * 12: maxWidth is 108. Labels 60 and 140 wide fit together (200 <= 216) and are kept. Labels
	 * 150 and 90 wide do not, so the wider one is cut to 240 - 90 - 12 = 138. When both are wider
	 * than 108, each is cut to 108.
	 */
	protected static String[] fitSoftKeyLabels(String leftLabel, String rightLabel, BitmapFont font) {
		int leftWidth = font.getWidth(leftLabel);
		int rightWidth = font.getWidth(rightLabel);
		int availableWidth = getScreenWidth() - getLeftMargin() - getRightMargin();
		int maxWidth = availableWidth / 2;
		if (leftWidth <= maxWidth || rightWidth <= maxWidth) {
			if (leftWidth + rightWidth <= maxWidth * 2) {
				return new String[] {leftLabel, rightLabel};
			}
			
			// Two labels do not fit - truncate the largest
			int newAvailableWidth = getScreenWidth() - Math.min(leftWidth, rightWidth);
			if (leftWidth > maxWidth) {
				return new String[] {font.truncate(leftLabel, newAvailableWidth - getLeftMargin(), "\u2026"), rightLabel};
			}
			
			return new String[] {leftLabel, font.truncate(rightLabel, newAvailableWidth - getRightMargin(), "\u2026")};
		}
		return new String[] { font.truncate(leftLabel, maxWidth, "\u2026"),
				font.truncate(rightLabel, maxWidth, "\u2026") };
	}

	public static void fillBackground(Graphics g, int y,
			int height) {
		g.setColor(Styles.defaultStyle.getFillColor(false));
		g.fillRect(0, y, getScreenWidth(), height);
	}

	public static int randomInt(int ceil) {
		// Gives a value from 0 to ceil-1. Example: ceil 999 makes range 11988, and a draw of 5000
		// gives 5000 % 11988 / 12 = 416.
		int range = ceil * 12;
		return (Math.abs(random.nextInt())) % range / 12;
	}

	/**
	 * Replaces each occurrence of find, or of its upper case form, with replace.
	 */
	public static String replaceAll(String source, String find, String replace) {
		// Searching resumes after the inserted text, so a replacement that contains find is not
		// replaced again. Example: replaceAll("a-A", "a", "x") replaces the lower case match at 0,
		// then the upper case one at 2, giving "x-x".
		int index = 0;
		String output = source;
		while (index < output.length()) { 
			// find the next occurrence of find, maybe upper case
			int found = output.indexOf(find, index);
			int upper = output.indexOf(find.toUpperCase(), index);
			// The earlier of the two matches wins; found stays -1 only when neither form occurs.
			if (found == -1 || (upper != -1 && upper < found)) {
				found = upper;
			}
			if (found == -1) {
				break;
			}
			output = output.substring(0, found) + replace
					+ output.substring(found + find.length());
			index = found + replace.length();
		}
		return output;
	}

	public static void setCurrentScreen(GameView currentScreen) {
		GekkoMIDlet.currentScreen = currentScreen;
	}

	public static GameView getCurrentScreen() {
		return currentScreen;
	}

	public static void setScreenWidth(int mScreenWidth) {
		GekkoMIDlet.screenWidth = mScreenWidth;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenHeight(int screenHeight) {
		GekkoMIDlet.screenHeight = screenHeight;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setLineHeight(int lineHeight) {
		GekkoMIDlet.lineHeight = lineHeight;
	}

	public static int getLineHeight() {
		// When scaled, the stored line height is doubled.
		if (isScaled())
			return lineHeight * 2;
		return lineHeight;
	}

	public static void setLeftMargin(int leftMargin) {
		GekkoMIDlet.leftMargin = leftMargin;
	}

	public static int getLeftMargin() {
		return leftMargin;
	}

	public static void setRightMargin(int rightMargin) {
		GekkoMIDlet.rightMargin = rightMargin;
	}

	public static int getRightMargin() {
		return rightMargin;
	}

	public static String getPlatform() {
		// A missing microedition.platform property makes toUpperCase throw, and the fixed text is
		// returned instead, so callers never get null.
		try {
			return System.getProperty("microedition.platform").toUpperCase();
		} catch (Exception e) {
			return "SYSTEMEX";
		}
	}

	public static boolean isBlackBerry() {
		if (getPlatform().toUpperCase().indexOf("RIM WIRELESS") > -1
				|| getPlatform().toUpperCase().indexOf("BLACKBERRY") > -1) {
			return true;
		}
		return false;
	}

	public static void setLegacyKeys(boolean legacyKeys) {
		GekkoMIDlet.legacyKeys = legacyKeys;
	}

	public static boolean isLegacyKeys() {
		return legacyKeys;
	}

	public static void setDeviceKey(String deviceKey) {
		GekkoMIDlet.deviceKey = deviceKey;
	}

	public static String getDeviceKey() {
		return deviceKey;
	}

	public static void setFullScreen(boolean fullScreen) {
		GekkoMIDlet.fullScreen = fullScreen;
	}

	public static boolean isFullScreen() {
		return fullScreen;
	}
	
	public final PanelManager getGameEngine() {
		return gameEngine;
	}

	public final void setBottomBar(Style bottomBar) {
		this.bottomBar = bottomBar;
	}

	public final Style getBottomBar() {
		return bottomBar;
	}

	public final void setTopBar(Style topBar) {
		this.topBar = topBar;
	}

	public final Style getTopBar() {
		return topBar;
	}

	public final void setRootPanel(RootPanel rootPanel) {
		this.rootPanel = rootPanel;
	}

	public static boolean isScaled() {
		return scaled;
	}

	private static boolean legacyKeys = false;

	/**
	 * Entry point for the startup thread made in initialise; it blocks in startGame until
	 * initLayout has run, then runs startLoop.
	 */
	static void runStartup(GekkoMIDlet dlet) {
		// any tasks executed before screen sizes are calculated may return
		// incorrect values from GekkoMIDlet.getScreenWidth/Height
		dlet.startGame();
		
	}

	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * Add a URL that successfully connected to persistent list of successfully
	 * connected URLs
	 * 
	 * @param string
	 */
	public static void addConnectedUrl(String string) {
		// Null is ignored, and the same URL added twice is stored once.
		if (string != null) {
			System.out.println("ADDING URL " + string
					+ " TO CONNECTED URLS LIST");
			connectedUrls.put(string, string);
		}
	}

	public static void clearConnectedUrls() {
		System.out.println("REMOVING PERSISTED URLs FROM LIST");
		connectedUrls.clear();
	}

	/**
	 * Try and find a persisted successfully connected URL that matches the passed url
	 * 
	 * @param url
	 * @return the matching persisted URL, or null
	 */
	public static String findConnectedUrl(String url) {
		String persistedUrl = null;
		Enumeration urls = GekkoMIDlet.connectedUrls.elements();
		while (null != url && urls.hasMoreElements()) {
			persistedUrl = urls.nextElement().toString();
			if (isBlackBerry() && persistedUrl.substring(0, url.indexOf("deviceside")).equals(
							url.substring(0, url.indexOf("deviceside")))) {
				break;
			}
			// compare only the host part, without the port
			String host = persistedUrl.substring(persistedUrl.indexOf("//"));
			int portIndex = host.indexOf(':');
			if (portIndex > -1) {
				host = host.substring(0,portIndex);
			}
			if (url.indexOf(host) > -1)
				break;
			// Cleared so that a loop that ends without a match returns null.
			persistedUrl = null;
		}
		System.out.println("PERSISTED SUCCESSFULLY CONNECTED URL: " + persistedUrl
				+ " , CURRENT URL: " + url + " #URLs"
				+ GekkoMIDlet.connectedUrls.size());
		return persistedUrl;
	}

	public static boolean isLayoutReady() {
		// True only after setLayoutReady has run and while the screen is wider than tall.
		if (layoutReady && screenHeight < screenWidth) {
			return true;
		}
		return false;
	}
}
