/*
 * Shows a pop-up list of actions for a search listing, a map location, a route stop or one of two
 * help texts, and picks which from the panel name it was shown under. onShow stores the data
 * passed in, and for the two retrieve names it starts a reverse address lookup; the answer arrives
 * in onResponse, which rebuilds the list. onEnter creates the action rows and fills the
 * ScrollableList, and onSelect compares the selected row by identity with those row fields to open
 * another panel, dial, send a route request or open the nearby search. Key presses close the
 * panel, pick a listing by number, step between listings, or are passed on to the parent map
 * panel.
 */
package panels;

import com.veltenia.components.list.ListRow;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.graphics.Clip;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midp.PlatformServices;

import components.list.ImageLabelItem;
import components.list.LabelItem;
import components.list.SeparatorItem;

import data.RouteList;
import data.Venue;
import data.Waypoint;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import network.PagedListings;
import network.ResponseListener;

/**
 * Tapping on a listing title loads that listing's full Listing Detail.
 * Pressing a number key selects the listing with that number.
 */
public final class InfoPanel extends BasePanel implements ResponseListener {

    // ListRow components
    private SeparatorItem divider = new SeparatorItem();

    // Main display component
    private ScrollableList listView;

    /**
     * Listing page handed in under "itemInfo"; showItemAt and the title action read it, and it is
     * only assigned on that path.
     */
    private PagedListings searchResult;
    /**
     * The venue the actions apply to, set by onShow, replaced by onResponse and openNearby, and
     * reset by buildRouteItems.
     */
    private Venue place;

    /**
     * Each row below is compared by reference in onSelect, so a row only triggers its action if it
     * is the same instance that was placed in the list.
     */
    private ImageLabelItem removeStopItem;

    private ImageLabelItem addToRouteItem;

    private ImageLabelItem nearbyItem;

    private ImageLabelItem lookupItem;

    private ImageLabelItem directionToItem;

    private ImageLabelItem directionFromItem;

    private ImageLabelItem messageItem;

    private ImageLabelItem titleItem;

    private ImageLabelItem phoneItem;

    private ImageLabelItem nextItem;

    private ImageLabelItem prevItem;

    private ImageLabelItem listDetailsItem;

    /**
     * Row array most recently built by buildDetailItems or buildLocationItems; it is rebuilt on
     * every call.
     */
    private ListRow[] activeItems;

    /**
     * True from the start of a reverse lookup in onShow until onResponse runs; while set, the
     * message and nearby actions show a wait notice instead.
     */
    private boolean retrieving = false;

    /**
     * Set for the retrieve names and passed to place.setSelected before the message and direction
     * panels are opened.
     */
    private boolean fromRetrieve = false;

    /**
     * Cache for the list class, so loadClass runs only on the first construction.
     */
    static Class panelClass;

    /**
     * Creates new information panel
     * 
     * @param midlet the containing midlet
     */
    public InfoPanel(GekkoMIDlet midlet) {
        // Mode names under which this panel can be shown; each later method branches on the
        // current name.
        super(midlet);

        setEntries(new String[]{"itemInfo", "locInfo", "retrieveInfo", "routeDetail", "navigationInfo",
        "retrieveMyLocationInfo", "mapUserGuide"});

        // Construct main display compoennt
        listView = (ScrollableList) createComponent(panelClass == null ? (panelClass =
                loadClass("com.veltenia.components.list.ScrollableList")) : panelClass);
    }

