package panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GameView;
import com.veltenia.panels.Panel;

import components.SuggestionPanel;
import data.LocationItem;
import data.SearchHistory;
import midlet.AppHarness;
import midlet.LocalizedStrings;
import midlet.MIDlet;

/**
 * Leftovers of the search jobs of issue 9 (J6 remove, J7 lookup, J11 did you mean and its last row, J30 sync), by keys from home against the
 * stub server; one app run (restarted last), tests in name order, helpers from SearchJobsTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchMoreJobsTest {
	/**
	 * One app for the class. The tests rely on name order, so j30 restarts the app and j97 stops
	 * the server only after the others have run.
	 */
	static MIDlet app;

	@BeforeClass
	public static void startAndAcceptTerms() throws Exception {
		app = AppHarness.start("termspanel");
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
	}

	@Test
	public void j06RemovingARecentTakesItOutOfTheDropDown() throws Exception {
		// After this search, "ho" is a recent search.
		SearchJobsTest.search("44 666"); // "ho", a recent from now on
		AppHarness.waitFor("results");
		SearchJobsTest.clearKeyword();
		SuggestionPanel field = (SuggestionPanel) SearchJobsTest.get(GameView.currentPanel, NearbyState.class, "searchField");
		SearchJobsTest.type("44");
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("comboBoxListPanel");
		Thread.sleep(300);
		// Counted before the removal, so the assert can expect exactly one row less.
		int before = field.getItemCount();
		// Moves down until the field offers "Poista" as its action, meaning a removable row is
		// selected. The limit is 8 presses.
		for (int i = 0; i < 8 && !LocalizedStrings.remove.equals(field.getActionLabel()); i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(-7, -7); // "Poista"
		AppHarness.waitFor("gekkoDialogPanel");
		assertTrue(SearchJobsTest.dialogText().endsWith("ho"));
		AppHarness.press(-6, -6); // "Kyllä"
		AppHarness.waitFor("comboBoxListPanel");
		Thread.sleep(300);
		assertEquals(before - 1, field.getItemCount());
		SearchHistory items = (SearchHistory) SearchJobsTest.get(field, SuggestionPanel.class, "items");
		for (int i = 0; i < items.size(); i++) {
			assertFalse(items.get(i) instanceof LocationItem);
		}
		AppHarness.press(-7, -7);
		AppHarness.waitFor("home");
	}

	@Test
	public void j07LookupFromThePlacePopupShowsTheNewPlace() throws Exception {
		searchThePlaceAlone();
		AppHarness.waitFor("mapUserGuide");
		AppHarness.press(-7, -7);
		AppHarness.waitFor("locInfo");
		Panel popup = GameView.currentPanel;
		ScrollableList list = (ScrollableList) SearchJobsTest.get(popup, InfoPanel.class, "listView");
		Object lookup = SearchJobsTest.get(popup, InfoPanel.class, "lookupItem");
		for (int i = 0; i < 8 && list.getSelectedItem() != lookup; i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(Canvas.FIRE, -5); // "Hae osoite"
		AppHarness.waitFor("lookupPanel");
		SearchJobsTest.clear((SuggestionPanel) SearchJobsTest.get(GameView.currentPanel, NearbyState.class, "locationField"));
		SearchJobsTest.type("7 444 7777 7"); // "pisp"
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		// Leaves time for the lookup before the map is awaited.
		Thread.sleep(1500);
		AppHarness.waitFor("showLocationListing");
		Panel map = GameView.currentPanel;
		assertTrue(((data.Venue) SearchJobsTest.get(map, MapPanel.class, "selectedLocation")).getName().startsWith("Pisp"));
	}

	@Test
	public void j11DidYouMeanOffersTheCategoriesAndSearchesTheChosenOne() throws Exception {
		SearchJobsTest.search("55 2 555 2"); // "kala": a word of a shop and of a restaurant
		AppHarness.waitFor("resultsDisambiguation");
		assertEquals("<b>tarkoititko</b>", SearchJobsTest.header());
		// The two categories that both contain the word.
		assertEquals(2, SearchJobsTest.results().getPage(0).length);
		assertEquals("Päivittäistavarakaupat", SearchJobsTest.results().getFirstItem().getName());
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("results");
		assertTrue(SearchJobsTest.header().startsWith("<b>Päivittäistavarakaupat"));
		assertEquals("Kauppahalli Kalevantie", SearchJobsTest.results().getFirstItem().getName());
	}

	@Test
	public void j11DownPastTheLastChoiceKeepsItChosen() throws Exception {
		SearchJobsTest.search("7777 2 88 66 2"); // "sauna": a hotel and a gym
		AppHarness.waitFor("resultsDisambiguation");
		AppHarness.press(Canvas.DOWN, -2); // Kuntosalit, the last row
		// A DOWN past the last row must leave the selection where it is.
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("results");
		assertTrue(SearchJobsTest.header().startsWith("<b>Kuntosalit"));
	}

	/** J30; runs after the other jobs, as it restarts the app. */
	@Test
	public void j30FirstSearchAfterARestartCarriesTheSync() throws Exception {
		// Clears the request log after the restart, so only this run's requests are checked.
		AppHarness.restart("home");
		List<String> got = AppHarness.server.answers.requests;
		got.clear();
		SearchJobsTest.search("2");
		AppHarness.waitFor("results");
		SearchJobsTest.search("44 666");
		AppHarness.waitFor("results");
		// Only the first DO_SEARCH after the restart carries the language sync, config and version
		// request. The later one carries just the search, its metadata and the log.
		assertEquals("DO_SEARCH searchdata metaData LOG_DATA DO_LANGUAGE_SYNC opCoConfigData versionRequest", first(got, "DO_SEARCH"));
		assertEquals("DO_SEARCH searchdata metaData LOG_DATA", got.get(got.size() - 1));
	}

	/** J7 with the server gone; runs after the restart, as it stops the server. */
	@Test
	public void j97LocationOnlySearchWithTheServerGoneSaysSo() throws Exception {
		// The server is never restarted here, so this test has to sort last.
		AppHarness.server.stop();
		searchThePlaceAlone();
		AppHarness.waitFor("gekkoDialogPanel");
		assertEquals(LocalizedStrings.serverError, SearchJobsTest.dialogText());
	}

	/** J7: home, the keyword emptied, the place "tamp" alone searched. */
	private static void searchThePlaceAlone() throws Exception {
		SearchJobsTest.clearKeyword();
		AppHarness.press(Canvas.DOWN, -2); // "Mistä?"
		SearchJobsTest.clear((SuggestionPanel) SearchJobsTest.get(GameView.currentPanel, NearbyState.class, "locationField"));
		SearchJobsTest.type("8 2 6 7"); // "tamp"
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
	}

	/**
	 * Returns the first request whose name is followed by a space, or null when there is none. A
	 * null makes assertEquals fail with the expected text shown.
	 */
	private static String first(List<String> got, String name) {
		for (String request : got)
			if (request.startsWith(name + " "))
				return request;
		return null;
	}
}
