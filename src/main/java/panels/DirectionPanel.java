/*
 * Lets the user plan a route between a fixed venue and a second place that is typed in, picked
 * from a suggestion menu, or chosen on a map. onShow records the fixed venue and any map-picked
 * point, and onEnter works out which end is fixed and which field can be edited, then fills the
 * labels, the suggestions and the transport checkboxes. Selecting the command bar either builds
 * the route at once from a map-picked point, or sends a text search and finishes the route in
 * onResponse from the first match. Both paths end by passing a RouteList to the network requests.
 */
package panels;

import com.veltenia.components.ActionBar;
import com.veltenia.components.TextInputItem;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.PanelCommand;
import com.veltenia.panels.Panel;
import com.veltenia.panels.Styles;

import components.SuggestionPanel;
import components.list.LabelledCheckbox;

import data.Itinerary;
import data.NamedItem;
import data.NamedStop;
import data.RouteList;
import data.RouteViewHandler;
import data.SearchHistory;
import data.Venue;

import helper.LastViewStore;
import helper.Strings;

import javax.microedition.lcdui.Graphics;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import network.NetworkRequests;
import network.PagedListings;
import network.ResponseListener;

public final class DirectionPanel extends BasePanel implements ResponseListener {
    
    /**
     * The fixed end of the route, shown as text in the non-editable label. It must be set before
     * onEnter runs, because buildAddressText dereferences it.
     */
    private Venue location; 
    /**
     * A point picked on the map, or seeded from the current position when the map panel is opened.
     * It is cleared on every entry other than "directionOnMap".
     */
    private Venue mapLocation;
    /**
     * True when the fixed venue is the start of the route, so the user supplies the destination in
     * toField.
     */
    private boolean fromMode = false;
    /**
     * True for the map-based entries; it selects the route name "mapRoute" instead of "routelist".
     */
    private boolean mapMode = false;
    
    private TextInputItem titleLabel;
    private SuggestionPanel fromField;
    
    private TextInputItem subtitleLabel;
    private SuggestionPanel toField;
    
    private ScrollableList optionList;
    private LabelledCheckbox drivingOption;
    private LabelledCheckbox walkingOption;
    /**
     * Both checkboxes are rebuilt on each entry. Only walkingOption is read when picking the
     * transport mode.
     */
    private LabelledCheckbox[] options;
    
    private ActionBar commandBar;
    
    /**
     * Registers the five entry names this panel answers to and creates its components once; their
     * texts and roles are filled in later by onEnter.
     */
    public DirectionPanel(GekkoMIDlet midlet) {
        super(midlet);
        setEntries(new String[]{"directionfrom","directionto","directionOnMap","mapDirectionFrom","mapDirectionTo"});
        /** labels * */
        titleLabel = (TextInputItem) createComponent(TextInputItem.class, MIDlet.baseStyle);
        this.fromField = (SuggestionPanel) this.createComponent(SuggestionPanel.class, MIDlet.bodyTheme);
        this.fromField.setStyle(MIDlet.inputStyle);
        // The initial suggestion source; onEnter replaces it on the editable field with the menu
        // from buildMenu.
        this.fromField.setSuggestions(MIDlet.getThingsStore());
        subtitleLabel = (TextInputItem) createComponent(TextInputItem.class, MIDlet.baseStyle);
        this.toField = (SuggestionPanel) this.createComponent(SuggestionPanel.class, MIDlet.bodyTheme);
        this.toField.setStyle(MIDlet.inputStyle);
        this.toField.setSuggestions(MIDlet.getThingsStore());
        
        this.optionList = (ScrollableList) createComponent(ScrollableList.class);

        commandBar = (ActionBar) createComponent(ActionBar.class, MIDlet.rootTheme);
        setFlags(36);
    }
    
    /**
     * Runs before onEnter and sets which venues the later steps will use, according to the entry
     * name.
     */
    public final void onShow(final String identifier, final Object argument, final Object extra) {
        super.onShow(identifier,argument,extra);
        
        if (this.name.equals("directionfrom") ||
            this.name.equals("directionto") ||
                this.name.equals("mapDirectionFrom") ||
                    this.name.equals("mapDirectionTo")) {
            // A non-Venue or null extra leaves the venue from the previous entry in place.
            if (extra != null && extra instanceof Venue) {
                this.location = (Venue) extra;
            } 
            // Clearing here stops an old map pick from triggering the map branch of onSelect.
            this.mapLocation = null;
        } else if (this.name.equals("directionOnMap")) {
            // The extra is cast without a check, so it must be a Venue or null.
            this.mapLocation = (Venue) extra;
        }
    }
    