    /**
     * Runs before onEnter, so place and searchResult are set before the rows are built from them.
     */
    public void onShow(String state, Object context, Object data) {
        super.onShow(state, context, data);

        // Cleared on every show, so a flag left over from a retrieve does not carry over to other
        // modes.
        fromRetrieve = false;

        // Under "itemInfo" the data must be a PagedListings; the venue is its currently selected
        // listing.
        if (this.name.equals("itemInfo")) {
            searchResult = (PagedListings) data;
            place = searchResult.getSelectedListing();
        } else
        if (this.name.equals("locInfo")) {
            place = (Venue) data;
        } else
        if (this.name.equals("retrieveInfo") || this.name.equals("retrieveMyLocationInfo")) {
            // For a retrieve the data must be a Venue with coordinates; its address is filled in
            // later by onResponse.
            place = (Venue) data;
            retrieving = true;

            fromRetrieve = true;

            // Create new reverse geocoder request
            Vector details;
            // Logs the point as "(latitude,longitude)", for example "(51.5,-0.12)".
            details = new Vector();
            details .addElement("(" + place.getLatitude() + "," + place.getLongitude() + ")");
            LogBuffer.log(55, null, details);
            ((MIDlet) app).getNetworkRequests().requestAddressByLonLat(
                    String.valueOf(place.getLongitude()),
                    String.valueOf(place.getLatitude()), this);
        }
    }

    public void onEnter() {
        super.onEnter();

        // Create labels
        removeStopItem = new ImageLabelItem(LocalizedStrings.remove);
        // The labels are created anew on each entry, so rows built before this call would no
        // longer match in onSelect.
        this.addToRouteItem = new ImageLabelItem(LocalizedStrings.addToRoute);
        this.nearbyItem = new ImageLabelItem(LocalizedStrings.findNearby);
        this.lookupItem = new ImageLabelItem(LocalizedStrings.lookupAddress);
        this.directionToItem = new ImageLabelItem(LocalizedStrings.directionsToHere);
        this.directionFromItem = new ImageLabelItem(LocalizedStrings.directionsFromHere);
        this.messageItem = new ImageLabelItem(LocalizedStrings.sendByText);
        this.nextItem = new ImageLabelItem(LocalizedStrings.next);
        this.prevItem = new ImageLabelItem(LocalizedStrings.previous);

        // Configure list layout
        setMargin(0,
                getHeight()/8,
                getWidth()/2,
                getHeight()/8);

        // The margins set above scale with the panel size: on a 240 by 320 panel the values passed
        // are 0, 40, 120 and 40.
        setPadding(2, 2, 2, 2);
        setPadding(32);
        rightLabel = "";
        leftLabel = LocalizedStrings.hide;

        // Initialize the list
        if (name.equals("itemInfo")) {
            listView.setItems(buildDetailItems());
        } else if (name.equals("retrieveInfo") || name.equals("retrieveMyLocationInfo")) {
            // Until the address arrives, the title row shows the retrieve placeholder text.
            listView.setItems(buildLocationItems(LocalizedStrings.retrieveAddress));
            // Index 2 is the first action row, after the title at 0 and the divider at 1, so focus
            // skips the unselectable title.
            listView.selectIndex(2);
        } else if (name.equals("locInfo")) {
            listView.setItems(buildLocationItems(place.getDescription()));
            listView.selectIndex(2);
        } else if (name.equals("routeDetail")) {
            listView.setItems(buildRouteItems());
        } else if (name.equals("navigationInfo")) {
            // The help modes replace the list margins and padding set above with their own.
            setMargin(10, getHeight()/5,
                    10, getHeight()/5);
            setPadding(2);
            listView.setItems(singleTextItem(navigationHtml()));
        } else if (name.equals("mapUserGuide")) {
            setMargin(10, getHeight()/5,
                    10, getHeight()/5);
            setPadding(2);
            listView.setItems(singleTextItem(guideHtml()));
        }

        // Set focus to the first item
        this.setFocus(0);
        // The list is added only after its rows are set, so it shows the content for the current
        // mode.
        this.addComponent(listView);
    }

    /**
     * On return to the route view, row 1 is selected again.
     */
    public void resume() {
        super.resume();
        if (name.equals("routeDetail")) {
            listView.selectIndex(1);
        }
    }

