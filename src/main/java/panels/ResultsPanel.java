/*
 * Shows search results, the alternative "did you mean" lists and a route's steps on one panel,
 * picking its mode from the panel name it was entered under. Each paged search response arrives
 * through onShow and is cached under a key built from its search fields, page and type. onEnter
 * then builds the header text and row lists from the current response. Paging, switching between
 * listing types and opening an alternative either reuse a cached response or send a new search
 * with this panel as the listener. onResponse re-shows the panel with the reply. The numeric
 * command actions chosen in the command builders are the same ones dispatched in handleCommand.
 */
package panels;

import com.veltenia.components.Component;
import com.veltenia.components.TextInputItem;
import com.veltenia.components.list.ImageItem;
import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.PanelCommand;
import com.veltenia.panels.Panel;

import components.list.BulletItem;
import components.list.HeadingItem;
import components.list.ImageLabelItem;
import components.list.ListingDetailItem;
import components.list.ListingItem;
import components.list.LocationItem;
import components.list.OpenListingItem;
import components.list.ResultActionItem;
import components.list.ResultItem;
import components.list.SeparatorItem;

import data.MapListingViewHandler;
import data.RouteList;
import data.Venue;
import data.Waypoint;

import helper.LastViewStore;
import helper.Strings;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import network.PagedListings;
import network.ResponseListener;

import themes.GreyFillTheme;
import themes.RedFillTheme;

public final class ResultsPanel extends BasePanel implements ResponseListener {

	/**
	 * Set by openListing when a category alternative is chosen, and printed in bold at the start
	 * of the results header.
	 */
	public static String categoryName;

	private TextInputItem contentScreen;
	private ScrollableList resultsList;
	private ScrollableList listItems;
	private ScrollableList disambiguationList;

	/**
	 * Current page of results; paging, merging and the command list all read it, and it is
	 * replaced when a cached or newly shown page takes over.
	 */
	private PagedListings response;

	private BulletItem allResultsItem;
	private BulletItem actionItem;

	private ImageLabelItem nextPageItem;
	private ImageLabelItem prevPageItem;

	/**
	 * Maps keys from buildCacheKey to responses, so returning to a page already seen needs no new
	 * request.
	 */
	private Hashtable responseCache;

	/**
	 * Holds the int pair from saveState, either passed in through onShow or stored by pause, until
	 * onShown restores focus and selection from it.
	 */
	private Object savedState;

	private Image bulletImage;
	private Image bulletPrevImage;

	/**
	 * In disambiguation modes, buildListItems splits the sub-listings into image-less listings and
	 * image adverts here. Both arrays only grow, so they are cleared before each rebuild.
	 */
	private Venue[] listings;
	private Venue[] adverts;
	/**
	 * Set just before a listing-type switch request, so onResponse logs that switch once when its
	 * reply arrives.
	 */
	private boolean pendingFetch = false;

	// Cached class references used by createComponent.
	static Class formClass;
	/**
	 * Shared by all instances and loaded on first construction only.
	 */
	static Class listClass;

	/**
	 * The four entry names are the modes this one panel serves. The first list creation loads and
	 * caches listClass, and the next two lists rely on it already being set.
	 */
	public ResultsPanel(GekkoMIDlet app) {
		super(app);

		setEntries(new String[] { "results", "routelist", "resultsDisambiguation", "resultsMapDisambiguation"} );

		responseCache = new Hashtable();
		contentScreen = (TextInputItem) createComponent(ResultsPanel.formClass == null ? ResultsPanel.formClass = ResultsPanel.loadClass("com.veltenia.components.TextInputItem") : ResultsPanel.formClass, MIDlet.menuTheme); //$NON-NLS-1$
		resultsList = (ScrollableList) createComponent(ResultsPanel.listClass == null ? ResultsPanel.listClass = ResultsPanel.loadClass("com.veltenia.components.list.ScrollableList") : ResultsPanel.listClass, MIDlet.contentStyle); //$NON-NLS-1$
		listItems = (ScrollableList) createComponent(ResultsPanel.listClass, MIDlet.contentStyle);
		disambiguationList = (ScrollableList) createComponent(ResultsPanel.listClass, MIDlet.contentStyle);
		bulletImage = GekkoMIDlet.loadImage("/black_bullet.png"); //$NON-NLS-1$
		bulletPrevImage = GekkoMIDlet.loadImage("/black_bullet_prev.png"); //$NON-NLS-1$
	}

