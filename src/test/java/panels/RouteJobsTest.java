package panels;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GameView;

import components.SuggestionPanel;

import data.RouteList;
import data.Waypoint;
import midlet.AppHarness;
import midlet.MIDlet;

/** Route jobs (J23, J24) and a place picked on the map for a search (J9): routes asked for from the map's pop-up, by keys, against the stub server. */
public class RouteJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		MapJobsTest.start();
	}

	/** The map, FIRE ("what is here"), "Reitti tänne", the start typed as "herv", then "Reitti". */
	static RouteList routeHere() throws Exception {
		if (MapJobsTest.openMap().getRoute() != null)
			menu(0); // "Tyhjennä reitti" of an earlier test: FIRE would open the route point there
		AppHarness.press(Canvas.FIRE, -5);
		InfoPanel info = (InfoPanel) GameView.currentPanel;
		// Waits up to 5 s for the server's description of the place before moving through the
		// rows.
		for (int i = 0; i < 100 && info.getLocation().getDescription() == null; i++)
			Thread.sleep(50);
		ScrollableList rows = (ScrollableList) info.getItemAt(0);
		for (int i = 0; i < 20 && rows.getSelectedIndex() < 4; i++) // to "Reitti tänne"; the rows are taller than a key's scroll
			AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("mapDirectionTo");
		// The keypad spelling of "herv": 44 h, 33 e, 777 r, 888 v.
		MapJobsTest.type("44 33 777 888");
		for (int i = 0; i < 3; i++) // "Autolla", "Kävellen", "Reitti"
			AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		return waitRoute(null);
	}

	/** Waits for a route other than old to be shown on the map. */
	static RouteList waitRoute(RouteList old) throws Exception {
		return waitRoute(old, "mapRoute");
	}

	static RouteList waitRoute(RouteList old, String panel) throws Exception {
		// Both conditions must hold: a new RouteList object and the named panel shown. The loop
		// gives up after 5 s, and waitFor then checks the panel.
		for (int i = 0; i < 100 && (MIDlet.getRouteList() == old || !panel.equals(GameView.currentPanel.name)); i++)
			Thread.sleep(50);
		AppHarness.waitFor(panel);
		return MIDlet.getRouteList();
	}

	/** Opens the menu and picks its row at index. */
	static void menu(int index) throws Exception {
		AppHarness.press(-6, -6);
		AppHarness.waitFor("gekkoMenuPanel");
		for (int i = 0; i < index; i++)
			AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5);
		// Gives the chosen command time to act before the next key is pressed.
		Thread.sleep(300);
	}

	static String step(RouteList r, int i) {
		return ((Waypoint) r.getItems().elementAt(i)).getName();
	}

	@Test
	public void j23RouteToThePlaceFromATypedStart() throws Exception {
		RouteList r = routeHere();
		assertEquals("Kebab & Grilli Hervanta", r.getFirstStop().getDisplayName());
		// The last stop is the place picked on the map, at MapJobsTest.LAT.
		assertEquals(MapJobsTest.LAT, r.getLastStop().getLatitude(), 1e-9);
		assertEquals("9,6 km", r.getDistance());
		assertEquals("12 min", r.getTime()); // driving
		assertTrue(step(r, 0), step(r, 0).startsWith("Lähde pohjoiseen"));
		assertEquals("Olet perillä", step(r, r.getItems().size() - 1));
		// Identity, not equality: the map draws the very route object the app holds.
		assertTrue(((MapPanel) GameView.currentPanel).getView().getRoute() == r);
	}

	@Test
	public void j24TheListReversesAndWalks() throws Exception {
		RouteList r = routeHere();
		menu(0); // "Näytä listaus"
		AppHarness.waitFor("routelist");
		menu(1); // "Käänteinen reitti"
		RouteList back = waitRoute(r, "routelist");
		// Reversing swaps the same stop objects end for end; it does not make copies.
		assertSame(r.getLastStop(), back.getFirstStop());
		assertSame(r.getFirstStop(), back.getLastStop());
		assertEquals("Olet perillä", step(back, back.getItems().size() - 1));
		menu(2); // "Kävellen / Autolla"
		RouteList walk = waitRoute(back, "routelist");
		assertSame(back.getFirstStop(), walk.getFirstStop());
		assertEquals("1 h 55 min", walk.getTime());
		menu(0); // "Näytä kartalla"
		AppHarness.waitFor("mapRoute");
		assertSame(walk, ((MapPanel) GameView.currentPanel).getView().getRoute());
	}

	@Test
	public void j24TheMapStepsThroughTheTurnsAndClears() throws Exception {
		RouteList r = routeHere();
		components.MapComponent map = ((MapPanel) GameView.currentPanel).getView();
		// Key 3 opens the detail of the last item, as the next assert checks.
		AppHarness.press(0, '3');
		AppHarness.waitFor("routeDetail");
		assertEquals(r.getItems().size() - 1, r.getSelectedIndex());
		AppHarness.press(-7, -7);
		AppHarness.press(0, '1');
		AppHarness.press(-7, -7);
		Thread.sleep(2500); // the map moves to the start; 4 and 6 step from the shown point
		AppHarness.press(0, '6');
		// After 1 has shown the start, 6 steps forward to item 1.
		assertEquals(1, r.getSelectedIndex());
		AppHarness.press(-7, -7);
		Thread.sleep(2500); // the map moves to the turn
		// Checked within 1e-4 degrees, since the map centre only has to reach the turn.
		assertEquals(((Waypoint) r.getItems().elementAt(1)).getLatitude(), map.getCenterLatitude(), 1e-4);
		menu(3); // "Tyhjennä reitti"
		assertNull(map.getRoute());
		assertNull(MIDlet.getRouteList());
	}

	@Test
	public void j24AStopIsAddedAndRemovedAndAZoomFetchesTheRouteAgain() throws Exception {
		RouteList r = routeHere();
		components.MapComponent map = ((MapPanel) GameView.currentPanel).getView();
		// Six UPs move the centre off the route, so FIRE opens the place info rather than a route
		// point.
		for (int i = 0; i < 6; i++) // off the route
			AppHarness.press(Canvas.UP, -1);
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("retrieveInfo");
		InfoPanel info = (InfoPanel) GameView.currentPanel;
		for (int i = 0; i < 100 && info.getLocation().getDescription() == null; i++)
			Thread.sleep(50);
		AppHarness.press(Canvas.FIRE, -5); // "Lisää reitille", selected first
		RouteList via = waitRoute(r);
		// Three stops: the start, the added place, and the end.
		assertEquals(3, via.getStops().length);
		// The info panel's own location object becomes the middle stop.
		assertSame(info.getLocation(), via.getMiddleStops()[0]);
		AppHarness.press(Canvas.FIRE, -5); // the stop, still at the centre
		AppHarness.waitFor("routeDetail");
		ScrollableList rows = (ScrollableList) GameView.currentPanel.getItemAt(0);
		for (int i = 0; i < 20 && rows.getSelectedIndex() < rows.getItemCount() - 1; i++)
			AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5); // "Poista"
		RouteList back = waitRoute(via);
		assertEquals(2, back.getStops().length);
		// Kept by identity. Zooming with # should replace the bounds centre, and the loop waits up
		// to 3 s for that to happen.
		Object asked = back.getBoundsCenter();
		AppHarness.press(0, '#');
		for (int i = 0; i < 60 && back.getBoundsCenter() == asked; i++)
			Thread.sleep(50);
		// The route is fetched again around the map's centre after the zoom.
		assertEquals(map.getCenterLatitude(), back.getBoundsCenter().getLatitude(), 1e-9);
		assertTrue(back.getPoints().size() > 0);
	}

	@Test
	public void routePointsAreDrawnFromTheirZoomUp() {
		RouteList r = new RouteList(new data.Venue(), new data.Venue());
		r.addPoint(new data.LocationPoint(61.1, 23.1, 16));
		r.addPoint(new data.LocationPoint(61.2, 23.2, 2));
		r.addPoint(new data.LocationPoint(61.3, 23.3, 8));
		// A point is kept when its own zoom is at least the asked one. At 7, the points with 16
		// and 8 stay and the one with 2 drops; at 2, all three stay.
		assertEquals(2, r.filterPoints(7).size());
		assertEquals(3, r.filterPoints(2).size());
	}

	@Test
	public void routePointsFetchedAgainBoundTheRouteAnew() {
		RouteList r = new RouteList(new data.Venue(), new data.Venue());
		r.addPoint(new data.LocationPoint(61.9, 23.9, 2));
		// clearPoints must also reset the bounds, or the cleared 61.9/23.9 would remain the
		// maximum instead of p.
		r.clearPoints(); // as a route fetched again for a moved map
		data.LocationPoint p = new data.LocationPoint(61.1, 23.1, 2);
		r.addPoint(p);
		assertSame(p, r.getMaxLatitude());
		assertSame(p, r.getMaxLongitude());
	}

	/** Home, then the location field's drop-down, its row with that label picked. */
	static SuggestionPanel pickWhere(String label) throws Exception {
		((MIDlet) com.veltenia.panels.Panel.midlet).getGameEngine().show("home");
		AppHarness.waitFor("home");
		SuggestionPanel where = (SuggestionPanel) SearchJobsTest.get(GameView.currentPanel, NearbyState.class, "locationField");
		MapJobsTest.type("55 2"); // "ka" as the keyword
		AppHarness.press(Canvas.DOWN, -2); // "Mistä?"
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("comboBoxListPanel");
		Thread.sleep(300);
		data.SearchHistory rows = (data.SearchHistory) SearchJobsTest.get(where, SuggestionPanel.class, "items");
		int index = 0;
		// This loop has no bound, so the label must be among the drop-down rows.
		while (!rows.get(index).getLabel().equals(label))
			index++;
		ScrollableList list = (ScrollableList) SearchJobsTest.get(GameView.currentPanel, com.veltenia.panels.MenuPanel.class, "list");
		assertFalse("no row looks chosen while the focus is on the field", list.getSelectedItem().isActive());
		AppHarness.press(Canvas.DOWN, -2); // from the field to row 0
		for (int i = 0; i < 20 && list.getSelectedIndex() < index; i++) // a row too tall to show whole scrolls first
			AppHarness.press(Canvas.DOWN, -2);
		assertTrue(list.getSelectedItem().isActive());
		AppHarness.press(Canvas.FIRE, -5);
		return where;
	}

	@Test
	public void j09APlacePickedOnTheMapIsSearchedAround() throws Exception {
		SuggestionPanel where = pickWhere("Hae kartalta");
		// The map guide only covers a map in some cases, so it is dismissed only when it shows.
		Thread.sleep(500);
		if ("mapUserGuide".equals(GameView.currentPanel.name))
			AppHarness.press(-6, -6);
		AppHarness.waitFor("selectOnMapLocation");
		// Three RIGHTs move the centre away. The centre is read afterwards, so the asserts use the
		// place actually picked.
		for (int i = 0; i < 3; i++)
			AppHarness.press(Canvas.RIGHT, -4);
		components.MapComponent map = ((MapPanel) GameView.currentPanel).getView();
		double lat = map.getCenterLatitude(), lon = map.getCenterLongitude();
		AppHarness.press(Canvas.FIRE, -5);
		AppHarness.waitFor("searchSelectOnMap");
		assertEquals("Hae kartalta", where.getText());
		AppHarness.press(Canvas.DOWN, -2);
		AppHarness.press(Canvas.FIRE, -5); // "Hae"
		AppHarness.waitFor("results");
		data.Venue[] found = SearchJobsTest.results().getPage(0); // nearest to the picked place first
		for (int i = 1; i < found.length; i++)
			assertTrue(found[i].getName(), far(found[i - 1], lat, lon) <= far(found[i], lat, lon));
	}

	static double far(data.Venue v, double lat, double lon) {
		// A flat distance in degrees, with longitude scaled by cos(lat). At 61.5°, cos is about
		// 0.477, so 0.01° of longitude counts as about 0.0048°. It is used only to compare order.
		return Math.hypot(v.getLatitude() - lat, (v.getLongitude() - lon) * Math.cos(Math.toRadians(lat)));
	}
}
