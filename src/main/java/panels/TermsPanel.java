/*
 * Shows one scrolling text view for four entries: terms acceptance, help, call information and an
 * upgrade notice. onEnter picks the text and the soft-key labels by entry name. handleKey gives
 * the two soft-key actions a meaning per entry: accepting the terms stores a flag and saves before
 * going home, while the upgrade notice opens its URL, returns home or exits. onSelect maps the
 * on-screen buttons to the same actions or to a phone call. For "upgradePanel", onShow must store
 * the VersionInfo before onEnter reads it.
 */
package panels;

import com.veltenia.components.ActionButton;
import com.veltenia.components.Component;
import com.veltenia.components.TextInputItem;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Styles;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;
import midlet.ValueCodec;

import network.VersionInfo;

public final class TermsPanel extends BasePanel {
	private TextInputItem termsView;
	private ActionButton callButton;
	private ActionButton helpButton;
	private ActionButton exitButton;
	/**
	 * Set from extra in onShow only for "upgradePanel"; onEnter and handleKey read it only in that
	 * entry.
	 */
	private VersionInfo upgradeInfo;

	/**
	 * Loaded by name on the first construction and shared by later ones; the three buttons share
	 * buttonClass.
	 */
	static Class viewClass, buttonClass;

	public TermsPanel(GekkoMIDlet midlet) {
		super(midlet);
		setEntries(new String[] { "termspanel", "helpPanel", "callPanel",
				"upgradePanel" });
		// The text view uses the screen theme and the buttons use the root theme.
		termsView = (TextInputItem) createComponent(
				viewClass == null ? (viewClass = loadClass("com.veltenia.components.TextInputItem"))
						: viewClass, MIDlet.screenTheme);
		callButton = (ActionButton) createComponent(buttonClass == null ? (buttonClass = loadClass("com.veltenia.components.ActionButton"))
				: buttonClass, MIDlet.rootTheme);
		helpButton = (ActionButton) createComponent(buttonClass == null ? (buttonClass = loadClass("com.veltenia.components.ActionButton"))
				: buttonClass, MIDlet.rootTheme);
		exitButton = (ActionButton) createComponent(buttonClass == null ? (buttonClass = loadClass("com.veltenia.components.ActionButton"))
				: buttonClass, MIDlet.rootTheme);
	}

	public final void onShow(String entry, Object argument, Object extra) {
		super.onShow(entry, argument, extra);
		if (name.equals("upgradePanel")) {
			upgradeInfo = (VersionInfo) extra;
		}
	}

	/**
	 * Every button is hidden first, so only the ones the current entry turns on are visible.
	 */
	public final void onEnter() {
		super.onEnter();
		termsView.setSelectable(false);
		callButton.setVisible(false);
		helpButton.setVisible(false);
		exitButton.setVisible(false);
		if (name.equals("termspanel")) {
			termsView.setText(getTermsText());
			leftLabel = LocalizedStrings.accept;
			rightLabel = LocalizedStrings.decline;
			// The accept and decline buttons reuse helpButton and exitButton, which onSelect maps
			// to actions -6 and -7.
			if (GekkoMIDlet.isBlackBerry()) {
				helpButton.setText(LocalizedStrings.accept);
				exitButton.setText(LocalizedStrings.decline);
				helpButton.setVisible(true);
				exitButton.setVisible(true);
				helpButton.setLines(1);
				exitButton.setLines(1);
				helpButton.setSidePadding(Graphics.LEFT | Graphics.RIGHT, getStyle().getPadding());
				exitButton.setSidePadding(Graphics.LEFT | Graphics.RIGHT, getStyle().getPadding());
			}
		} else if (name.equals("helpPanel")) {
                    	LogBuffer.log(9000, null);
			termsView.setText(getHelpText());
			leftLabel = "";
			rightLabel = LocalizedStrings.back;
		} else if (name.equals("callPanel")) {
                    	LogBuffer.log(8000, null);
			termsView.setText(getCallText());
			callButton.setText(LocalizedStrings.call118);
			callButton.setLines(1);
			callButton.setLayout(Graphics.HCENTER);
			callButton.setWidth(getContentWidth());
			// Top padding is a third of the default padding, for example 3 for a padding of 9.
			callButton.setSidePadding(Graphics.TOP, Styles.defaultStyle.getPadding() / 3);
			callButton.setVisible(true);
			leftLabel = "";
			rightLabel = LocalizedStrings.back;
		} else if (name.equals("upgradePanel")) {
			termsView.setText(upgradeInfo.getMessage());
			leftLabel = LocalizedStrings.update;
			// A forced upgrade offers quit on the right key, because declining it ends the
			// program.
			rightLabel = (upgradeInfo.getForced() == true ? LocalizedStrings.quit
					: LocalizedStrings.back);
		}
		int padding = Styles.defaultStyle.getPadding();
		setMargins(padding, padding, padding, padding);
		addComponent(termsView);
		setFocus(0);
	}

