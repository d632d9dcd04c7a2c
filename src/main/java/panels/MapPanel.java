/*
 * Drives one map screen that serves ten entry names, each of which prepares the shared
 * MapComponent in its own way. onShow stores what the caller passed: listings, a venue, a location
 * picker or the route. onShown then centres, zooms and fills the view according to the entry name.
 * Menu commands are numeric action codes that handleCommand turns into navigation, route requests
 * or paging. Paging first looks in a Hashtable of result pages keyed by the search parameters; on
 * a miss it sends a search with this panel as listener, and onResponse re-enters the panel as
 * "mapResults", which caches the new page.
 */
package panels;

import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.PanelCommand;
import com.veltenia.panels.Panel;

import components.TileChangeListener;

import data.NamedStop;
import data.RouteList;
import data.Venue;
import data.Waypoint;

import helper.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import network.PagedListings;
import network.ResponseListener;

/**
 * Acts as the ResponseListener for the searches it starts itself in requestMap and requestPage,
 * which both pass this.
 */
public final class MapPanel extends BasePanel implements ResponseListener {
	/**
	 * The single map component, created once in the constructor and added again on every onShown.
	 */
	private components.MapComponent view;
	private TiledImage[] keypadIcons;
	/**
	 * Cleared in onShow and set by any key press; once it is set, drawScrollBar stops painting the
	 * hint bar until the panel is shown again.
	 */
	private boolean keyHandled = false;
	private Venue selectedLocation;
	private PagedListings results;
	/**
	 * Set by onHide and kept by a later "mapResults" show only when the same PagedListings object
	 * comes back, so a returning listing keeps the user's map position while a different one gets
	 * centred.
	 */
	private boolean listingShown = false;
	/**
	 * The arg given to onShow; for "advertListing" the map is centred on the venue only when this
	 * is null.
	 */
	private Object currentArg = null;
	/**
	 * Maps buildCacheKey strings to PagedListings pages; cacheResults adds entries and nothing in
	 * this class removes them.
	 */
	private Hashtable resultCache;
	/**
	 * Static, so the user guide opens only the first time any MapPanel reaches onShown while this
	 * is false.
	 */
	protected static boolean guideShown = false;
	/**
	 * Reset in onEnter, so each info popup in onShown opens at most once per entry.
	 */
	private boolean infoShown = false;
	/**
	 * The NamedStop that asked for a picked position; onSelect sends the chosen Venue to the panel
	 * named by its getName.
	 */
	private NamedStop locationPicker;
	/**
	 * Cached Class of the map component, loaded by name on the first construction and reused after
	 * that.
	 */
	static Class viewClass;

	public MapPanel(GekkoMIDlet app) {
		super(app);
		setEntries(new String[] { "mapResult", "mapResults", "chooseLocation",
				"mapRoute", "showLocationListing", "mapResultSelect",
				"selectOnMapLocation", "showLocation", "myLocation",
				"advertListing" });
		resultCache = new Hashtable();
		// The class is looked up only when viewClass is still null; later constructions reuse the
		// cached Class.
		view = (components.MapComponent) createComponent(viewClass == null ? (viewClass = loadClass("components.MapComponent"))
				: viewClass);
		// Ten icons, where index i loads /keypad<i>.png, so keypadIcons[k] is the icon for number
		// key k in the hint bars.
		keypadIcons = new TiledImage[10];
		for (int i = 0; i < keypadIcons.length; i++) {
			keypadIcons[i] = new TiledImage(GekkoMIDlet
					.loadImage("/keypad" + i + ".png"));
		}
	}