    /**
     * The direction flags are left unchanged on "directionOnMap", so returning from the map keeps
     * the direction chosen on the first entry.
     */
    public final void onEnter() {
        super.onEnter();

        // The bottom margin is twice the font height, which leaves room below the body, presumably
        // for the command bar.
        setMargins(NearbyState.DEFAULT_PAD, NearbyState.DEFAULT_PAD, getStyle().getFontHeight() * 2, NearbyState.DEFAULT_PAD);
        setFlags(32);
        
        this.commandBar.setLines(1);
        
        this.commandBar.setLayout(Graphics.HCENTER);
        
        if (!this.name.equals("directionOnMap")) {
            this.fromMode = this.name.equals("directionfrom") ||
                    this.name.equals("mapDirectionFrom");
            this.mapMode = this.name.equals("mapDirectionFrom") ||
                    this.name.equals("mapDirectionTo");
        }

        this.titleLabel.setSelectable(false);
        this.subtitleLabel.setSelectable(false);

        this.toField.setLayout(Graphics.HCENTER);
        this.fromField.setLayout(Graphics.HCENTER);
        
        int margin = Styles.defaultStyle.getFontHeight()/4;
        
        // In fromMode the fixed venue is the start: fromField is blanked and locked, and toField
        // becomes the input. The else branch mirrors this for the destination.
        if (this.fromMode) {
            this.fromField.setSelectable(false);
            this.fromField.setText("");
            this.toField.setSidePadding(Graphics.TOP, margin);
            this.toField.setSuggestions(this.buildMenu());
            // When coming back from the map, the editable field shows the selectedOnMap text,
            // which onSelect later looks for.
            if (this.name.equals("directionOnMap")) {
                this.toField.setText(LocalizedStrings.selectedOnMap);
            } else {
                this.toField.setText("");
            }
            this.titleLabel.setSidePadding(Graphics.TOP, margin);
            this.titleLabel.setText("<b>"+LocalizedStrings.directionFrom+"</b>"+this.buildAddressText());
            this.subtitleLabel.setText("<b>"+LocalizedStrings.directionTo+" </b> ");
        } else {
            this.toField.setSelectable(false);
            this.toField.setText("");
            this.subtitleLabel.setSidePadding(Graphics.TOP, margin);
            this.titleLabel.setText("<b>"+LocalizedStrings.directionFrom+"</b>");
            this.subtitleLabel.setText("<b>"+LocalizedStrings.directionTo+" </b> "+this.buildAddressText());
            this.fromField.setSidePadding(Graphics.TOP, margin);
            this.fromField.setSuggestions(this.buildMenu());
            if (this.name.equals("directionOnMap")) {
                this.fromField.setText(LocalizedStrings.selectedOnMap);
            } else {
                this.fromField.setText("");
            }
        }
        
        // Rebuilding the options resets the transport choice to driving on every entry.
        this.optionList.setItems(this.buildOptions());

        /** command bar * */
        this.commandBar.setLabel(LocalizedStrings.route);
        this.commandBar.setLines(1);

        // Focus goes to whichever field can be edited.
        if (this.fromMode) {
            this.setFocus(toField);
        } else {
            this.setFocus(fromField);
        }
        
        /** soft keys * */
        this.leftLabel = LocalizedStrings.menu;
        this.rightLabel = LocalizedStrings.back;

    }
    