    /**
     * Builds the rows for the route's selected stop, or returns null when there is no route or it
     * has no items.
     */
    private ListRow[] buildRouteItems() {
        RouteList routeList = MIDlet.getRouteList();
        ListRow[] items = null;
        // Cleared first so that, when the selected waypoint carries no venue, later actions do not
        // use a venue from an earlier mode.
        place = null;

        if (routeList != null && routeList.getItems() != null && routeList.getItems().size() > 0) {
            Vector components = new Vector();

            Waypoint selectedItem = routeList.getSelectedItem();

            if (selectedItem != null) {
                place = selectedItem.getRoute();

                String address = null;

                // A details row is offered only when the stop's venue has details and a non-empty
                // display name; that name becomes the row label.
                if (place != null && place.hasDetails()
                    && (address = place.getDisplayName()) != null && address.length() > 0) {
                    listDetailsItem = new ImageLabelItem(address, true);
                    components.addElement(listDetailsItem);
                }

                // A space is put before each "<" in the waypoint name, so "A<B" is shown as "A
                // <B".
                ImageLabelItem locationLabel = new ImageLabelItem(
                        GekkoMIDlet.replaceAll(selectedItem.getName(), "<", " <"),
                        true);

                // The name row is display only and cannot take focus.
                locationLabel.setSelectable(false);
                components.addElement(locationLabel);

                // Next and previous stop buttons while the map is not being browsed
                if (parentPanel instanceof MapPanel &&
                        !((MapPanel) parentPanel).getView().isBrowsing()) {
                    // Next and previous depend on the selected position: with three stops, index 0
                    // offers only next, index 1 both, and index 2 only previous.
                    if (routeList.getSelectedIndex() < routeList.getItems().size()-1) {
                        components.addElement(nextItem);
                    }
                    if (routeList.getSelectedIndex() > 0) {
                        components.addElement(prevItem);
                    }

                    components.addElement(nearbyItem);

                    // Offer the remove button only for stops in the middle of the route.
                    Venue[] stops = routeList.getMiddleStops();

                    // Removal is offered only when the venue is the very same object as one of the
                    // middle stops; an equal but separate venue does not match.
                    if (place != null) {
                        for (int i = 0; i < stops.length; i++) {
                            if (place == stops[i]) {
                                components.addElement(removeStopItem);
                                break;
                            }
                        }
                    }
                } else {
                    components.addElement(locationLabel);

                }
            }

            // The Vector's rows are copied into an array in the order they were added.
            items = new ListRow[components.size()];
            components.copyInto(items);
        }

        return items;

    }

    /**
     * Builds the rows for a search listing: title, phone, divider, then the actions.
     */
    private ListRow[] buildDetailItems() {
        // Create listing title and phone number labels
        titleItem = new ImageLabelItem(
                place.getIndex() + 1 + ". " + place.getDisplayName(),
                false,
                0xffffff,
                0x000000);
        phoneItem = new ImageLabelItem(LocalizedStrings.msgPhone + place.getMainNumber(),
                false,
                0xffffff,
                0x000000);

        // Add to route appears only when the parent is a map panel that already holds a route, and
        // send by text only when an SMS handler can be created, which gives four possible row
        // sets.
        if (parentPanel instanceof MapPanel && ((MapPanel) parentPanel).getView().getRoute() != null) {
            if (PlatformServices.createSmsHandler() != null) {
                activeItems = new ListRow[] {
                        titleItem, phoneItem, divider,
                        addToRouteItem, nearbyItem, directionToItem,
                        directionFromItem,
                        messageItem};
            } else {
                activeItems = new ListRow[] {
                        titleItem, phoneItem, divider,
                        addToRouteItem, nearbyItem, directionToItem,
                        directionFromItem};
            }
        } else {
            if (PlatformServices.createSmsHandler() != null) {
                activeItems = new ListRow[] {
                        titleItem, phoneItem, divider,
                        nearbyItem, directionToItem, directionFromItem,
                        messageItem};
            } else {
                activeItems = new ListRow[] {
                        titleItem, phoneItem, divider,
                        nearbyItem, directionToItem,
                        directionFromItem};
            }
        }

        // The title and phone rows are stored in fields so onSelect can tell them apart from the
        // action rows.
        return this.activeItems;
    }

