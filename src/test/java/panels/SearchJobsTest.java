package panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import components.SuggestionPanel;
import components.list.BarItem;
import components.list.ResultActionItem;
import components.list.SearchResultsItem;
import midlet.AppHarness;
import midlet.MIDlet;
import network.PagedListings;

/**
 * Search jobs J5-J31 of issue 9, by keys from home against the stub server; one app run, tests in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {
	/**
	 * One app for the class, so tests depend on name order: j12 ends on listDetails, and j16 and
	 * j25 start there.
	 */
	static MIDlet app;
	/** URLs the app handed to the host (platformRequest). */
	static final Vector requested = new Vector();

	@BeforeClass
	public static void startAndAcceptTerms() throws Exception {
		System.setProperty("microedition.pim.version", "1.0"); // a phone with JSR-75, as run.sh starts it
		app = AppHarness.start("termspanel");
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				// Keeps what follows the last ": " of the host's message, the URL handed over.
				requested.addElement(text.substring(text.lastIndexOf(": ") + 2));
			}
		});
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
	}

	@Test
	public void j05KeywordSearchPagesThroughResults() throws Exception {
		search("2"); // "a": 31 yellow, 8 white listings
		AppHarness.waitFor("results");
		// Nine listings per page: 1-9 and then 10-18 of 31.
		assertEquals("<b>a</b><br/>1-9 / 31", header());
		assertEquals("Antikvariaatti Vanha Kirja", results().getFirstItem().getName());
		AppHarness.press(Canvas.RIGHT, -4);
		waitForHeader("<b>a</b><br/>10-18 / 31");
		assertEquals("Kalevan Apteekki", results().getFirstItem().getName());
		AppHarness.press(Canvas.LEFT, -3);
		waitForHeader("<b>a</b><br/>1-9 / 31");
		// J31: the search carried the usage log: registration (8500) and home shown (0)
		assertTrue(AppHarness.server.answers.actions.get(0).startsWith("8500 "));
	}

	@Test
	public void j05KeywordNothingMatchesSaysNoResults() throws Exception {
		search("77"); // "q"
		AppHarness.waitFor("gekkoDialogPanel");
		assertTrue(dialogText().indexOf("Ei hakutuloksia") >= 0);
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
	}

	@Test
	public void j05EmptyKeywordSearchesEverything() throws Exception {
		search("");
		AppHarness.waitFor("results");
		assertEquals(31, results().getTotalCount());
	}

	@Test
	public void j06SuggestionsFollowTheTypedText() throws Exception {
		clearKeyword();
		SuggestionPanel field = (SuggestionPanel) get(GameView.currentPanel, NearbyState.class, "searchField");
		type("55 2"); // "ka"
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("comboBoxListPanel");
		Thread.sleep(300);
		assertEquals(field.getText(), 14, field.getItemCount()); // 7 names and 7 words starting with "ka"
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("home");
		assertEquals("Kahvila Pikkupuoti", field.getText());
	}

	@Test
	public void j11AlsoFoundRowGoesWithTheSearchThatHasIt() throws Exception {
		search("44 666"); // "ho": 2 yellow, 1 white, so "also found in white"
		AppHarness.waitFor("results");
		search("44 666 8"); // "hot": 2 yellow, no white
		AppHarness.waitFor("results");
		waitForHeader("<b>hot</b><br/>1-2 / 2");
		// Only the map row. The "also found" row of the earlier "ho" search must not carry over.
		assertEquals(1, rows(GameView.currentPanel, ResultsPanel.class, "resultsList").length); // map only
	}

	@Test
	public void j11AlsoFoundSwitchesBetweenYellowAndWhite() throws Exception {
		search("44 666"); // "ho": 2 yellow, 1 white
		AppHarness.waitFor("results");
		assertEquals(2, results().getTotalCount());
		// UP from the first listing lands on the row above the listings.
		AppHarness.press(Canvas.UP, -1); // the row "also found in white" over the listings
		AppHarness.press(Canvas.FIRE, -5);
		waitForHeader("<b>ho</b><br/>1-1 / 1");
		assertEquals("Korhonen Anna", results().getFirstItem().getName());
		assertEquals(2, rows(GameView.currentPanel, ResultsPanel.class, "resultsList").length); // map, also found
		AppHarness.press(Canvas.UP, -1); // "also found in yellow"
		AppHarness.press(Canvas.FIRE, -5);
		waitForHeader("<b>ho</b><br/>1-2 / 2");
	}

	@Test
	public void j12DetailsShowTheListingAndJ13To15ItsRowsCallMailAndBrowse() throws Exception {
		search("44 666 8"); // "hot"
		AppHarness.waitFor("results");
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("listDetails");
		Panel details = GameView.currentPanel;
		String text = ((com.veltenia.components.TextInputItem) get(details, ResultDetailsPanel.class, "detailsForm")).getText();
		assertTrue(text, text.startsWith("1. <b>Hotelli Asema</b><br/>Rautatienkatu 18"));
		// These three FIREs are expected to hand tel:, mailto: and http: URLs to the host in that
		// order.
		AppHarness.press(Canvas.FIRE, -5);
		downTo(ResultActionItem.class);
		AppHarness.press(Canvas.FIRE, -5);
		downTo(ResultActionItem.class);
		AppHarness.press(Canvas.FIRE, -5);
		// Gives the host messages time to reach the listener.
		Thread.sleep(500);
		assertEquals("[tel:03 2123 412, mailto:asema@hotelli.example, http://www.hotelliasema.example]",
				requested.toString());
	}

	@Test
	public void j16SaveToContacts() throws Exception {
		AppHarness.waitFor("listDetails");
		downTo(BarItem.class); // "Tallenna"
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("gekkoDialogPanel");
		AppHarness.press(-6, -6); // "Kyllä"
		Thread.sleep(500);
		AppHarness.waitFor("gekkoDialogPanel");
		assertTrue(dialogText().indexOf("Tallennettu") >= 0);
		// A null object reads the static contacts field of the PIM class.
		Vector contacts = (Vector) get(null, javax.microedition.pim.PIM.class, "contacts");
		assertEquals(1, contacts.size());
		AppHarness.press(-6, -6);
		AppHarness.waitFor("listDetails");
	}

	@Test
	public void j25CategoryOfAListingSearchesThatCategory() throws Exception {
		AppHarness.waitFor("listDetails");
		downTo(SearchResultsItem.class); // "Hotellit"
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("searchByCategoryPanel");
		// An empty keyword inside a category returns the whole category, here 2 hotels.
		search("");
		AppHarness.waitFor("results");
		assertEquals(2, results().getTotalCount());
	}

	@Test
	public void j27ShowLastBringsBackTheLastResults() throws Exception {
		search("44 666"); // "ho"
		AppHarness.waitFor("results");
		toHome();
		menu(0); // "Näytä viimeinen"
		AppHarness.waitFor("results");
		assertEquals("<b>ho</b><br/>1-2 / 2", header());
	}

	/** J7; runs last, as the map it ends on keeps popping up its place. */
	@Test
	public void j90LocationOnlySearchShowsThePlaceJ07() throws Exception {
		// The "j90" name is what sorts this test after all the others under NAME_ASCENDING.
		clearKeyword();
		AppHarness.press(Canvas.DOWN, -2); // "Mistä?"
		clear((SuggestionPanel) get(GameView.currentPanel, NearbyState.class, "locationField"));
		type("8 2 6 7"); // "tamp"
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("mapUserGuide"); // the first map comes with its guide over it
		// The guide is the current panel, so the map beneath it is looked up by name.
		Panel map = app.getGameEngine().findPanel("showLocationListing");
		assertEquals("showLocationListing", map.name);
		assertEquals("Tampere", ((data.Venue) get(map, MapPanel.class, "selectedLocation")).getName());
	}

	// ---- helpers

	/** From wherever the app is, back to home (or its other names) by the right soft key. */
	static void toHome() throws Exception {
		// At most six right soft key presses. The assert then fails if home is deeper than that.
		for (int i = 0; i < 6 && !(GameView.currentPanel instanceof NearbyState); i++) {
			AppHarness.press(-7, -7);
			Thread.sleep(300);
		}
		assertTrue(GameView.currentPanel instanceof NearbyState);
	}

	/** On home: types the keyword (keypad digits, a space between letters of one key) and selects Hae. */
	static void search(String keys) throws Exception {
		clearKeyword();
		type(keys);
		// Two DOWNs move from the keyword field past "Mistä?" to "Hae".
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
	}

	/** Back home, up to the keyword field, which is cleared. */
	static void clearKeyword() throws Exception {
		toHome();
		Object field = get(GameView.currentPanel, NearbyState.class, "searchField");
		// At most six UPs, whichever field of home has the focus.
		for (int i = 0; i < 6 && GameView.currentPanel.getFocused() != field; i++) {
			AppHarness.press(Canvas.UP, -1);
		}
		clear((SuggestionPanel) field);
	}

	/** The clear key until the field is empty. */
	static void clear(SuggestionPanel field) throws Exception {
		// At most 40 clear key presses, so longer text would not be fully emptied.
		for (int i = 0; i < 40 && field.getText().length() > 0; i++) {
			key(-8);
		}
	}

	/** In the details, DOWN (which scrolls before it moves on) until another row of that type is selected. */
	static void downTo(Class type) throws Exception {
		ScrollableList list = (ScrollableList) get(GameView.currentPanel, ResultDetailsPanel.class, "resultList");
		Object from = list.getSelectedItem();
		// The selection must both leave the starting row and land on the given type. The limit is
		// 60, as DOWN scrolls tall rows before moving on.
		for (int i = 0; i < 60 && (list.getSelectedItem() == from || !type.isInstance(list.getSelectedItem())); i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
	}

	/** Opens the menu by the left soft key and selects its command at that index. */
	static void menu(int index) throws Exception {
		AppHarness.press(-6, -6);
		AppHarness.waitFor("gekkoMenuPanel");
		for (int i = 0; i < index; i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(Canvas.FIRE, -5);
	}

	static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			if (keys.charAt(i) == ' ') {
				// The pause lets the pending letter commit before the next press. For example, "44
				// 33" gives "he".
				Thread.sleep(800);
			} else {
				key(keys.charAt(i));
			}
		}
		// The last letter needs the same pause to commit before the caller's next key.
		Thread.sleep(900);
	}

	static void key(int code) throws Exception {
		Thread.sleep(250); // keys closer than 100 ms after the last input are dropped
		GekkoMIDlet.getCurrentScreen().keyPressed(code);
	}

	static PagedListings results() throws Exception {
		return (PagedListings) get(GameView.currentPanel, ResultsPanel.class, "response");
	}

	static String header() throws Exception {
		return ((com.veltenia.components.TextInputItem) get(GameView.currentPanel, ResultsPanel.class, "contentScreen")).getText();
	}

	static void waitForHeader(String text) throws Exception {
		for (int i = 0; i < 100 && !text.equals(header()); i++) {
			Thread.sleep(50);
		}
		assertEquals(text, header());
	}

	static String dialogText() throws Exception {
		Panel dialog = GameView.currentPanel;
		// The dialog's "request" field is read from the dialog's actual class. Element 0 of that
		// field is the shown text.
		return (String) ((Object[]) get(dialog, dialog.getClass(), "request"))[0];
	}

	static ListRow[] rows(Panel panel, Class type, String field) throws Exception {
		return ((ScrollableList) get(panel, type, field)).getItems();
	}

	static Object get(Object o, Class type, String name) throws Exception {
		// getDeclaredField finds only fields declared by that exact class, so callers pass the
		// declaring class (MenuPanel for "list", for example). For a static field, o is null.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