    /**
     * Adds the map-pick entry and, when the locator is ready, a near-me entry to the places store
     * that getPlacesStore returns, then uses that store as the field's suggestion list.
     */
    private SearchHistory buildMenu(){
        SearchHistory items = MIDlet.getPlacesStore();
        // Opens the map chooser with a stop named "directionOnMap", so the chooser can send the
        // user back to this panel's map entry.
        items.add(new NamedItem(LocalizedStrings.selectOnMap) {
            
            public final boolean execute() {
                super.execute();
                NamedStop item = new NamedStop();
                item.setName("directionOnMap");
                // When the map guide has already been shown, the stop carries no position and
                // mapLocation is left as it was.
                if (!MapPanel.guideShown) {     
                    try {
                        DirectionPanel.this.mapLocation = new Venue();
                        DirectionPanel.this.mapLocation.setLatitude(MIDlet.getLocator().getLatitude());
                        DirectionPanel.this.mapLocation.setLongitude(MIDlet.getLocator().getLongitude());
                    } catch (Throwable e) {
                        // Any failure while reading the locator falls back to the coordinates
                        // stored in the profile.
                        DirectionPanel.this.mapLocation = new Venue();
                        DirectionPanel.this.mapLocation.setLatitude(MIDlet.profile.getLatitude());
                        DirectionPanel.this.mapLocation.setLongitude(MIDlet.profile.getLongitude());
                    }
                    item.setStop(DirectionPanel.this.mapLocation);               
                }
                // Navigation happens in every case, whether or not a starting position was
                // attached.
                Panel.midlet.getGameEngine().show("selectOnMapLocation", item, false);
                return true;
            }
        });
        
        // offer a "near me" route only when the locator reports it is ready
        if (MIDlet.getLocator()!=null && MIDlet.getLocator().getStatus()==8) {
            // Requests a route between the fixed venue and the current position straight away,
            // with no text search, no configureRequest call and no saved view handler.
            items.add(new NamedItem(LocalizedStrings.nearMe) {

                public final boolean execute() {
                    super.execute();
                    
                    NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();
                    Venue from;
                    Venue to;
                    // The current position takes the editable end of the route. If the locator
                    // read fails, the new Venue keeps its unset coordinates.
                    if (DirectionPanel.this.fromMode) {
                        from = new Venue();
                        try {
                            from.setLatitude(MIDlet.getLocator().getLatitude());
                            from.setLongitude(MIDlet.getLocator().getLongitude());
                        } catch (Exception rete) {
                        }
                        to = DirectionPanel.this.location;
                    } else {
                        from = DirectionPanel.this.location;
                        to = new Venue();
                        try {
                            to.setLatitude(MIDlet.getLocator().getLatitude());
                            to.setLongitude(MIDlet.getLocator().getLongitude());
                        } catch (Exception rete) {}
                    }
                    // Always named "routelist" here, even in mapMode.
                    RouteList routes = new RouteList(from,to);
                    // Walking checked gives mode 0; anything else, including driving, gives mode
                    // 1.
                    routes.setTransportMode(DirectionPanel.this.walkingOption.isChecked() ? 0 : 1);
                    routes.setName("routelist");
                    request.requestRoute(routes);
                    return true;
                }
            });
            
        }
        
        return items;
    }
    
    /**
     * Builds HTML-like label text from the fixed venue. For example, display name "Cafe" with
     * address line "Main St 1" gives "<b>Cafe</b><br/>Main St 1<br/>". With only an address line,
     * the result is "Main St 1<br/>".
     */
    private String buildAddressText(){
        String name = "";
        if (location.getDisplayName()!=null && !location.getDisplayName().equals("") ) {
            name = "<b>"+location.getDisplayName()+"</b>";
        }
        if (location.getAddressLine()!=null && !location.getAddressLine().equals("") ) {
            if (!name.equals("")) {
                name = name+"<br/>";
            }
            // A non-empty address line always ends with a line break.
            name = name + location.getAddressLine()+"<br/>";
        }
        // The selectedOnMap label is used only when both values are null. Two empty strings give
        // an empty result instead.
        if (location.getDisplayName()==null && location.getAddressLine() == null) {
            name = "<b>"+LocalizedStrings.selectedOnMap+"</b>";
        }
        return name;
    }
    
    /**
     * Creates new checkboxes on each call and replaces the previous fields, so state is never
     * carried over between entries.
     */
    private LabelledCheckbox[] buildOptions(){
        this.drivingOption = new LabelledCheckbox(LocalizedStrings.driving);
        this.walkingOption = new LabelledCheckbox(LocalizedStrings.walking);
        this.options = new LabelledCheckbox[]{this.drivingOption,this.walkingOption};
        for(int i = 0; i < this.options.length; i++){
            this.options[i].setChecked(false);
        }
        // Driving is the default choice. The checkboxes are independent, so both may end up
        // checked.
        this.drivingOption.setChecked(true);
        return this.options;
    }
    