	/**
	 * The type of extra depends on the entry: an Object[] holding a Venue and a PagedListings for
	 * "advertListing", a PagedListings for the result entries, a Venue for the location entries,
	 * and a NamedStop for "selectOnMapLocation". Entries not matched here keep selectedLocation
	 * and results from earlier calls.
	 */
	public final void onShow(String entry, Object arg, Object extra) {
		super.onShow(entry, arg, extra);
		currentArg = arg;
		keyHandled = false;
		if (name.equals("advertListing")) {
			Object[] args = (Object[]) extra;
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof Venue) {
					selectedLocation = (Venue) args[i];
				} else if (args[i] instanceof PagedListings) {
					results = (PagedListings) args[i];
				}
			}
		} else if (name.equals("mapResult")
				|| name.equals("mapResultSelect")) {
			results = (PagedListings) extra;
			selectedLocation = results.getFirstItem();
		} else if (name.equals("showLocationListing")
				|| name.equals("showLocation")) {
			selectedLocation = (Venue) extra;
		} else if (name.equals("mapResults")) {
			// Reference comparison. For example, after page 1 has been shown and hidden, showing
			// the same object again keeps the flag true and onShown skips re-centring. A page 2
			// object is a different reference, so the flag becomes false and the map is centred
			// again.
			listingShown = listingShown && results == extra; // new results are centred on
			results = (PagedListings) extra;
			// Every page shown under "mapResults" is stored so that nextPage and previousPage can
			// show it again without a request.
			cacheResults(results);
		} else if (name.equals("selectOnMapLocation")) {
			locationPicker = (NamedStop) extra;
		}

		// The route is handed to the view on every show, whatever the entry, and may be null.
		RouteList route = MIDlet.getRouteList();
		view.setRoute(route);
		// if returning from route detail, center on selected route item
		Waypoint selectedItem;
		// The assignment inside the condition runs only after the entry and the null route have
		// been checked.
		if (name.equals("mapRoute")
				&& route != null && (selectedItem = route.getSelectedItem()) != null) {
			view.setCenter(selectedItem.getLatitude(), selectedItem
					.getLongitude());
		}
	}

	public final void onEnter() {
		super.onEnter();
		// Lets the info popup in onShown open again after a fresh entry.
		infoShown = false;
	}

	/**
	 * Saves the current map centre as a Venue for MIDlet, then marks the listing as already shown
	 * so a return with the same results keeps this position.
	 */
	public final void onHide() {
		super.onHide();
		Venue venue = new Venue();
		venue.setLatitude(view.getCenterLatitude());
		venue.setLongitude(view.getCenterLongitude());
		MIDlet.setMapPosition(venue);
		listingShown = true;
	}

	public final components.MapComponent getView() {
		return view;
	}

	public final Object getType() {
		return new Integer(1);
	}

	public final Object getExtra() {
		return null;
	}

	/**
	 * Action -7 starts a new search only while the right label equals newSearch ignoring case,
	 * which is compared by upper-casing both. Key 0 toggles location tracking, and any other key
	 * goes to BasePanel.
	 */
	public final void handleKey(int keyCode, int action) {
		keyHandled = true;
		if (action == -7
				&& rightLabel.toUpperCase().equals(
						LocalizedStrings.newSearch.toUpperCase())) {
			NearbyState.returnHome = true;
			app.getGameEngine().show("home");
		} else if (keyCode == Canvas.KEY_NUM0) {
			// When the locator is missing or its status is not 8, a view that is still tracking is
			// switched off; otherwise code 1000 is logged and the user is told the position is
			// unavailable. With status 8, key 0 simply flips the view's tracking.
			if (!isLocating()) {
				if (view.isLocating()) {
					view.setLocating(false, MIDlet.getLocator());
				} else {
					// locating failed, show alert to user
					LogBuffer.log(1000, null);
					showMessage(LocalizedStrings.yourPositionCouldNotBeRetrieved,
							LocalizedStrings.ok, "");
				}
			} else {
				view.setLocating(!view.isLocating(), MIDlet.getLocator());
			}
		} else {
			super.handleKey(keyCode, action); // default behaviors
		}
	}

	/**
	 * The soft-key labels are reset on every show because onShown and getCommands both assign
	 * them. The view is then configured again and filled according to the entry name.
	 */
	public final void onShown() {
		super.onShown();
		leftLabel = LocalizedStrings.menu;
		rightLabel = LocalizedStrings.newSearch;
		middleLabel = LocalizedStrings.select;
		cancelLabel = LocalizedStrings.cancel;
		addComponent(view);
		((MIDlet) app).getNetworkTransport().setListener(view);
		view.setMargins(0, 0, 0, 0);
		view.setPadding(0, 0, 0, 0);
		view.setNetwork(((MIDlet) app).getNetworkRequests());
		view.setMode("viewer");
		view.setTileListener(new TileChangeListener());
		// The map is centred on the advert venue only when onShow got a null arg, and that single
		// venue is shown as the only item.
		if (name.equals("advertListing")) {
			if (currentArg == null) {
				view.setCenter(selectedLocation.getLatitude(), selectedLocation
						.getLongitude());
			}
			view.setItems(new Venue[] { selectedLocation });
			// On the very first show the user guide below opens instead, so the info popup waits
			// until a later show.
			if (guideShown && !infoShown) {
				infoShown = true;
				app.getGameEngine().showWithoutPush("locInfo", selectedLocation);
			}
		} else if (name.equals("mapResult")) {
			// Items in this method and in selectItem always come from getPage(0) of the current
			// listing object.
			System.out.println("SHOW LISTING DISPLAY"
					+ results.getPage(0).length);

			view.setCenter(selectedLocation.getLatitude(), selectedLocation.getLongitude());
			view.setZoom(results.getZoom());
			view.setItems(results.getPage(0));
			if (guideShown && !infoShown) {
				infoShown = true;
				app.getGameEngine().showWithoutPush("itemInfo", results);
			}
		} else if (name.equals("showLocationListing")) {
			view.setCenter(selectedLocation.getLatitude(), selectedLocation.getLongitude());
			view.setItems(new Venue[] { selectedLocation });
			if (guideShown && !infoShown) {
				infoShown = true;
				app.getGameEngine().showWithoutPush("locInfo", selectedLocation);
			}
		} else if (name.equals("mapResultSelect")) {
			if (!listingShown) {
				view.setCenter(selectedLocation.getLatitude(), selectedLocation
						.getLongitude());
			}
			view.stopItems();
			selectedLocation.setSelected(true);
			if (guideShown && !infoShown) {
				infoShown = true;
				app.getGameEngine().showWithoutPush("itemInfo", results);
			}
		} else if (name.equals("mapResults")) {
			System.out.println("***************** LISTING SIZE : "
					+ results.getPage(0).length);
			if (!listingShown) {
				// Centres on the listing's own coordinates rather than on an item, and only when
				// this result set was not shown before.
				view.setCenter(results.getLatitude(), results.getLongitude());
			}
			view.setZoom(results.getZoom());
			view.setItems(results.getPage(0));
		} else if (name.equals("chooseLocation")) {
			view.setItems(null);
			view.setMode("locationPicker");
		} else if (name.equals("mapRoute")) {
			RouteList routelist = MIDlet.getRouteList();
			view.setRoute(routelist);
			view.setMode("viewer");
		} else if (name.equals("selectOnMapLocation")) {
			view.setItems(null);
			// if current position exists center on it
			if (locationPicker.getStop() != null) {
				selectedLocation = locationPicker.getStop();
				view.setCenter(selectedLocation.getLatitude(), selectedLocation
						.getLongitude());
			}
			view.setMode("locationPicker");
		} else if (name.equals("showLocation")) {
			// Only centres the map; the items from earlier shows stay on the view.
			if (!listingShown) {
				view.setCenter(selectedLocation.getLatitude(), selectedLocation
						.getLongitude());
			}
		}

		// Display user guide screen
		if (!guideShown) {
			guideShown = true;
			app.getGameEngine().show("mapUserGuide", null, false, this);
		}
	}

	/**
	 * In the two picker entries, selecting uses the map centre instead of an item and returns
	 * early.
	 */
	public final void onSelect() {
		if (name.equals("chooseLocation")) {
			Venue current = new Venue();
			current.setLatitude(view.getCenter().getLatitude());
			current.setLongitude(view.getCenter().getLongitude());

			// The first selection fills the route's first stop and later ones fill the last stop;
			// a route request is sent after each selection.
			if (view.getRoute().getFirstStop() == null) {
				// first
				view.getRoute().setFirstStop(current);
			} else {
				// second
				view.getRoute().setLastStop(current);

			}
			((MIDlet) app).getNetworkRequests().requestRoute(view.getRoute());
			return;
		} else if (name.equals("selectOnMapLocation")) {
			Venue ret = new Venue();
			ret.setLatitude(view.getCenter().getLatitude());
			ret.setLongitude(view.getCenter().getLongitude());
			// Hands the picked centre to the panel that opened the picker.
			app.getGameEngine().show(locationPicker.getName(), ret, false);
			return;
		}

		// Looks for an item within two text line heights of the centre, for example 28 for a
		// 14-pixel font.
		Object obj = view.findNearestItem(view.getStyle().getFontHeight() * 2);
		if (obj instanceof Waypoint) {
			Waypoint waypoint = (Waypoint) obj;
			view.getRoute().selectItem(waypoint);
			// moveTo takes longitude first, the reverse of setCenter's argument order.
			view.moveTo(waypoint.getLongitude(), waypoint.getLatitude());
			app.getGameEngine().show("routeDetail", null, false, this);
		} else if (obj instanceof Venue) {
			Venue venue = (Venue) obj;
			view.moveTo(venue.getLongitude(), venue.getLatitude());
			// In "showLocationListing" the venue need not belong to results, so it opens locInfo
			// instead of marking a listing.
			if (!name.equals("showLocationListing")) {
				results.setSelectedListing(venue);
				app.getGameEngine().show("itemInfo", results, false, this);
			} else {
				app.getGameEngine().show("locInfo", venue, false, this);
			}
		} else {
			// nothing selected: retrieve info for the map center
			Venue venue = new Venue();
			venue.setLatitude(view.getCenter().getLatitude());
			venue.setLongitude(view.getCenter().getLongitude());
			// With nothing near the centre, a tracking view asks for the user's own location info
			// and any other view asks for info about the centre.
			if (view.isLocating()) {
				app.getGameEngine().show("retrieveMyLocationInfo", venue,
						false, this);
			} else {
				app.getGameEngine().show("retrieveInfo", venue, false, this);
			}
		}
	}

	public final int getDefaultCommand() {
		return 0;
	}

	public final void paintOverlay(Graphics g, int width, int height) {
	}

	protected final boolean isModal() {
		return false;
	}

	public final boolean hasSubmenu() {
		return false;
	}

	/**
	 * Action codes are powers of two: 1 list, 2 white, 4 yellow, 8 clear search, 16 call, 32 help,
	 * 64 quit, 128 next, 256 previous, 512 reverse, 1024 transport and 2048 clear route.
	 * handleCommand dispatches on the same values.
	 */
	public final PanelCommand[] getCommands() {
		leftLabel = LocalizedStrings.menu;
		rightLabel = LocalizedStrings.newSearch;
		middleLabel = LocalizedStrings.select;
		cancelLabel = LocalizedStrings.cancel;
		Vector commands = new Vector();
		if (name.equals("advertListing")) {
			commands.addElement(new PanelCommand(LocalizedStrings.showList,
					1));
		}
		else if (name.equals("mapResult")
				|| name.equals("mapResults")
				|| name.equals("mapResultSelect")) {
			if (view.hasItems()) {
				// Next and Previous commands
				if (results.getPageCount() > results.getPageNum()) {
					commands.addElement(new PanelCommand(LocalizedStrings.next,
							128));
				}
				if (results.getPageNum() > 1) {
					commands.addElement(new PanelCommand(
							LocalizedStrings.previous,
							256));
				}
				commands.addElement(new PanelCommand(LocalizedStrings.showList,
						1));
				// Search type 0 offers the white results and types 1 or 2 offer the yellow
				// results, each only when that total is positive.
				if (results.getSearchType() == 0 && results.getTotalWhiteItems() > 0) {
					commands.addElement(new PanelCommand(
							LocalizedStrings.alsoFoundInWhite,
							2));
				} else if ((results.getSearchType() == 1 || results.getSearchType() == 2)
						&& results.getTotalYellowItems() > 0) {
					commands.addElement(new PanelCommand(
							LocalizedStrings.alsoFoundInYellow,
							4));
				}
			}
		} else if (name.equals("mapRoute")) {
			RouteList route = MIDlet.getRouteList();
			if (route != null) {
				commands.addElement(new PanelCommand(
						LocalizedStrings.showList,
						1));	
				commands.addElement(new PanelCommand(
						LocalizedStrings.reverseRoute,
						512));
				commands.addElement(new PanelCommand(LocalizedStrings.walking
						+ " / " + LocalizedStrings.driving,
						1024));

			}
		}
		// The same tail is added for every entry, and help and quit always come last.
		if (view.hasItems()) {
			commands.addElement(new PanelCommand(LocalizedStrings.clearSearch,
					8));
		}
		if (view.getRoute() != null) {
			commands.addElement(new PanelCommand(LocalizedStrings.clearRoute,
					2048));
		}
		if (MIDlet.profile.isCallEnabled()) {
			commands.addElement(new PanelCommand(LocalizedStrings.call118,
					16));
		}
		commands.addElement(new PanelCommand(LocalizedStrings.help,
				32));
		commands.addElement(new PanelCommand(LocalizedStrings.quit,
				64));
		PanelCommand[] toAdd = new PanelCommand[commands.size()];
		commands.copyInto(toAdd);
		return toAdd;
	}

	public final void handleCommand(PanelCommand cmd) {
		if (cmd.getAction() == 16) {
			app.getGameEngine().show("callPanel");
		}

		else if (cmd.getAction() == 32) {
			app.getGameEngine().show("helpPanel");
		}

		else if (cmd.getAction() == 64) {
			app.onExit();
		}

		else if (cmd.getAction() == 2) {
			// With a parent listing the panel switches back to it; otherwise it runs a new search
			// with level 1 for white or 0 for yellow.
			if (results.getParent() != null) {
				openParent();
			} else {
				requestMap(1);
			}
		} else if (cmd.getAction() == 4) {
			if (results.getParent() != null) {
				openParent();
			} else {
				requestMap(0);
			}
		}

		else if (cmd.getAction() == 8) {
			view.setItems(null);
		}

		else if (cmd.getAction() == 128) {
			nextPage();
		} else if (cmd.getAction() == 256) {
			previousPage();
		}

		else if (cmd.getAction() == 2048) {
			MIDlet.setRouteList((RouteList) null);
			view.setRoute((RouteList) null);
		}

		else if (cmd.getAction() == 1024) {
			RouteList route = view.getRoute();
			RouteList newRoute;
			// Mode 1 becomes 0 and any other mode becomes 1. A copy is requested with route action
			// 1, and the view's route is left unchanged here.
			if (route.getTransportMode() == 1) {
				newRoute = route.copyWithTransportMode(0);
			} else {
				newRoute = route.copyWithTransportMode(1);
			}
			newRoute.setRouteAction(1);
			((MIDlet) app).getNetworkRequests().requestRoute(newRoute);
		}

		else if (cmd.getAction() == 512) {
			// Requests a reversed copy of the route with route action 0.
			RouteList route = view.getRoute().reversed();
			route.setRouteAction(0);
			((MIDlet) app).getNetworkRequests().requestRoute(route);
		}

		else if (cmd.getAction() == 1) {
			// On the route map the list shows the route; in the other entries the action is logged
			// as 17 or 27 by search type, and response type 0 opens the plain result list.
			if (name.equals("mapRoute")) {
				LogBuffer.log(6003, null);
				view.getRoute().setName("routelist");
				app.getGameEngine().show("routelist",
						MIDlet.getRouteList(), true);
				return;
			} else {
				if (results.getSearchType() == 0) {
					LogBuffer.log(17, null);
				} else {
					LogBuffer.log(27, null);
				}
			}
			if (results.getResponseType() == 0) {
				app.getGameEngine().show("results", results, true);
			} else {
				app.getGameEngine().show("resultsDisambiguation", results,
						true);
			}
		}
	}

	/**
	 * Swaps results with its parent and links the old results as the parent's parent, so the same
	 * command swaps back. For example, yellow list A with parent W leaves results as W with W's
	 * parent set to A.
	 */
	private void openParent() {
		PagedListings parent = results.getParent();
		parent.setParent(results);
		results = parent;
		app.getGameEngine().show(name, results);
	}

	/**
	 * Always asks for page 1. The level takes the search type's place in the request, so the new
	 * results come from the other directory.
	 */
	private void requestMap(int level) {
		((MIDlet) app).getNetworkRequests()
				.requestSearch(results.getKeyword(),
						results.getLocationName(),
						results.getCategoryKey(), results.getLocationKey(),
						results.getSearchLatitude(), results.getSearchLongitude(), level,
						1, GekkoMIDlet.getScreenWidth(), getWidth(), "map",
						true, getRequestWidth(), this);
	}

	/**
	 * Status 0 shows the listing and status 3 reports no results; any other status is ignored.
	 * Errors while showing are printed so updateScreen still runs.
	 */
	public final void onResponse(PagedListings listing) {
		if (0 == listing.getStatus()) {
			try {
				if (listing.getResponseType() == 0) {
					app.getGameEngine().show("mapResults", listing);
				} else {
					app.getGameEngine().show("resultsDisambiguation",
							listing, true);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			app.updateScreen();
		} else if (3 == listing.getStatus()) {
			showMessage(LocalizedStrings.noResults, LocalizedStrings.ok, "");
		}
	}

	private void nextPage() {
		// Moves one page relative to the current one; showCachedPage checks the bounds.
		showCachedPage(results, results.getPageNum() + 1);
	}

	private void previousPage() {
		showCachedPage(results, results.getPageNum() - 1);
	}

	private void showCachedPage(PagedListings listing, int selected) {
		// For example, Next on page 3 of 3 asks for page 4, which is above pageCount, so nothing
		// happens.
		if (selected <= 0 || selected > results.getPageCount()) {
			// No movement allowed. Either we are on the first page and trying
			// to use the
			// back command, or the last page and trying to use the next
			// command.
			return;
		}
		// The key has the same parameter order as in cacheResults, so a page stored there is found
		// here.
		PagedListings toShow = (PagedListings) resultCache
				.get(buildCacheKey(listing.getKeyword(),
						listing.getLocationName(), listing.getSearchLatitude(), listing
								.getSearchLongitude(), listing.getCategoryKey(), listing
								.getLocationKey(), selected, listing.getSearchType()));
		if (toShow == null) {
			// We do not have this page cached, so do a request to download it
			// using the query
			// params of the last download.
			requestPage(selected);
		} else {
			// Show the cached page.
			app.getGameEngine().show("mapResults", toShow);
		}
	}

	/**
	 * Joins the search params with a separator into a key for the search
	 * result cache.
	 */
	private static String buildCacheKey(String param1, String param2,
			String param3, String param4, String param5, String param6,
			int param7, int param8) {
		// Each string goes through Strings.nullToEmpty. For example, ("cafe", "Rome", "1.5",
		// "2.5", "c1", "l1", 2, 0) gives "cafe*#*Rome*#*1.5*#*2.5*#*c1*#*l1*#*2*#*0".
		String paramSep = "*#*";
		return Strings.nullToEmpty(param1) + paramSep
				+ Strings.nullToEmpty(param2) + paramSep
				+ Strings.nullToEmpty(param3) + paramSep
				+ Strings.nullToEmpty(param4) + paramSep
				+ Strings.nullToEmpty(param5) + paramSep
				+ Strings.nullToEmpty(param6) + paramSep + param7 + paramSep
				+ param8;
	}

	/**
	 * Reuses every query field of the current listing, including its search type, and changes only
	 * the page number.
	 */
	private void requestPage(int selected) {
		((MIDlet) app).getNetworkRequests()
				.requestSearch(results.getKeyword(),
						results.getLocationName(),
						results.getCategoryKey(),
						results.getLocationKey(),
						results.getSearchLatitude(),
						results.getSearchLongitude(),
						results.getSearchType(), selected, GekkoMIDlet.getScreenWidth(),
						getWidth(), "map", true, getRequestWidth(), this);
	}

	private void cacheResults(PagedListings listing) {
		PagedListings cached = (PagedListings) resultCache.get(buildCacheKey(
				listing.getKeyword(),
				listing.getLocationName(), listing.getSearchLatitude(), listing.getSearchLongitude(),
				listing.getCategoryKey(), listing.getLocationKey(), listing.getPageNum(),
				listing.getSearchType()));

		// The first listing stored under a key wins; a later listing with the same key is not
		// stored.
		if (cached == null) {
			resultCache.put(
					buildCacheKey(listing.getKeyword(),
							listing.getLocationName(), listing.getSearchLatitude(), listing
									.getSearchLongitude(), listing.getCategoryKey(), listing
									.getLocationKey(), listing.getPageNum(), listing
									.getSearchType()), listing);
		}
	}

	public final void drawScrollBar(Graphics g, int width, int height, Decorator dec) {
		super.drawScrollBar(g, width, height, dec);
		// At most one hint bar is painted, and none once a key has been pressed since onShow.
		if (keyHandled) {
			return;
		}
		if (name.equals("mapResults")) {
			paintResultsCount(g);
		} else if (!view.hasItems() && view.getRoute() != null) {
			paintListingHint(g);
		} else if (name.equals("selectOnMapLocation")
				|| name.equals("showLocation")) {
			if (isLocating()) {
				paintPickHint(g);
			}
		}
	}

	/**
	 * True only when a locator exists and its status is 8.
	 */
	private static boolean isLocating() {
		if (MIDlet.getLocator() != null
				&& MIDlet.getLocator().getStatus() == 8) {
			return true;
		}
		return false;
	}

	private void paintResultsCount(Graphics g) {
		int totals = results.getTotalCount(); 

		// Nine results per page, rounded up: 20 results give 2 full pages plus a remainder of 2,
		// so 3 pages.
		int pages = (totals / 9) + (((totals % 9) != 0) ? 1 : 0);
		String text = LocalizedStrings.page + " " + results.getPageNum() + " "
				+ LocalizedStrings.of + " " + pages;

		TiledImage[] icons = null;

		// The last page shows keys 1 to the remainder, for example 1 and 2 for 20 results. A full
		// last page, as with 18 results, ends at key 9, and every other page shows 1 and 9.
		if (pages == results.getPageNum()) {
			// a full last page ends at key 9
			icons = new TiledImage[] { keypadIcons[1],
					keypadIcons[(totals % 9) == 0 ? 9 : (totals) % 9] };
		} else {
			icons = new TiledImage[] { keypadIcons[1], keypadIcons[9] };
		}
		// The bar is the panel width minus the margin on both sides.
		BasePanel.drawBar(g, getWidth() - BasePanel.margin.getSize() * 2,
				GekkoMIDlet.getScreenWidth(), text, icons, false);
	}

	private void paintListingHint(Graphics g) {
		String prompt = LocalizedStrings.infoNavigationTitle;
		BasePanel.drawBar(g, getWidth() - BasePanel.margin.getSize() * 2,
				GekkoMIDlet.getScreenWidth(), prompt, new TiledImage[] { keypadIcons[5] },
				true);
	}

	private void paintPickHint(Graphics g) {
		String prompt = LocalizedStrings.goToMyLocation;
		BasePanel.drawBar(g, getWidth() - BasePanel.margin.getSize() * 2,
				GekkoMIDlet.getScreenWidth(), prompt, new TiledImage[] { keypadIcons[0] }, true);
	}

	/**
	 * Ignores indexes outside the first page, null entries and entries whose coordinates the map
	 * rejects. itemInfo is closed and reopened so that it shows the new selection.
	 */
	public final void selectItem(int location) {
		if (results == null) {
			return;
		}
		Venue[] places = results.getPage(0);
		if (location >= 0 && location < places.length) {
			Venue potential = places[location];
			if (potential != null
					&& components.MapComponent.isValidLatitude(potential.getLatitude())
					&& components.MapComponent.isValidLongitude(potential.getLongitude())) {
				results.setSelectedListing(places[location]);
				view.moveTo(places[location].getLongitude(), places[location]
						.getLatitude());
				app.getGameEngine().closePanel("itemInfo");
				app.getGameEngine().showWithoutPush("itemInfo", results);
			}
		}
	}

	public final PagedListings getResults() {
		return results;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * constructor does not have to declare it.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