    /**
     * Builds the rows for a map location under the given title, which is the address, a
     * placeholder or the no-results text.
     */
    private ListRow[] buildLocationItems(String label) {

        titleItem = new ImageLabelItem(label, false, 0xffffff, 0x000000);

        // The title is not selectable here, so the title actions in onSelect are never reached for
        // location modes.
        this.titleItem.setSelectable(false);

        if (this.parentPanel instanceof MapPanel && ((MapPanel) this.parentPanel).getView().getRoute() != null) {
            if (PlatformServices.createSmsHandler() != null) {
                activeItems = new ListRow[] {
                        titleItem, divider,
                        addToRouteItem, nearbyItem,
                        lookupItem, directionToItem,
                        directionFromItem,
                        messageItem};
            } else {
                activeItems = new ListRow[] {
                        titleItem, divider,
                        addToRouteItem, nearbyItem,
                        lookupItem, directionToItem,
                        directionFromItem};
            }
        } else {
            // For the user's own location the lookup-address row is left out, and only when no
            // route is open.
            if (name.equals("retrieveMyLocationInfo")) {
                if (PlatformServices.createSmsHandler() != null) {
                    activeItems = new ListRow[] {
                            titleItem, divider,
                            nearbyItem, directionToItem, directionFromItem,
                            messageItem};
                } else {
                    activeItems = new ListRow[] {
                            titleItem, divider,
                            nearbyItem, directionToItem, directionFromItem};
                }
            } else {
                if (PlatformServices.createSmsHandler() != null) {
                    activeItems = new ListRow[] {
                            titleItem, divider,
                            nearbyItem, lookupItem, directionToItem,
                            directionFromItem,
                            messageItem};
                } else {
                    activeItems = new ListRow[] {
                            titleItem, divider,
                            nearbyItem, lookupItem, directionToItem,
                            directionFromItem};
                }
            }
        }
        return activeItems;
    }

    /**
     * Wraps one text block as the only row of the list.
     */
    private static ListRow[] singleTextItem(String s) {
        return new ListRow[] { new LabelItem(s, 0xFFffff) };
    }

    /**
     * Joins the navigation help lines with "<br/>"; the zoom lines use other strings when
     * isBlackBerry() reports true.
     */
    private static String navigationHtml() {
        String html =
            LocalizedStrings.infoNavigationTitle + "<br/>" +
            LocalizedStrings.infoGoToStartPoint + "<br/>" +
            LocalizedStrings.infoGoToEndPoint + "<br/>" +
            LocalizedStrings.infoNextInstruction + "<br/>" +
            LocalizedStrings.infoPrevInstruction + "<br/>" +
            (GekkoMIDlet.isBlackBerry() ? LocalizedStrings.blackberryInfoZoomIn :
                          LocalizedStrings.infoZoomIn) + "<br/>" +
            (GekkoMIDlet.isBlackBerry() ?
                    LocalizedStrings.blackberryInfoZoomOut :
                        LocalizedStrings.inforZoomOut);

        return html;
    }

    /**
     * Draws the frame first and then fills the same rectangle with the vertical gradient.
     */
    public void paintFrame(Graphics g, int left, int top, int width, int height) {
        Clip.drawFrame(g, left, top, width, height, 0 , 0x3A68C6, false, false);
        Clip.fillGradient(g, left, top, width, height, 0xF0EEEF, 0xDBDBDB);
    }

    /**
     * No offset is applied to this panel.
     */
    public int getOffset() {
        return 0;
    }

    public void paintOverlay(Graphics g, int left, int top) {
    }