    /**
     * The action codes 4096, 16, 32 and 64 must match the branches in handleCommand. The call
     * entry appears only when the profile enables calls.
     */
    public final PanelCommand[] getCommands() {
		if (MIDlet.profile.isCallEnabled()) {
                    return new PanelCommand[] { 
                    new PanelCommand(LocalizedStrings.search, 4096), 
                    new PanelCommand(LocalizedStrings.call118, 16), 
                    new PanelCommand(LocalizedStrings.help, 32), 
                    new PanelCommand(LocalizedStrings.quit, 64) };
                } else {
                    return new PanelCommand[] { 
                    new PanelCommand(LocalizedStrings.search, 4096), 
                    new PanelCommand(LocalizedStrings.help, 32), 
                    new PanelCommand(LocalizedStrings.quit, 64) };
                }
	}

    /**
     * Acts only when the command bar has focus. The fixed field is blanked in onEnter, so the
     * empty-input check in effect rejects an empty editable field.
     */
    public final void onSelect() {
        if (this.getFocused() == this.commandBar) {
            // Check the input values
            if(this.fromField.getText().equals("") && this.toField.getText().equals("")) {
                this.showMessage(LocalizedStrings.msgInvalidInput, LocalizedStrings.ok, "");
                return;
            }
            
            // if MapLocation is selected and direction mode is directionOnMap
            if(this.mapLocation != null && (this.fromField.getText().equals(LocalizedStrings.selectedOnMap) || this.toField.getText().equals(LocalizedStrings.selectedOnMap)) && this.name.equals("directionOnMap")) {
                 // The map branch needs all three conditions: a picked point, the selectedOnMap
                 // text in a field, and the "directionOnMap" entry. The route is then built
                 // directly, with no search.
                 RouteList routes;
                if(this.fromMode) {
                    // In fromMode the fixed venue is the start and the map point is the end.
                    routes = new RouteList(this.location, this.mapLocation);
                } else {
                    routes = new RouteList(this.mapLocation, this.location);
                }
                if(this.mapMode) {
                    routes.setName("mapRoute");
                } else {
                    routes.setName("routelist");
                }
                // Walking checked gives mode 0; anything else gives mode 1.
                routes.setTransportMode(walkingOption.isChecked() ? 0 : 1);
                // Adds the request metadata taken from the fixed venue before the route is saved
                // and sent.
                this.configureRequest(routes);
                // Stores the route's name, endpoints and map flag so the last route view can be
                // restored later.
                RouteViewHandler rvh = new RouteViewHandler(routes.getName(), routes.getFirstStop(), routes.getLastStop(),this.mapMode);
                LastViewStore.saveLastHandler((MIDlet) (Panel.midlet), rvh);
                NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();
                request.requestRoute(routes);
                return;
            }
            
            // Without a map point, the typed text is searched, with this panel passed as the
            // listener; onResponse then builds the route.
            if (this.fromMode) {
                System.out.println("Direction From, Text To value : "+this.toField.getText());
                NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();
                request.requestRouteSearch(this.toField.getText(), this);
            } else {
                System.out.println("Direction To, Text From value : "+this.fromField.getText());
                NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();
                request.requestRouteSearch(this.fromField.getText(), this);
            }
	}
    }
    