	private static String getTermsText() {
		String mainTitle = "<b>" + LocalizedStrings.termsTitle + "</b>";
		String html = mainTitle + "<br/><br/>";
		html += LocalizedStrings.termsContents;
		return html;
	}

	private static String getHelpText() {
		String mainTitle = "<b>" + LocalizedStrings.help + "</b>";
		String html = mainTitle + "<br/><br/>";
		html += LocalizedStrings.helpContents;
		return html;
	}

	private static String getCallText() {
		return LocalizedStrings.callContents;
	}

	/**
	 * Action -6 matches leftLabel and -7 matches rightLabel, both for real keys and for the calls
	 * from onSelect.
	 */
	public final void handleKey(int keyCode, int action) {
		if (name.equals("termspanel")) {
			if (action == -6) {
				((MIDlet) app).storedRecords[1] = ValueCodec
						.encodeStringFlag("termsKey", true);
				((MIDlet) app).saveProfile();
				((MIDlet) app).saveLog();
				((MIDlet) app).saveStores();
				app.getGameEngine().show("home");
			} else if (action == -7) {
				app.onExit();
			} else {
				super.handleKey(keyCode, action);
			}
		} else if (name.equals("upgradePanel")) {
			if (action == -7) {
				// Declining a forced upgrade exits; declining an optional one returns home.
				if (upgradeInfo.getForced()) {
					app.onExit();
				} else {
					app.getGameEngine().show("home");
				}
			} else if (action == -6) {
				// The app quits after the platform request; if the connection is not found, the
				// trace is printed and the app stays open.
				try {
					((javax.microedition.midlet.MIDlet) app)
							.platformRequest(upgradeInfo.getUrl());
					app.quitApp();
				} catch (ConnectionNotFoundException ex) {
					ex.printStackTrace();
				}
			} else {
				super.handleKey(keyCode, action);
			}
		} else {
			super.handleKey(keyCode, action);
		}
	}

	public final void onSelect() {
		Component focused = getFocused();
		if (focused == callButton) {
			try {
                                LogBuffer.log(8001, null);
				String tel = LocalizedStrings.call118PhoneNumber;
				// Spaces are removed from the number before it becomes a tel: URI. Following MIDP,
				// the app quits only when platformRequest returns true, meaning the request needs
				// the app to exit first.
				tel = GekkoMIDlet.replaceAll(tel, " ", "");
				if (((javax.microedition.midlet.MIDlet) app).platformRequest("tel:" + tel)) {
					app.quitApp();
				}
			} catch (ConnectionNotFoundException ex) {
				ex.printStackTrace();
			}
		} else if (focused == helpButton) {
			// The buttons replay the soft-key action codes through handleKey, passing the same
			// value as key and action.
			handleKey(-6, -6);
		} else if (focused == exitButton) {
			handleKey(-7, -7);
		}
	}

	protected final boolean isModal() {
		return false;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError for the
	 * constructor.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
