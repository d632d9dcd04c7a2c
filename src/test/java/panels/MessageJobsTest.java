package panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.veltenia.components.TextInputItem;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;

import components.list.BarItem;
import midlet.AppHarness;

/**
 * J17/J18 (SMS through SendMessagePanel and SMSHandler) and J29 (help, call service) by keys against the stub server,
 * one app for the class. The device's sms:// stand-in prints "SMS to <number>: <text>", read here from stdout.
 */
public class MessageJobsTest {

	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static PrintStream stdout;

	@BeforeClass
	public static void startAtHome() throws Exception {
		stdout = System.out;
		// Output still reaches the real stdout and is copied into out. The lock matters because
		// app threads print while a test resets or reads it.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				stdout.write(b);
				synchronized (out) {
					out.write(b);
				}
			}
		}, true));
		AppHarness.start("termspanel");
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
	}

	@AfterClass
	public static void restoreStdout() {
		System.setOut(stdout);
	}

	/** A key as the phone sends it (digits, clear), after the key debounce. */
	private static void key(int keyCode) throws InterruptedException {
		Thread.sleep(300);
		// Digits and clear are raw key codes for the text field, so they go to keyPressed rather
		// than dispatchAction.
		GekkoMIDlet.getCurrentScreen().keyPressed(keyCode);
	}

	private static void menuCommand(int index, String panel) throws Exception {
		AppHarness.press(-6, -6);
		AppHarness.waitFor("gekkoMenuPanel");
		// index presses down from the first menu row; 2 is "send application", 4 is help.
		for (int i = 0; i < index; i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(-6, -6);
		AppHarness.waitFor(panel);
	}

	/** Types the number into the "Vastaanottaja:" field (replacing what it kept), sends, and returns the dialog text. */
	private static String send(String number) throws Exception {
		// Twelve clear presses empty the field of what it kept from the last send.
		for (int i = 0; i < 12; i++) {
			key(-8);
		}
		for (int i = 0; i < number.length(); i++) {
			key(number.charAt(i));
		}
		synchronized (out) {
			// Reset just before sending, so sent() holds only this send's output.
			out.reset();
		}
		AppHarness.press(-6, -6); // "Lähetä"
		AppHarness.waitFor("gekkoDialogPanel");
		String shown = ((TextInputItem) GameView.currentPanel.getItemAt(0)).getText();
		// The left soft key closes the dialog, then the right soft key hides the panel.
		AppHarness.press(-6, -6);
		AppHarness.press(-7, -7); // "Piilota"
		return shown;
	}

	private static String sent() {
		synchronized (out) {
			return out.toString();
		}
	}

	@Test
	public void sendApplicationTextsTheDownloadLink() throws Exception {
		menuCommand(2, "sendApplicationPanel");
		assertEquals("Esikatselu 17 / 1 / 6", ((TextInputItem) GameView.currentPanel.getItemAt(2)).getText());
		assertEquals("Viesti l\u00e4hetetty", send("040123"));
		assertTrue(sent(), sent().indexOf("SMS to 040123: http://m.example/") >= 0);
		// Each test ends back at home, the next one's starting point.
		AppHarness.waitFor("home");
	}

	@Test
	public void anEmptyNumberIsNotSent() throws Exception {
		menuCommand(2, "sendApplicationPanel");
		assertEquals("Viesti\u00e4 ei voitu l\u00e4hett\u00e4\u00e4", send(""));
		// The failure dialog shows and nothing is printed for the device to send.
		assertTrue(sent(), sent().indexOf("SMS to") < 0);
		AppHarness.waitFor("home");
	}

	@Test
	public void aListingIsTextedWithItsNameAndNumber() throws Exception {
		key(Canvas.KEY_NUM2); // "a" in the keyword field
		// The pause commits the multi-tap letter before moving on.
		Thread.sleep(1200);
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5); // "Hae"
		AppHarness.waitFor("results");
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("listDetails");
		ScrollableList list = (ScrollableList) GameView.currentPanel.getFocused();
		// Stops on the bar row whose action is 4, within 30 presses.
		for (int i = 0; i < 30 && !(list.getSelectedItem() instanceof BarItem
				&& ((BarItem) list.getSelectedItem()).getAction() == 4); i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(Canvas.FIRE, -5); // "Jaa tekstiviestillä"
		AppHarness.waitFor("Send Message");
		assertEquals("Viesti l\u00e4hetetty", send("0401"));
		// The text is name, street, city with postcode, then the number, each on its own line.
		assertTrue(sent(), sent().indexOf("SMS to 0401: Antikvariaatti Vanha Kirja\nHallituskatu 19\nTampere 33200\n03 2123 418") >= 0);
		AppHarness.waitFor("results");
		AppHarness.press(-7, -7);
		AppHarness.waitFor("home");
	}

	@Test
	public void helpCallServiceAndTheMapGuide() throws Exception {
		menuCommand(4, "helpPanel");
		String help = ((TextInputItem) GameView.currentPanel.getItemAt(0)).getText();
		assertTrue(help, help.startsWith("<b>Ohje</b>"));
		AppHarness.press(-7, -7);
		menuCommand(1, "callPanel");
		AppHarness.press(Canvas.DOWN, -2);
		assertEquals("Soita 020000", GameView.currentPanel.getFocused().getText());
		AppHarness.press(Canvas.FIRE, -5); // tel:020000
		AppHarness.press(-7, -7);
		AppHarness.waitFor("home");
		AppHarness.press(Canvas.UP, -1);
		AppHarness.press(Canvas.FIRE, -5); // "Reitit ja kartat": the first map shows the guide over it
		AppHarness.waitFor("mapUserGuide");
		// The guide is an overlay drawn over the showLocation panel.
		assertEquals("showLocation", GameView.currentPanel.overlay.name);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("showLocation");
		AppHarness.press(-7, -7); // "Uusi haku"
		AppHarness.waitFor("home");
	}
}
