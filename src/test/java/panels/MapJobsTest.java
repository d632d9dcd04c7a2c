package panels;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.veltenia.midlet.GameView;

import components.Tile;
import midlet.AppHarness;
import midlet.MIDlet;

/** Map jobs (J19-J24, J8, J9): one app for the class, each test starts from home. */
public class MapJobsTest {
	static final double LAT = 61.4980, LON = 23.7700;
	static MIDlet app;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the start, so the emulated GPS reports this position.
		System.setProperty("listings.gps.lat", "" + LAT);
		System.setProperty("listings.gps.lon", "" + LON);
		app = AppHarness.start("termspanel");
		AppHarness.press(-6, -6);
		AppHarness.waitFor("home");
		// Waits up to 4 s for the locator; nothing fails if it never reaches status 8.
		for (int i = 0; i < 40 && (MIDlet.getLocator() == null || MIDlet.getLocator().getStatus() != 8); i++)
			Thread.sleep(100);
	}

	/** Home, then "Reitit ja kartat" (the row above the fields), past the first map's guide. */
	static components.MapComponent openMap() throws Exception {
		// An earlier test may have ended elsewhere, so home is shown directly.
		if (!"home".equals(GameView.currentPanel.name)) {
			app.getGameEngine().show("home");
		}
		AppHarness.waitFor("home");
		AppHarness.press(Canvas.UP, -1);
		AppHarness.press(Canvas.UP, -1);
		AppHarness.press(Canvas.FIRE, -5);
		// The guide shows only on the first map of an app run.
		Thread.sleep(500);
		if ("mapUserGuide".equals(GameView.currentPanel.name)) {
			AppHarness.press(-6, -6);
		}
		AppHarness.waitFor("showLocation");
		return ((MapPanel) GameView.currentPanel).getView();
	}

	static Tile waitTile(components.MapComponent map, int x, int y, int zoom) throws Exception {
		Tile t = null;
		// At most 100 x 50 ms = 5 s for the tile to load and get its image.
		for (int i = 0; i < 100 && ((t = map.lookupTile(x + ":" + y + ":" + zoom)) == null || t.getImage() == null); i++)
			Thread.sleep(50);
		assertNotNull("tile " + x + ":" + y + ":" + zoom, t == null ? null : t.getImage());
		return t;
	}

	@Test
	public void j19MapLoadsTilesPansAndZooms() throws Exception {
		components.MapComponent map = openMap();
		int zoom = map.getZoom();
		// There are 8 << (16 - zoom) tiles across. At 16 that is 8 tiles of 45 deg by 22.5 deg; at
		// 15 it is 16 tiles of 22.5 by 11.25.
		double spanLon = 360.0 / (8 << (16 - zoom)), spanLat = 180.0 / (8 << (16 - zoom));
		// floor puts a negative coordinate in the tile to its west or south, matching the -4..3
		// range at zoom 16.
		int x = (int) Math.floor(map.getCenterLongitude() / spanLon), y = (int) Math.floor(map.getCenterLatitude() / spanLat);
		Tile centre = waitTile(map, x, y, zoom);
		assertEquals((y + 1) * spanLat, centre.getLeft(), 1e-6); // north edge
		assertEquals(x * spanLon, centre.getTop(), 1e-6); // west edge
		waitTile(map, x + 1, y, zoom); // a neighbour, asked for as the centre tile is drawn
		double lon = map.getCenterLongitude();
		AppHarness.press(Canvas.RIGHT, -4);
		// One RIGHT press pans a fifteenth of a tile width.
		assertEquals(lon + spanLon / 15, map.getCenterLongitude(), 1e-6);
		AppHarness.press(0, '*');
		// Each '*' lowers the zoom number by one; the sleep gives both steps time to finish.
		AppHarness.press(0, '*');
		Thread.sleep(1500);
		assertEquals(zoom - 2, map.getZoom());
	}

	@Test
	public void j20LocateMeCentresOnTheGpsPosition() throws Exception {
		components.MapComponent map = openMap();
		// Pan away first, so re-centring on '0' can be seen.
		AppHarness.press(Canvas.LEFT, -3);
		assertTrue(Math.abs(map.getCenterLongitude() - LON) > 1e-6);
		AppHarness.press(0, '0');
		Thread.sleep(1200);
		assertTrue(map.isLocating());
		assertEquals(LAT, map.getCenterLatitude(), 1e-9);
		assertEquals(LON, map.getCenterLongitude(), 1e-9);
	}

	@Test
	public void j21FireOnTheMapShowsTheAddressThere() throws Exception {
		openMap();
		AppHarness.press(Canvas.FIRE, -5);
		String shown = GameView.currentPanel.name;
		assertTrue(shown, shown.startsWith("retrieve"));
		InfoPanel info = (InfoPanel) GameView.currentPanel;
		for (int i = 0; i < 100 && info.getLocation().getDescription() == null; i++)
			Thread.sleep(50);
		assertTrue(info.getLocation().getDescription(), info.getLocation().getDescription().indexOf("Tampere") >= 0);
		AppHarness.press(-7, -7);
		AppHarness.waitFor("showLocation");
	}

	/** Multi-tap: groups of one key's presses, with a pause between the groups. */
	static void type(String groups) throws Exception {
		String[] g = groups.split(" ");
		for (int i = 0; i < g.length; i++) {
			for (int j = 0; j < g[i].length(); j++)
				AppHarness.press(0, g[i].charAt(j));
			Thread.sleep(1200);
		}
	}

	@Test
	public void j22FindNearbyFromThePopupShowsPinsAroundThePlace() throws Exception {
		openMap();
		AppHarness.press(Canvas.FIRE, -5);
		InfoPanel info = (InfoPanel) GameView.currentPanel;
		for (int i = 0; i < 100 && info.getLocation().getDescription() == null; i++)
			Thread.sleep(50);
		AppHarness.press(Canvas.FIRE, -5); // "Hae lähimmät", selected first
		AppHarness.waitFor("findnearbyPanel");
		type("7 444 9999 9999 2");
		// Two presses down reach the search row below the field.
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("mapResults");
		Thread.sleep(500); // onShown runs after the panel becomes current
		MapPanel map = (MapPanel) GameView.currentPanel;
		network.PagedListings r = map.getResults();
		assertEquals("Pizzeria Napoli Tammela", r.getPage(0)[0].getDisplayName());
		assertTrue(map.getView().hasItems()); // the pins
		// The map is centred on the centre sent in the reply, not on the place that was tapped.
		assertEquals(r.getLatitude(), map.getView().getCenterLatitude(), 1e-9);
		assertEquals(r.getLongitude(), map.getView().getCenterLongitude(), 1e-9);
	}
}
