package panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GameView;

import components.list.ImageLabelItem;
import data.Venue;
import midlet.AppHarness;

/**
 * J26 of issue 9: a search within one category with sponsored listings shows their banners above the results; one app
 * run, tests in name order, helpers from SearchJobsTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BannerJobTest {
	@BeforeClass
	public static void startAndAcceptTerms() throws Exception {
		// With the tests run in name order, the second starts on the listing the first one opened.
		SearchJobsTest.startAndAcceptTerms();
	}

	@Test
	public void j26BannerRowsOpenTheSponsoredListing() throws Exception {
		SearchJobsTest.search("2 7 8"); // "apt": the pharmacies, two of them sponsored
		AppHarness.waitFor("results");
		ScrollableList banners = (ScrollableList) SearchJobsTest.get(GameView.currentPanel, ResultsPanel.class, "resultsList");
		ListRow[] rows = banners.getItems();
		// The first two rows are the banners.
		assertTrue(rows[0] instanceof ImageLabelItem);
		assertTrue(rows[1] instanceof ImageLabelItem);
		// Up to 8 presses until the list has focus on row 0; the starting focus is not assumed.
		for (int i = 0; i < 8 && !(GameView.currentPanel.getFocused() == banners && banners.getSelectedIndex() == 0); i++) {
			AppHarness.press(Canvas.UP, -1);
		}
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("listingAdvert");
		Venue shown = (Venue) SearchJobsTest.get(GameView.currentPanel, ResultDetailsPanel.class, "currentResult");
		assertEquals("Keskustan Apteekki", shown.getName());
	}

	@Test
	public void j26RedirectBannerOpensTheWebPage() throws Exception {
		// This returns from the listing that the first test left open.
		AppHarness.press(-7, -7); // "Takaisin"
		AppHarness.waitFor("results");
		ScrollableList banners = (ScrollableList) SearchJobsTest.get(GameView.currentPanel, ResultsPanel.class, "resultsList");
		for (int i = 0; i < 8 && !(GameView.currentPanel.getFocused() == banners && banners.getSelectedIndex() == 1); i++) {
			AppHarness.press(Canvas.DOWN, -2);
		}
		AppHarness.press(Canvas.FIRE, -5);
		// Opening a web page changes no panel, so there is no waitFor; requested should then hold
		// just this URL.
		Thread.sleep(500);
		assertEquals("[http://www.kalevanapteekki.example]", SearchJobsTest.requested.toString());
	}
}