    /**
     * Branches are checked in order and the first match returns; keys that match none go to the
     * base panel.
     */
    public void handleKey(int keyCode, int action) {

        // Closes the panel for actions -7 and -6 from every mode, and in the map guide also for
        // FIRE that does not come from key 5.
        if (action == -7 || action == -6 ||
                (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 &&
                    name.equals("mapUserGuide"))) {
            app.getGameEngine().closePanel(name);
            return;
        }
        // Number keys 1 to 9 pick a listing by its number: KEY_NUM3 minus KEY_NUM0 gives 3, and
        // onNumberKey turns that into index 2.
        if (name.equals("itemInfo") && keyCode-Canvas.KEY_NUM0 > 0 &&
                keyCode-Canvas.KEY_NUM0 < 10) {
            onNumberKey(keyCode-Canvas.KEY_NUM0);
            return;
        } else if (GekkoMIDlet.isBlackBerry() && "wWeErRsSdDfFzZxXcC" .indexOf(keyCode) > -1) {

            // Letter keys map to a three by three grid, w e r, s d f, z x c, standing for 1 to 9;
            // indexOf matches the key code against each pair of cases.
            if ("wW" .indexOf(keyCode) > -1) {
                onNumberKey(1);
                return;
            } else if ("eE" .indexOf(keyCode) > -1) {
                onNumberKey(2);
                return;
            } else if ("rR" .indexOf(keyCode) > -1) {
                onNumberKey(3);
                return;
            } else if ("sS" .indexOf(keyCode) > -1) {
                onNumberKey(4);
                return;
            } else if ("dD" .indexOf(keyCode) > -1) {
                onNumberKey(5);
                return;
            } else if ("fF" .indexOf(keyCode) > -1) {
                onNumberKey(6);
                return;
            } else if ("zZ" .indexOf(keyCode) > -1) {
                onNumberKey(7);
                return;
            } else if ("xX" .indexOf(keyCode) > -1) {
                onNumberKey(8);
                return;
            } else if ("cC" .indexOf(keyCode) > -1) {
                onNumberKey(9);
                return;
            }
        } else
        if (name.equals("itemInfo") && action == Canvas.LEFT &&
                keyCode != Canvas.KEY_NUM4) {
            // Left steps back one listing; at index 0 this asks for -1, which showItemAt ignores.
            showItemAt(place.getIndex()-1);
            return;
        } else
        if (name.equals("itemInfo") && action == Canvas.RIGHT &&
                keyCode != Canvas.KEY_NUM6) {
            showItemAt(place.getIndex()+1);
            return;
        } else if (name.equals("routeDetail") &&
                (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) &&
                this.parentPanel instanceof MapPanel) {
            // Keys 4, 6, 1 and 3 in the route view are handled by the parent map panel instead of
            // this list.
            parentPanel.handleKey(keyCode, action);
            return;
        } else if (name.equals("navigationInfo") &&
                keyCode == Canvas.KEY_NUM5) {
            // Key 5 closes the navigation help.
            app.getGameEngine().closePanel(name);
            return;
        }

        // Keys not taken above get the base panel's handling.
        super.handleKey(keyCode, action);
    }

    /**
     * Turns a one-based key number into a zero-based listing index.
     */
    private void onNumberKey(int keyCode) {
        this.showItemAt(keyCode-1);
    }

    /**
     * Selecting the listing already shown goes back; any other index within the first page is
     * selected on the parent map panel, which must be a MapPanel.
     */
    private void showItemAt(int itemIx) {
        // For example, with listing 3 shown (index 2), pressing 3 asks for index 2 and so goes
        // back.
        if (this.place.getIndex() == itemIx) {
            app.getGameEngine().goBack();
        } else {
            // Only page 0 is checked, so indexes past its length are ignored.
            Venue[] items = this.searchResult.getPage(0);

            if (itemIx >= 0 && itemIx < items.length) {
                ((MapPanel)parentPanel).selectItem(itemIx);
            }
        }
    }

