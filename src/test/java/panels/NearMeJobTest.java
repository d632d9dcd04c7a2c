package panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.veltenia.midlet.GameView;

import components.SuggestionPanel;
import midlet.AppHarness;
import midlet.MIDlet;

/** J8: "Lähin" in the location field's drop-down asks the server for the GPS position's address. */
public class NearMeJobTest {

	@BeforeClass
	public static void start() throws Exception {
		// The position is set before AppHarness.start, so the app is already started with it in
		// place.
		System.setProperty("listings.gps.lat", "61.4978");
		System.setProperty("listings.gps.lon", "23.7610");
		AppHarness.start("termspanel");
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
		// Waits up to 40 × 100 ms = 4 s for the locator to report status 8. The test goes on after
		// that either way.
		for (int i = 0; i < 40 && (MIDlet.getLocator() == null || MIDlet.getLocator().getStatus() != 8); i++)
			Thread.sleep(100);
	}

	@Test
	public void j08NearMeFillsTheFieldWithTheStreetAddress() throws Exception {
		SuggestionPanel where = RouteJobsTest.pickWhere("Lähin");
		// Waits up to 100 × 50 ms = 5 s for a digit to appear, which would be the house number of
		// the answered address.
		for (int i = 0; i < 100 && !where.getText().matches(".*\\d.*"); i++)
			Thread.sleep(50);
		assertEquals("home", GameView.currentPanel.name);
		// A street name of letters and spaces, then a space and a number.
		assertTrue(where.getText(), where.getText().matches("[A-ZÄÖa-zäö ]+ \\d+.*"));
		assertTrue(AppHarness.server.answers.requests.toString().indexOf("DO_SEARCH_ADDRESS_BY_LONLAT") >= 0);
	}
}