    /**
     * Fills in the request metadata from the fixed venue: context, direction, action id,
     * user-location flag or advert and classification data, and finally the route action.
     */
    private void configureRequest(RouteList route) {
        // The last line of this method sets the route action again from the venue's state, so that
        // value is the one kept.
        route.setRouteAction(3);
        route.setContext(this.mapMode ? "map" : "resultDetails");
        route.setDirection(this.fromMode ? "FROM" : "TO");
        
        System.out.println("Is Select Location : " + this.location.isSelected());
        
        // A selected venue gets action id 560 and a flag telling whether it sits exactly at the
        // locator's current coordinates.
        if (this.location.isSelected()) {
            route.setActionId(560);
            boolean isClosed = false;
            try {
                // Exact equality is required, so any difference in coordinates leaves the flag
                // false. A locator exception also leaves it false.
                if (MIDlet.getLocator().getLatitude() == this.location.getLatitude()
                        && MIDlet.getLocator().getLongitude() == this.location.getLongitude()) {
                    isClosed = true;
                }
            } catch (Exception e) {
            }
            route.setUserLocation(isClosed);
        } else {
            // Search type 1 gives 0x0104; any other type gives 0x00A0.
            route.setActionId(this.location.getSearchType()==1 ? 0x0104 : 0x00A0);
            if (this.location.getBackgroundColors() != null) {
                // If both background colour values are -1, the advert type is "SetupFee" when
                // format text exists and "-" otherwise. Any other pair gives "GoldSL". With no
                // colours at all, no advert type is set.
                route.setAdvertType((this.location.getBackgroundColors().getX() == -1) && (this.location.getBackgroundColors().getY() == -1) ? (Strings.isNotEmpty(this.location.getFormatText()) ? "SetupFee" : "-") : "GoldSL");
            }
            // Search type 1 is classified as "first, last", for example "Ann, Lee". Other types
            // use the joined category names.
            if (this.location.getSearchType() == 1) {
                route.setClassification(this.location.getFirstName()+", "+this.location.getLastName());
            } else {
                route.setClassification(Itinerary.joinNames(this.location.getCategories()));
            }
        }
        // Overwrites any earlier route action with the venue's state.
        route.setRouteAction(this.location.getState());
    }
    
    /**
     * Status 0 finishes the route from the search result, and status 3 reports no results. Any
     * other status is ignored, so the panel simply stays open.
     */
    public final void onResponse(PagedListings response) {
        if (response.getStatus() == 0) {
            System.out.println("Response OK");
            RouteList routes;
            // Only the first match is used as the other end of the route.
            Venue searchVenue = response.getFirstItem();
            System.out.println("Latitude : " + searchVenue.getLatitude());
            System.out.println("Longitude : " + searchVenue.getLongitude());
            // The fixed venue stays on the side chosen in onEnter, and the search result takes the
            // other end.
            if(this.fromMode) {
                System.out.println("From : " + this.location.getDisplayName()+" - To : "+searchVenue.getDisplayName());
                routes = new RouteList(this.location, searchVenue);
            } else {
                System.out.println("From : " + searchVenue.getDisplayName()+" - To : "+this.location.getDisplayName());
                routes = new RouteList(searchVenue, this.location);
            }
            if (this.mapMode) {
                routes.setName("mapRoute");
            } else {
                routes.setName("routelist");
            }
            routes.setTransportMode(walkingOption.isChecked() ? 0 : 1);
            // Here the view handler is saved before configureRequest, whereas onSelect saves it
            // after. The handler uses only the name, endpoints and map flag, which
            // configureRequest does not change.
            RouteViewHandler rvh = new RouteViewHandler(routes.getName(), routes.getFirstStop(), routes.getLastStop(),this.mapMode);
            LastViewStore.saveLastHandler((MIDlet) (Panel.midlet), rvh);
            
            // Configures the request and then sends it to the network requests.
            this.configureRequest(routes);
            NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();
            request.requestRoute(routes);
            
        } else if (response.getStatus() == 3) {
            // Reports that the search returned no results.
            this.showMessage(LocalizedStrings.noResults, LocalizedStrings.ok, "");
    }
    }
    
    /**
     * Maps each action code from getCommands to a target panel, or to exit for 64. An unknown code
     * does nothing.
     */
    public final void handleCommand(PanelCommand command) {
		if (command.getAction() == 4096) {
                    Panel.midlet.getGameEngine().show("home"); 
                } else if (command.getAction() == 16) {
                    Panel.midlet.getGameEngine().show("callPanel");
                } else if (command.getAction() == 32) {
                    Panel.midlet.getGameEngine().show("helpPanel");
                } else if (command.getAction() == 64) {
                    Panel.midlet.onExit();
                }
	}

    /**
     * Empty override, so the panel adds no drawing of its own here.
     */
    public final void paint(final Graphics graphics, final int x, final int y) {
    }
    
}