	/**
	 * The page rows and action rows are recreated on every show, so rows from an earlier visit are
	 * never reused. For the "routelist" entry the previous response is kept, because data is only
	 * read as a response in the three result modes.
	 */
	public void onShow(String panelName, Object value, Object data) {
		super.onShow(panelName, value, data);
		listings = null;
		adverts = null;
		actionItem = null;
		nextPageItem = new ImageLabelItem(LocalizedStrings.next);
		prevPageItem = new ImageLabelItem(LocalizedStrings.previous);
		nextPageItem.setImage(bulletImage);
		prevPageItem.setImage(bulletPrevImage);
		allResultsItem = new BulletItem(LocalizedStrings.viewOnMap);

		if (this.name.equals("results") || this.name.equals("resultsDisambiguation") || this.name.equals("resultsMapDisambiguation")) {
			this.response = (PagedListings) data;
			cacheResponse(this.response);
			if (this.name.equals("results")) {

				// The extra row offers the other listing type only when that type has hits. Type 0
				// with white hits offers white, and types 1 or 2 with yellow hits offer yellow.
				if (this.response.getSearchType() == 0 && this.response.getTotalWhiteItems() > 0)
					actionItem = new BulletItem(LocalizedStrings.alsoFoundInWhite);
				else if ((this.response.getSearchType() == 1 || this.response.getSearchType() == 2) && this.response.getTotalYellowItems() > 0)
					actionItem = new BulletItem(LocalizedStrings.alsoFoundInYellow);
			}
		}
		savedState = value;
	}