    /**
     * Each row is found by reference comparison with the fields filled in onEnter and the build
     * methods.
     */
    public void onSelect() {
        // Adding a stop builds a fresh route instead of changing the one held by the map view.
        if (listView.getSelectedItem() == addToRouteItem) {
            if (this.parentPanel instanceof MapPanel && ((MapPanel) this.parentPanel).getView().getRoute() != null) {
                RouteList oldRoute = ((MapPanel) this.parentPanel).getView().getRoute();

                // The new route keeps the old first and last stops, then gets the old middle stops
                // in order, then the chosen venue.
                RouteList newRoute = new RouteList(oldRoute.getFirstStop(), oldRoute.getLastStop());
                Venue[] stops = oldRoute.getMiddleStops();

                for (int i = 0; i < stops.length; i++) {
                    newRoute.insertStop(stops[i]);
                }

                newRoute.insertStop(place);

                newRoute.setName("mapRoute");
                newRoute.setRouteAction(4);

                // Close the route if it already ends there.
                boolean isClosed = false;

                // The direction decides whether the first or the last stop is checked; the chosen
                // branch sets the action id and, when that stop has no coordinates, the business
                // id.
                if (newRoute.getDirection() == "FROM") {
                    if (newRoute.getFirstStop().hasCoordinates()) {
                        try {
                            // The route counts as closed only when the locator's coordinates equal
                            // the stop's exactly; any exception leaves it false.
                            isClosed = MIDlet.getLocator().getLatitude() == newRoute.getFirstStop().getLatitude() &&
                                (MIDlet.getLocator().getLongitude() == newRoute.getFirstStop().getLongitude());
                        } catch (Exception e) {}

                        // A stop with coordinates gets no business id; the other branches use the
                        // stop's display name, or, going from the first stop, the old route's
                        // business id when the name is null.
                        newRoute.setActionId(561);
                    } else if (newRoute.getFirstStop().getSearchType() == 1) {
                        newRoute.setBusinessId((newRoute.getFirstStop().getDisplayName() != null)
                                                ? newRoute.getFirstStop().getDisplayName() : oldRoute.getBusinessId());
                        newRoute.setActionId(261);
                    } else {
                        newRoute.setBusinessId((newRoute.getFirstStop().getDisplayName() != null)
                                                ? newRoute.getFirstStop().getDisplayName() : oldRoute.getBusinessId());
                        newRoute.setActionId(161);
                    }
                } else {
                    if (newRoute.getLastStop().hasCoordinates()) {
                        try {
                            isClosed = MIDlet.getLocator().getLatitude() == newRoute.getLastStop().getLatitude()
                                       && (MIDlet.getLocator().getLongitude()
                                           == newRoute.getLastStop().getLongitude());
                        } catch (Exception e) {}

                        newRoute.setActionId(561);
                    } else if (newRoute.getLastStop().getSearchType() == 1) {
                        newRoute.setBusinessId(newRoute.getLastStop().getDisplayName());
                        newRoute.setActionId(261);
                    } else {
                        newRoute.setBusinessId(newRoute.getLastStop().getDisplayName());
                        newRoute.setActionId(161);
                    }
                }

                // The closed flag is stored on the route before it is requested.
                newRoute.setUserLocation(isClosed);

                // Save this as the active route saved option, and open it
                MIDlet.setRouteList(newRoute);
                ((MIDlet) app).getNetworkRequests().requestRoute(newRoute);
            }
        } else
        if (listView.getSelectedItem() == titleItem  && name.equals("itemInfo")) {
            // The details panel is told to return to the map before it is shown.
            ResultDetailsPanel.resultPanelName = "map";
            // From a listing, the title opens the details for the whole listing page rather than
            // the single venue.
            app.getGameEngine().show("listMapDetails", searchResult, false);
        } else
        if (listView.getSelectedItem() == titleItem  && !(name.equals("retrieveInfo")
                                             || name.equals("locInfo") || name.equals("retrieveMyLocationInfo"))) {
            ResultDetailsPanel.resultPanelName = "map";
            app.getGameEngine().show("listDetailsListing", this.place, false);
        } else
        if (listView.getSelectedItem() == phoneItem) {
            try {
                // The number is passed as a tel: request; a true return means the platform needs
                // the app to exit first, so it quits.
                if (((javax.microedition.midlet.MIDlet) app).platformRequest(
                                        "tel:" + place.getMainNumber())) {
                    app.quitApp();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        } else
        if (listView.getSelectedItem() == messageItem) {
            // While the address lookup is still running, a wait notice is shown and nothing is
            // sent.
            if ((name.equals("retrieveInfo") || name.equals("retrieveMyLocationInfo")) && retrieving) {
                showMessage(LocalizedStrings.waitWhileContentLoading, LocalizedStrings.ok, "");
                return;
            }

            // The SMS handler is checked again, because the list rows were chosen earlier.
            if (PlatformServices.createSmsHandler() != null) {
                SendMessagePanel.returnPanel = "map";
                // The retrieve flag is stored on the venue before it is handed to the next panel;
                // the two direction actions below do the same.
                place.setSelected(fromRetrieve);
                app.getGameEngine().show("Send Message", place);
            } else {
                showMessage(LocalizedStrings.notSupported, LocalizedStrings.ok, "");
                return;
            }
        } else
        if (listView.getSelectedItem() == directionFromItem) {
            place.setSelected(fromRetrieve);
            app.getGameEngine().show("mapDirectionFrom", place);
        } else
        if (listView.getSelectedItem() == directionToItem) {
            place.setSelected(fromRetrieve);
            app.getGameEngine().show("mapDirectionTo", place);
        } else

        if (listView.getSelectedItem() == nearbyItem) {
            openNearby();
        } else if (listView.getSelectedItem() == lookupItem) {
            // The lookup panel opens with no data, attached to the "chooseLocation" panel.
            app.getGameEngine().show("lookupPanel", null, true, app.getGameEngine().findPanel("chooseLocation"));
        } else if (listView.getSelectedItem() == nextItem) {
            if (this.parentPanel instanceof MapPanel) {
                // 54 and 52 are the values of Canvas.KEY_NUM6 and KEY_NUM4, so the buttons act
                // like those keys on the map panel.
                parentPanel.handleKey(54, 54);
            }
        } else if (listView.getSelectedItem() == prevItem) {
            if (this.parentPanel instanceof MapPanel) {
                parentPanel.handleKey(52, 52);
            }
        } else if (listView.getSelectedItem() == listDetailsItem) {
            // The parent's result list is pointed at this venue before the details panel opens on
            // it.
            if (place != null && place.hasDetails()) {
                PagedListings results = ((MapPanel) parentPanel).getResults();
                results.setSelectedListing(place);
                ResultDetailsPanel.resultPanelName = "map";
                app.getGameEngine().show("listDetails", results, false);
            }
        } else if (listView.getSelectedItem() == removeStopItem) {
            // Removing works on a copy of the saved route, then sets the same closed flag and ids
            // as adding, with their own action ids.
            RouteList newRoute = MIDlet.getRouteList().copy();
            newRoute.removeStop(place);

            newRoute.setName("mapRoute");
            newRoute.setRouteAction(5);

            // Close the route if it already ends there.
            boolean isClosed = false;

            if (newRoute.getDirection() == "FROM") {
                if (newRoute.getFirstStop().hasCoordinates()) {
                    try {
                        isClosed = MIDlet.getLocator().getLatitude() == newRoute.getFirstStop().getLatitude() &&
                            (MIDlet.getLocator().getLongitude() == newRoute.getFirstStop().getLongitude());
                    } catch (Exception e) {}

                    newRoute.setActionId(562);
                } else if (newRoute.getFirstStop().getSearchType() == 1) {
                    newRoute.setBusinessId(newRoute.getFirstStop().getDisplayName());
                    newRoute.setActionId(262);
                } else {
                    newRoute.setBusinessId(newRoute.getFirstStop().getDisplayName());
                    newRoute.setActionId(162);
                }
            } else {
                if (newRoute.getLastStop().hasCoordinates()) {
                    try {
                        isClosed = MIDlet.getLocator().getLatitude() == newRoute.getLastStop().getLatitude()
                                   && (MIDlet.getLocator().getLongitude()
                                       == newRoute.getLastStop().getLongitude());
                    } catch (Exception e) {}

                    newRoute.setActionId(562);
                } else if (newRoute.getLastStop().getSearchType() == 1) {
                    newRoute.setBusinessId(newRoute.getLastStop().getDisplayName());
                    newRoute.setActionId(262);
                } else {
                    newRoute.setBusinessId(newRoute.getLastStop().getDisplayName());
                    newRoute.setActionId(162);
                }
            }

            // This route is requested but, unlike when adding, it is not stored with setRouteList
            // first.
            newRoute.setUserLocation(isClosed);

            // Open the new route
            ((MIDlet) app).getNetworkRequests().requestRoute(newRoute);
        }
    }

    /**
     * Opens the nearby search around the current venue, or around the selected waypoint in route
     * mode.
     */
    private void openNearby() {
        if (name.equals("routeDetail")) {
            RouteList routeList = MIDlet.getRouteList();

            if (routeList != null && routeList.getItems() != null && routeList.getItems().size() > 0) {
                Waypoint selectedItem = routeList.getSelectedItem();

                // In route mode a new venue with only the waypoint's coordinates is used, so its
                // description is empty and the map-point term is used below.
                place = new Venue();
                place.setLatitude(selectedItem.getLatitude());
                place.setLongitude(selectedItem.getLongitude());
            }
        }

        // A retrieve that has not yet got its answer shows the wait notice instead.
        if ((name.equals("retrieveInfo")  || name.equals("retrieveMyLocationInfo")) && retrieving) {
            showMessage(LocalizedStrings.waitWhileContentLoading, LocalizedStrings.ok, "");
            return;
        }

        // Search by the place's description, or by the point selected on the map
        if (place.getDescription() == null || place.getDescription().equals("")) {
            // Without a description the search is labelled as the point selected on the map;
            // either way the typed search text is cleared.
            NearbyState.searchText = "";
            NearbyState.searchTerm = LocalizedStrings.selectedOnMap;
            app.getGameEngine().show("findnearbyPanel", place, true, app.getGameEngine().findPanel("chooseLocation"));
        } else {
            NearbyState.searchText = "";
            NearbyState.searchTerm = place.getDescription();
            app.getGameEngine().show("findnearbyPanel", place, true, app.getGameEngine().findPanel("chooseLocation"));
        }
    }

    /**
     * Called with the reverse lookup result; the list is rebuilt while the user's selection is
     * kept.
     */
    public void onResponse(PagedListings searchResult) {
        int selectedIndex = listView.getSelectedIndex();

        // Status 0 takes the first result as the new venue and shows its description; status 3
        // shows the no-results title; other statuses leave the rows as they were.
        if (searchResult.getStatus() == 0) {
            place = searchResult.getFirstItem();
            listView.setItems(buildLocationItems(place.getDescription()));
        } else if (searchResult.getStatus() == 3) {
            listView.setItems(buildLocationItems(LocalizedStrings.noResults));
        }

        // The old selection is clamped to the item count, so on a list of 6 a selection of 7
        // becomes 6.
        listView.selectIndex(Math.min(selectedIndex, listView.getItemCount()));
        // Force a screen update
        app.updateScreen();

        // Cleared only after the rows are rebuilt, so the message and nearby actions work from
        // here on.
        retrieving = false;
    }

    public boolean isTouchable() {
        return false;
    }

    /**
     * Soft keys stay visible in the route, navigation and listing modes; the base panel decides
     * for the rest.
     */
    protected boolean shouldHideSoftKeys() {
        if (name.equals("routeDetail") || name.equals("navigationInfo") || name.equals("itemInfo")) {
            return false;
        }

        return super.shouldHideSoftKeys();
    }

    public Venue getLocation() {
        return place;
    }

    /**
     * A press the base panel does not handle closes this panel and counts as handled.
     */
    public boolean onPointerPressed(int x, int y) {
        if (!super.onPointerPressed(x, y)) {
            app.getGameEngine().closePanel(name);
            return true;
        }

        return false;
    }

    /**
     * The panel asks to be kept rather than discarded.
     */
    protected boolean isRetainable() {
        return true;
    }

    /**
     * Joins the map help lines with "<br/>", using the other set of strings when isBlackBerry()
     * reports true.
     */
    private static String guideHtml() {

        String text = "";

        if (GekkoMIDlet.isBlackBerry()) {
            text += LocalizedStrings.blackberryInfoPan + "<br/>" +
                    LocalizedStrings.blackberryInfoZoomIn + "<br/>" +
                    LocalizedStrings.blackberryInfoZoomOut +
                    "<br/>" + LocalizedStrings.infoLocateMe;
        } else {
            text += LocalizedStrings.infoPan + "<br/>" +
                    LocalizedStrings.infoZoomIn + "<br/>" +
                    LocalizedStrings.inforZoomOut + "<br/>" +
                    LocalizedStrings.infoLocateMe;
        }

        return text;
    }

    /**
     * Loads the list class by name for the constructor.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            // The checked exception becomes an error, so the constructor need not declare it.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