	public void onEnter(){
		super.onEnter();

		// The header fill follows the search type: grey for 1, red for 0, and the plain menu theme
		// otherwise, including when no response has been shown yet.
		if (response != null && response.getSearchType() == 1)
			contentScreen.setStyle(new GreyFillTheme(MIDlet.menuTheme));
		else if (response != null && response.getSearchType() == 0)
			contentScreen.setStyle(new RedFillTheme(MIDlet.menuTheme));
		else
			contentScreen.setStyle(MIDlet.menuTheme);

		leftLabel = LocalizedStrings.menu;
		rightLabel = LocalizedStrings.newSearch;
		middleLabel = LocalizedStrings.select;
		cancelLabel = LocalizedStrings.cancel;

		contentScreen.setVisible(true);
		contentScreen.setSelectable(false);
		resultsList.setVisible(false);
		disambiguationList.setVisible(false);

		// Results mode fills both lists and then adds the map row and the optional action row at
		// the end. Disambiguation modes only show the prompt and let showResults fill resultsList
		// and disambiguationList. Route mode builds the step list.
		if (name.equals("results")) {
			resultsList.setItems((ListRow[]) null); // the rows below are added anew on each entry
			resetView();
			updateResultsHeader();
			resultsList.insertItem(allResultsItem, resultsList.getItemCount());
			if (actionItem != null)
				resultsList.insertItem(actionItem, resultsList.getItemCount());
			resultsList.setVisible(true);
			showComponent(listItems);
		} else if (name.equals("resultsDisambiguation") || name.equals("resultsMapDisambiguation")) {
			resetView();
			contentScreen.setText(new StringBuffer().append("<b>").append(LocalizedStrings.didYouMean).append("</b>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			resultsList.setVisible(true);
			disambiguationList.setVisible(true);
			showComponent(contentScreen);
		} else if (name.equals("routelist")) {
			buildRouteList();
			contentScreen.setVisible(true);
			contentScreen.setSelectable(false);
			showComponent(contentScreen);
		}

		// reset item padding on refresh
		for (int i = 0; i < getItemCount(); i++) {
			// A list gets the padding on each of its rows, and any other component gets it
			// directly. This keeps every row clear of the same right-hand width that requests
			// report as getRequestWidth.
			Component item = getItemAt(i);
			if (item instanceof ScrollableList) {
				ListRow[] listItemPanellist = ((ScrollableList) item).getItems();
				for ( int j = 0; listItemPanellist != null &&
				j < listItemPanellist.length; j++) {
					listItemPanellist[j].setSidePadding(Graphics.RIGHT, getRequestWidth());
				}
			} else if (item != null) {
				item.setSidePadding(Graphics.RIGHT, getRequestWidth());
			}
		}
	}

	/**
	 * Restoring must wait until the panel is shown. The first index is the panel focus and the
	 * second is the selected row in listItems, matching the order written by saveState.
	 */
	public void onShown() {
		super.onShown();
		if (savedState != null) {
			System.out.println();
			int[] indexes = (int[]) savedState;
			showComponent(listItems);
			setFocus(indexes[0]);
			listItems.selectIndex(indexes[1]);
			savedState = null;
		}
	}

	/**
	 * Returns the focused component index first and the selected row of listItems second.
	 */
	public Object saveState() {
		return new int[] { getFocusedIndex(), listItems.getSelectedIndex() };
	}

	/**
	 * Pages hold nine results each. For page 3 of 25, the first index is 9*2+1 = 19 and the last
	 * is min(25, 19+8) = 25, giving "19-25 of 25". The " in <location>" part is left out when the
	 * location name is null or empty.
	 */
	private void updateResultsHeader() {
		String contentText = new StringBuffer().append("<b>").append(categoryName).append(response.getLocationName() != null && !response.getLocationName().equals("") ? new StringBuffer().append(" ").append(LocalizedStrings.inLabel).append(" ").append(response.getLocationName()).toString() : "").append("</b><br/>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int firstResultIndex = 9 * (response.getPageNum() - 1) + 1;
		String contentRange = new StringBuffer().append(firstResultIndex).append("-").append(Math.min(response.getTotalCount(), firstResultIndex + 8)).append(" ").append(LocalizedStrings.of).append(" ").append(response.getTotalCount()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		contentScreen.setText(new StringBuffer().append(contentText).append(contentRange).toString());
	}

	private void buildRouteList() {
		RouteList routeList = MIDlet.getRouteList();
		contentScreen.setText(new StringBuffer().append(LocalizedStrings.distance).append(routeList.getDistance()).append("<br/>") //$NON-NLS-1$
		.append(LocalizedStrings.time).append(routeList.getTime()).toString());
		int totalIndex = 0;
		// Each waypoint takes two rows: an unselectable separator at an even index and a
		// selectable heading after it. Three waypoints therefore give six rows.
		ListRow[] listItemPanellist = new ListRow[routeList.getItems().size() * 2];

		for(int index = 0; index < listItemPanellist.length; index = index + 2) {
			ListRow nextListItem = new SeparatorItem();
			nextListItem.setSelectable(false);
			listItemPanellist[index] = nextListItem;
			ListRow item = new HeadingItem((Waypoint) routeList.getItems().elementAt(totalIndex++));
			item.setSelectable(true);
			listItemPanellist[index + 1] = item;
		}
		listItems.setItems(listItemPanellist);
	}

	/**
	 * Focus moves to the first component before the lists are rebuilt from the current response.
	 */
	private void resetView() {
		setFocus(0);
		showResults(response);
		showComponent(listItems);
	}

	/**
	 * Saving here lets onShown put back focus and the selected row when the panel returns.
	 */
	public void pause() {
		super.pause();
		savedState = saveState();
	}

	/**
	 * The action codes match those given to PanelCommand in buildResultCommands and
	 * buildRouteCommands.
	 */
	public void handleCommand(PanelCommand command) {
		RouteList routeList = MIDlet.getRouteList();
		// Map view: in route mode it opens the route map from the first step. Otherwise it stores
		// a map handler for the current results as the last view, logs by search type, and shows
		// the results map.
		if (command.getAction() == 8192) {
			if (name.equals("routelist")) {
				LogBuffer.log(6004, null);
				routeList.setSelectedIndex(0);
				routeList.setName("mapRoute");
				app.getGameEngine().show(
						"mapRoute", //$NON-NLS-1$
						routeList,
						false);
			}
			else {
				MapListingViewHandler mapView = new MapListingViewHandler("mapResults", response); //$NON-NLS-1$
				LastViewStore.saveLastHandler((MIDlet) app, mapView);

				if (response.getSearchType() == 0)
					LogBuffer.log(12, null);
				else
					LogBuffer.log(22, null);

				app.getGameEngine().show("mapResults", response); //$NON-NLS-1$
			}
		} else if (command.getAction() == 2) {
			// If the other listing type was already fetched and linked as parent, it is swapped in
			// locally. Otherwise a new first-page search of that type is sent.
			if (response.getParent() != null)
				showMerged();
			else {
				fetchDisambiguation(1);
			}
		} else if (command.getAction() == 4) {
			if (response.getParent() != null)
				showMerged();
			else {
				fetchDisambiguation(0);
			}
		} else if (command.getAction() == 16) {
			app.getGameEngine().show("callPanel"); //$NON-NLS-1$
		} else if (command.getAction() == 32) {
			app.getGameEngine().show("helpPanel"); //$NON-NLS-1$
		} else if (command.getAction() == 64) {
			app.onExit();
		} else if (command.getAction() == 128) {
			goNextPage();
		} else if (command.getAction() == 256) {
			goPrevPage();
		} else if (command.getAction() == 512) {
			// Reverse route: requests a reversed copy of the current route with route action 0.
			RouteList revList = routeList.reversed();
			revList.setRouteAction(0);
			((MIDlet) app).getNetworkRequests().requestRoute(revList);
		} else if (command.getAction() == 1024) {
			// Toggles the transport mode between 1 and 0 on a copy and requests it with route
			// action 1.
			RouteList rList = (routeList.getTransportMode() == 1) ? routeList.copyWithTransportMode(0) : routeList.copyWithTransportMode(1);
			rList.setRouteAction(1);
			((MIDlet) app).getNetworkRequests().requestRoute(rList);
		}
	}

	/**
	 * Swaps the current response with its parent and points the new current one back at the old.
	 * For results A with parent B, after the call B is shown with parent A, so calling again
	 * returns to A. Re-showing under the same name runs onShow again, which caches the swapped-in
	 * response.
	 */
	private void showMerged() {
		PagedListings mergedResult = response.getParent();
		mergedResult.setParent(response);
		response = mergedResult;
		app.getGameEngine().show(name, response);
	}

	/**
	 * Page rows go into listItems, with "next" appended when pages remain and "previous" inserted
	 * at the top after page 1. Sub-listings go to resultsList in results mode. In the
	 * disambiguation modes they are split between resultsList and disambiguationList.
	 */
	private void showResults(PagedListings response) {
		listItems.setItems(buildItems(response));
		if (response.getPageCount() > response.getPageNum())
			listItems.insertItem(nextPageItem, listItems.getItemCount());
		if (response.getPageNum() > 1)
			listItems.insertItem(prevPageItem, 0);
		Venue[] mapList = response.getSubListings();

		if (!(name.equals("resultsDisambiguation") || name.equals("resultsMapDisambiguation"))) {
			if (mapList != null) {
				// Sub-listings with image data become a single image row. Others become the five
				// rows of buildListingItems, the same counts that showNextListing walks.
				Vector listItemsVector = new Vector<ListRow>(mapList.length * 5);
				for (int index = 0; index < mapList.length; index++) {
					byte[] binary;
					if ((binary = mapList[index].getImageData()) != null && binary.length > 0) {
						TiledImage texture = new TiledImage(Image.createImage(binary, 0, binary.length));
						// The limit leaves room for the 3-pixel padding on each side set below.
						// For example, a content width of 240 and a request width of 20 cap the
						// image at 214.
						if (texture.getTiledWidth() > getContentWidth() - 6 - getRequestWidth())
							texture.scaleTo(getContentWidth() - 6 - getRequestWidth(), 0, 1);
						ListRow item = new ImageLabelItem(new ListItem[]{new ImageItem(texture)});
						item.setPadding(3, 3, 3, 3);
						item.setSelectedIndex(0);
						item.setSelectionSpan(1);
						listItemsVector.addElement(item);
					} else {
						ListRow[] nextListings = buildListingItems(mapList[index]);
						for (int i = 0; i < nextListings.length; i++)
							listItemsVector.addElement(nextListings[i]);
					}
				}
				ListRow[] list = new ListRow[listItemsVector.size()];
				listItemsVector.copyInto(list);
				resultsList.setItems(list);
			}
		} else {
			buildListItems(mapList);
		}
	}

	private ListRow[] buildItems(PagedListings response) {
		// Only the first page held in the response is used. The row type depends on the mode and
		// the response type: location rows in map disambiguation, five rows per venue for type 0,
		// and one openable row per venue otherwise.
		Venue[] list = response.getPage(0);
		System.out.println(new StringBuffer().append("Result page response type : ").append(response.getResponseType()).toString()); //$NON-NLS-1$
		if (name.equals("resultsMapDisambiguation")) {
			ListRow[] results = new ListRow[list.length];
			for (int index = 0; index < list.length; index++)
				results[index] = new LocationItem(list[index]);
			return results;
		} else if (response.getResponseType() == 0) {
			// Venue index i fills slots i*5 to i*5+4, so venue 2 occupies slots 10 to 14.
			ListRow[] results = new ListRow[list.length * 5];
			for (int index = 0; index < list.length; index++) {
				ListRow[] nextListings = buildListingItems(list[index]);
				for (int i = 0; i < nextListings.length; i++)
					results[(index * 5) + i] = nextListings[i];
			}
			return results;
		} else {
			ListRow[] results = new ListRow[list.length];
			for (int index = 0; index < list.length; index++)
				results[index] = new OpenListingItem(list[index], this);
			return results;
		}
	}

	/**
	 * The five rows are always in this order: result, listing, call action with the main number,
	 * detail, and a closing separator.
	 */
	private ListRow[] buildListingItems(Venue venue) {
		ListRow[] results = new ListRow[5];
		results[0] = new ResultItem(venue, response);
		results[1] = new ListingItem(venue, "result", response); //$NON-NLS-1$
		results[2] = new ResultActionItem(venue, venue.getMainNumber(), 1, "result", ResultDetailsPanel.phoneIcon); //$NON-NLS-1$
		results[3] = new ListingDetailItem(venue, response);
		results[4] = new SeparatorItem();
		return results;
	}

	public void handleKey(int key, int action) {
		// Left and right page through results, but not in route mode. Action -7 clears the nearby
		// flag and goes home. Other keys go to the base panel.
		if (action == Canvas.LEFT && !name.equals("routelist"))
			goPrevPage();
		else if (action == Canvas.RIGHT && !name.equals("routelist"))
			goNextPage();
		else if (action == -7) {
			NearbyState.active = false;
			app.getGameEngine().show("home"); //$NON-NLS-1$
		} else
			super.handleKey(key, action);
	}

	public void onSelect() {
		Component focus = getFocused();
		// Selecting the page rows pages. Other rows in listItems are not handled here.
		if (focus == listItems) {
			if (listItems.getSelectedItem() == nextPageItem)
				goNextPage();
			else if (listItems.getSelectedItem() == prevPageItem)
				goPrevPage();
		} else if (focus == resultsList) {
			if (resultsList.getSelectedItem() == allResultsItem) {

				if (response.getSearchType() == 0)
					LogBuffer.log(12, null);
				else
					LogBuffer.log(22, null);

				app.getGameEngine().show("mapResults", response); //$NON-NLS-1$
			} else if (resultsList.getSelectedItem() == actionItem) {

				// Repeats the condition that created actionItem in onShow. It uses the merged
				// parent when there is one, or else marks the switch for logging and fetches the
				// other type.
				if (response.getSearchType() == 0 && response.getTotalWhiteItems() > 0) {
					if (response.getParent() != null) {
						showMerged();
						logResults();
					} else {
						pendingFetch = true;
						fetchDisambiguation(1);
					}
				} else if ((response.getSearchType() == 1 || response.getSearchType() == 2) && response.getTotalYellowItems() > 0) {
					if (response.getParent() != null) {
						showMerged();
						logResults();
					} else {
						pendingFetch = true;
						fetchDisambiguation(0);
					}
				}
			} else {
				// Other rows in resultsList are mapped back to a venue. In disambiguation modes
				// that uses the split listings array, otherwise the response's sub-listings.
				if (name.equals("resultsDisambiguation") || name.equals("resultsMapDisambiguation"))
					showNextListing(listings, resultsList);
				else
					showNextListing(response.getSubListings(), resultsList);
			}
		} else if (focus == disambiguationList) {
			showNextListing(adverts, disambiguationList);
		} else if (name.equals("routelist")) {
			RouteList routeList = MIDlet.getRouteList();
			LogBuffer.log(6004, null);
			routeList.setSelectedIndex(listItems.getSelectedIndex() / 2);
			routeList.setName("mapRoute"); //$NON-NLS-1$
			app.getGameEngine().show("mapRoute"); //$NON-NLS-1$

		}
	}

	// Logs the results view after switching listing type.
	private void logResults() {

		// Entries are, in order: page number, page type name, keyword, category key, location
		// name, location key and outcome.
		Vector logData = new Vector<String>();

		logData.addElement(new StringBuffer().append(response.getPageNum()).append("").toString()); //$NON-NLS-1$
		logData.addElement(pageTypeName(response.getSearchType()));
		logData.addElement(response.getKeyword());
		logData.addElement(response.getCategoryKey());
		logData.addElement(response.getLocationName());
		logData.addElement(response.getLocationKey());
		logData.addElement("SUCCESS"); //$NON-NLS-1$

		// Search type 1 logs under event codes 21 and 2, and any other type under 11 and 1. Each
		// is followed by a per-page listing log.
		if (response.getSearchType() == 1) {
			LogBuffer.log(21, "result", logData); //$NON-NLS-1$
			LogBuffer.log(2, "result", logData); //$NON-NLS-1$
			logResultsPageView(response);
		} else {
			LogBuffer.log(11, "result", logData); //$NON-NLS-1$
			LogBuffer.log(1, "result", logData); //$NON-NLS-1$
			logResultsPageView(response);
		}
	}

	/**
	 * Called with a chosen alternative. Response type 1 is a category choice whose name becomes
	 * the header category. Otherwise it is a location choice whose name, with the bracketed suffix
	 * stripped, becomes the search term. Page 1 is requested with the current search type and
	 * coordinates.
	 */
	public void openListing(Venue listing) {
		String entryPoint = null;
		if (response.getResponseType() == 1) {
			entryPoint = "catDisamb"; //$NON-NLS-1$
			categoryName = listing.getName();
		} else {
			entryPoint = "geoDisamb"; //$NON-NLS-1$
			NearbyState.searchTerm = Strings.stripBracketedSuffix(listing.getName());
		}
		((MIDlet) app).getNetworkRequests().requestSearch(NearbyState.searchText, NearbyState.searchTerm, listing.getCategoryKey(), listing.getLocationKey(), response.getSearchLatitude(), response.getSearchLongitude(),
				response.getSearchType(), 1, GekkoMIDlet.getScreenWidth(), getMapHeight(), entryPoint, false, getRequestWidth(), this);
	}

	public void onResponse(PagedListings response) {
		// Status 0 shows the reply: response type 0 as normal results, anything else as
		// disambiguation. Exceptions thrown while showing are printed, and the screen is still
		// redrawn.
		if (0 == response.getStatus()) {
			try {
				// The log uses the page and search fields of the response shown before the switch,
				// not the reply.
				if (pendingFetch) {
					pendingFetch = false;

					Vector logData = new Vector<String>();

					logData.addElement(new StringBuffer().append(this.response.getPageNum()).append("").toString()); //$NON-NLS-1$
					logData.addElement(pageTypeName(this.response.getSearchType()));
					logData.addElement(this.response.getKeyword());
					logData.addElement(this.response.getCategoryKey());
					logData.addElement(this.response.getLocationName());
					logData.addElement(this.response.getLocationKey());
					logData.addElement(response.getStatus() == 0 ? "SUCCESS" : "FAILED"); //$NON-NLS-1$ //$NON-NLS-2$

					if (this.response.getSearchType() == 1) {
						LogBuffer.log(21, "result", logData); //$NON-NLS-1$
					} else {
						LogBuffer.log(11, "result", logData); //$NON-NLS-1$
					}
				}

				if (response.getResponseType() == 0)
					app.getGameEngine().show("results", response, true); //$NON-NLS-1$
				else
					app.getGameEngine().show("resultsDisambiguation", response, true); //$NON-NLS-1$
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			app.updateScreen();

		}
		// Status 3 means nothing matched, and the user gets a message instead of a new view. Other
		// non-zero statuses are not handled here.
		if (3 == response.getStatus()) {
			showMessage(LocalizedStrings.noResults, LocalizedStrings.ok, ""); //$NON-NLS-1$
		}
	}

	protected boolean isBackEnabled() {
		return false;
	}

	/**
	 * Joins the eight fields with "*#*", each string passed through Strings.nullToEmpty first.
	 * Callers pass keyword, location name, latitude, longitude, category key, location key, page
	 * and search type, in that order.
	 */
	private static String buildCacheKey(String s, String s1, String s2, String s3, String s4, String s5, int i, int j) {
		String separator = "*#*";
		return new StringBuffer()
		.append(Strings.nullToEmpty(s)).append(separator)
		.append(Strings.nullToEmpty(s1)).append(separator)
		.append(Strings.nullToEmpty(s2)).append(separator)
		.append(Strings.nullToEmpty(s3)).append(separator)
		.append(Strings.nullToEmpty(s4)).append(separator)
		.append(Strings.nullToEmpty(s5)).append(separator)
		.append(i).append(separator).append(j).toString();
	}

	/**
	 * Pages outside 1 to the current page count are ignored. On a cache hit the lists and header
	 * are rebuilt at once. On a miss a request is sent, and the page appears when onResponse
	 * re-shows the panel.
	 */
	private void goToPage(PagedListings listing, int page) {
		if (page > 0 && page <= response.getPageCount()) {
			listings = null;
			adverts = null;
			PagedListings cached = (PagedListings) responseCache.get(buildCacheKey(listing.getKeyword(), listing.getLocationName(), listing.getSearchLatitude(), listing.getSearchLongitude(), listing.getCategoryKey(), listing.getLocationKey(), page, listing.getSearchType()));
			if (cached == null) {
				fetchPage(page);
				return;
			}
			// resultsList is cleared only in results mode, as onEnter does, before the map and
			// action rows are added to the end again.
			response = cached;
			if (name.equals("results"))
				resultsList.setItems((ListRow[]) null); // the rows below are added anew, as on entry
			resetView();
			if (name.equals("results")) {
				updateResultsHeader();
				resultsList.insertItem(allResultsItem, resultsList.getItemCount());
				if (actionItem != null)
					resultsList.insertItem(actionItem, resultsList.getItemCount());
			}
			app.updateScreen();
		}
	}

	private void cacheResponse(PagedListings listing) {
		// Only the first response stored for a key is kept, and later responses with the same key
		// do not replace it.
		PagedListings cached = (PagedListings) responseCache.get(buildCacheKey(listing.getKeyword(), listing.getLocationName(), listing.getSearchLatitude(), listing.getSearchLongitude(), listing.getCategoryKey(), listing.getLocationKey(), listing.getPageNum(), listing.getSearchType()));
		if (cached == null)
			responseCache.put(buildCacheKey(listing.getKeyword(), listing.getLocationName(), listing.getSearchLatitude(), listing.getSearchLongitude(), listing.getCategoryKey(), listing.getLocationKey(), listing.getPageNum(), listing.getSearchType()), listing);
	}

	/**
	 * Repeats the current search with only the page number changed.
	 */
	private void fetchPage(int page) {
		((MIDlet) app).getNetworkRequests().requestSearch(response.getKeyword(), response.getLocationName(), response.getCategoryKey(), response.getLocationKey(), response.getSearchLatitude(), response.getSearchLongitude(), response.getSearchType(), page, GekkoMIDlet.getScreenWidth(), getMapHeight(), "result", false, getRequestWidth(), this); //$NON-NLS-1$
	}

	private void goNextPage() {
		goToPage(response, response.getPageNum() + 1);
	}

	private void goPrevPage() {
		goToPage(response, response.getPageNum() - 1);
	}

	/**
	 * Sends its argument in the search-type position for page 1 of the current search. This is how
	 * the other listing type is fetched.
	 */
	private void fetchDisambiguation(int total) {
		((MIDlet) app).getNetworkRequests().requestSearch(response.getKeyword(), response.getLocationName(), response.getCategoryKey(), response.getLocationKey(), response.getSearchLatitude(), response.getSearchLongitude(), total, 1, GekkoMIDlet.getScreenWidth(), getMapHeight(), "result", false, getRequestWidth(), this); //$NON-NLS-1$
	}

	public PanelCommand[] getCommands() {

		if (name.equals("routelist")) { //$NON-NLS-1$
			return buildRouteCommands();
		} else {
			return buildResultCommands();
		}
	}

	/**
	 * Commands are added in a fixed order: paging, then map and listing-type switch in results
	 * mode only, then call if the profile allows it, then help and quit.
	 */
	private PanelCommand[] buildResultCommands() {
		Vector commands = new Vector();

		if (response.getPageCount() > response.getPageNum())
			commands.addElement(new PanelCommand(LocalizedStrings.next, 128));
		if (response.getPageNum() > 1)
			commands.addElement(new PanelCommand(LocalizedStrings.previous, 256));

		if (name.equals("results")) {
			commands.addElement(new PanelCommand(LocalizedStrings.viewOnMap, 8192));

			if (response.getSearchType() == 0 && response.getTotalWhiteItems() > 0)
				commands.addElement(new PanelCommand(LocalizedStrings.alsoFoundInWhite, 2));
			else if ((response.getSearchType() == 1 || response.getSearchType() == 2) && response.getTotalYellowItems() > 0)
				commands.addElement(new PanelCommand(LocalizedStrings.alsoFoundInYellow, 4));
		}

		if (MIDlet.profile.isCallEnabled()) {
			commands.addElement(new PanelCommand(LocalizedStrings.call118, 16));
		}
		commands.addElement(new PanelCommand(LocalizedStrings.help, 32));
		commands.addElement(new PanelCommand(LocalizedStrings.quit, 64));

		PanelCommand array[] = new PanelCommand[commands.size()];
		commands.copyInto(array);
		return array;
	}

	/**
	 * Both arrays have the same commands in the same order, except that the call command is
	 * present only when the profile enables calls.
	 */
	private static PanelCommand[] buildRouteCommands() {
		PanelCommand[] commands = null;
		if (MIDlet.profile.isCallEnabled()) {
			commands = new PanelCommand[] {
					new PanelCommand(LocalizedStrings.viewOnMap, 8192),
					new PanelCommand(LocalizedStrings.reverseRoute, 512),
					new PanelCommand(new StringBuffer().append(LocalizedStrings.walking).append(" / ").append(LocalizedStrings.driving).toString(), 1024), //$NON-NLS-1$
					new PanelCommand(LocalizedStrings.call118, 16),
					new PanelCommand(LocalizedStrings.help, 32),
					new PanelCommand(LocalizedStrings.quit, 64) };
		} else {
			commands = new PanelCommand[] {
					new PanelCommand(LocalizedStrings.viewOnMap, 8192),
					new PanelCommand(LocalizedStrings.reverseRoute, 512),
					new PanelCommand(new StringBuffer().append(LocalizedStrings.walking).append(" / ").append(LocalizedStrings.driving).toString(), 1024), //$NON-NLS-1$
					new PanelCommand(LocalizedStrings.help, 32),
					new PanelCommand(LocalizedStrings.quit, 64) };
		}
		return commands;
	}

	protected boolean showsFooter() {
		return true;
	}

	/**
	 * Walks the venues in row order to find which one starts at the selected row. A listing adds 5
	 * to the running offset and an advert adds 1. For a listing followed by an advert, the advert
	 * starts at row 5.
	 */
	private void showNextListing(Venue mapList[], ScrollableList resultsList2) {
		if (mapList != null) {
			int offset = 0;
			int selected = resultsList2.getSelectedIndex();
			for (int index = 0; index < mapList.length; index++) {
				byte[] binary = mapList[index].getImageData();
				// A listing takes five rows, an advert one.
				if (binary == null || binary.length == 0)
					offset += 4;
				else if (selected == offset) {
					// Redirect adverts hand their listing id to the platform, and the app quits if
					// the platform asks for that. Other adverts open the advert panel with the
					// venue and the current response.
					if (mapList[index].isRedirect()) {
						try {
							if (app.platformRequest(mapList[index].getListingId()))
								app.quitApp();
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
					} else {
						app.getGameEngine().show(
								"listingAdvert", //$NON-NLS-1$
								new Object[] { mapList[index], response },
								false);
					}
					return;
				}
				offset++;
			}
		}
	}

	private void buildListItems(Venue mapList[]) {
		if (mapList != null) {
			int index;
			//Store venues to be split into adverts and listings.
			for (index = 0; index < mapList.length; index++) {
				// Image data marks an advert, and its absence marks a listing. Each array grows by
				// one copy per venue and keeps the venues' original order.
				byte[] binary;
				if ((binary = mapList[index].getImageData()) != null && binary.length > 0) {
					if (adverts == null) {
						adverts = new Venue[1];
						adverts[0] = mapList[index];
					} else {
						Venue[] listingsTemp = adverts;
						adverts = new Venue[adverts.length + 1];
						System.arraycopy(listingsTemp, 0, adverts, 0, listingsTemp.length);
						adverts[adverts.length - 1] = mapList[index];
					}
				} else {
					if (listings == null) {
						listings = new Venue[1];
						listings[0] = mapList[index];
					} else {
						Venue[] listingsTemp = listings;
						listings = new Venue[listings.length + 1];
						System.arraycopy(listingsTemp, 0, listings, 0, listingsTemp.length);
						listings[listings.length - 1] = mapList[index];
					}
				}
			}
			//Set Listings
			if (listings != null && listings.length > 0) {
				// Each listing becomes five rows in resultsList.
				Vector<ListRow> listItemsVector = new Vector<ListRow>(listings.length * 5);
				for (index = 0; index < listings.length; index++) {
					ListRow[] nextListings = buildListingItems(listings[index]);
					for (int i = 0; i < nextListings.length; i++)
						listItemsVector.addElement(nextListings[i]);
				}
				ListRow[] list = new ListRow[listItemsVector.size()];
				listItemsVector.copyInto(list);
				resultsList.setItems(list);
			}
			//Set Adverts
			if (adverts != null && adverts.length > 0) {
				// Every venue here has image data, so each advert becomes one padded, selectable
				// image row in disambiguationList. It is scaled to the same width limit as in
				// showResults.
				Vector<ListRow> listItemsVector = new Vector<ListRow>(adverts.length * 5);
				for (index = 0; index < adverts.length; index++) {
					byte[] binary = adverts[index].getImageData();
					TiledImage texture = new TiledImage(Image.createImage(binary, 0, binary.length));
					if (texture.getTiledWidth() > getContentWidth() - 6 - getRequestWidth())
						texture.scaleTo(getContentWidth() - 6 - getRequestWidth(), 0, 1);
					ListRow item = new ImageLabelItem(new ListItem[]{new ImageItem(texture)});
					item.setPadding(3, 3, 3, 3);
					item.setSelectedIndex(0);
					item.setSelectionSpan(1);
					listItemsVector.addElement(item);
				}
				ListRow[] list = new ListRow[listItemsVector.size()];
				listItemsVector.copyInto(list);
				disambiguationList.setItems(list);
			}
		}
	}

	/**
	 * Type 0 is logged as yellow pages, 1 as white pages, and any other value as all.
	 */
	private static String pageTypeName(int i) {

		switch (i) {
		case 0:
			return "YELLOWPAGES"; //$NON-NLS-1$

		case 1:
			return "WHITEPAGES"; //$NON-NLS-1$

		default:
			return "ALL"; //$NON-NLS-1$
		}
	}

	/**
	 * Only response type 0 is logged. The entries are the page number, the hit counts as
	 * "[Y:n,W:m]", and a list of "(id,tag,position)" entries whose trailing comma is removed
	 * before the closing bracket. Search type 1 uses codes 25 or 20, and type 0 uses 15 or 10,
	 * depending on isLoaded.
	 */
	private static void logResultsPageView(PagedListings response) {

		if (response.getResponseType() == 0) {
			Vector logData = new Vector<String>();
			logData.addElement(String.valueOf(new StringBuffer().append(response.getPageNum()).append("").toString())); //$NON-NLS-1$
			logData.addElement(new StringBuffer().append("[").append("Y").append(":").append(response.getTotalYellowItems()).append(",").append("W").append(":").append(response.getTotalWhiteItems()).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

			StringBuffer tagList = new StringBuffer();

			tagList.append("["); //$NON-NLS-1$
			int count = 1;
			for (int i = 0; i < response.getItems().size(); i++) {
				Venue venue = (Venue) response.getItems().elementAt(i);

				String tag;
				// Listings whose coordinates are not (-1,-1) are tagged Gold SL
				if (!(venue.getBackgroundColors().getX() == -1 && venue.getBackgroundColors().getY() == -1)) {

					// Otherwise, non-empty format text marks a setup fee, and a listing with
					// neither gets "-".
					tag = "Gold SL";
				} else {
					if (Strings.isNotEmpty(venue.getFormatText()))
						tag = "Setup Fee";
					else
						tag = "-";
				}
				tagList.append(new StringBuffer().append("(").append(venue.getListingId()).append(",").append(tag).append(",").append(count).append("),").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				count++;
			}

			tagList.deleteCharAt(tagList.length() - 1);
			tagList.append("]"); //$NON-NLS-1$

			logData.addElement(tagList.toString());
			if (response.getSearchType() == 1) {
				if (response.isLoaded()) {
					LogBuffer.log(25, null, logData);
				} else {
					LogBuffer.log(20, null, logData);
				}
			} else if (response.getSearchType() == 0) {
				if (response.isLoaded()) {
					LogBuffer.log(15, null, logData);
				} else {
					LogBuffer.log(10, null, logData);
				}
			}
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so the lazy class caching in the
	 * constructor can be written inline.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
