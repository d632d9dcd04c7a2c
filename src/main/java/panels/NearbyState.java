/*
 * Runs a keyword-and-location search screen that one panel object serves under several state
 * names, with most methods branching on the current name. onShow takes in a location or category
 * passed with the navigation, onEnter resets the fields and restores earlier texts, and onShown
 * applies labels per state and builds the directory checkboxes. onSelect on the find button sends
 * either a text search or a coordinate search with this object as listener. onResponse then saves
 * a LastSearchHandler and shows a results state, or shows a no-results message. The static
 * searchText and searchTerm carry the last typed texts across visits.
 */
package panels;

import com.veltenia.components.ActionButton;
import com.veltenia.components.TextInputItem;
import com.veltenia.components.list.ScrollableList;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.PanelCommand;
import com.veltenia.midp.PlatformServices;
import com.veltenia.panels.Panel;
import com.veltenia.panels.Styles;

import components.SuggestionPanel;

import components.list.LabelledCheckbox;

import data.NamedItem;
import data.NamedStop;
import data.SearchHistory;
import data.LastSearchHandler;
import data.Venue;

import helper.LastViewStore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import network.NetworkRequests;
import network.PagedListings;
import network.ResponseListener;

/**
 * Acts as its own ResponseListener, so address lookups, geo searches and full searches all return
 * to onResponse, which tells them apart by awaitingResults, the state name and geoSearchPending.
 */
public final class NearbyState extends BasePanel implements ResponseListener {
  private ScrollableList directoryList;

  /**
   * Location text recorded when a location was resolved; onSelect compares it with the current
   * field text to decide whether selectedLocation still matches what the user sees.
   */
  private String lastQuery;

  /**
   * Static, so it outlives the panel's visits; the select-on-map suggestion stores the keyword
   * here before leaving, and onEnter restores it.
   */
  public static String searchText;

  public static String searchTerm;

  public static boolean active, returnHome;

  public static final int DEFAULT_PAD = 4;

  /**
   * True while an address lookup started from the near-me suggestion is running; onResponse then
   * only fills the location field, and handleKey can cancel it.
   */
  private boolean awaitingResults = false;

  /**
   * Coordinates for a coordinate search, cleared on every onShow and set from the navigation item,
   * a near-me reply or the select-on-map suggestion.
   */
  private Venue selectedLocation;

  /**
   * Copy of selectedLocation made by searchAround; onShow does not clear it, so onSelect can fall
   * back to it while lastQuery still matches the field.
   */
  private Venue pendingLocation;

  private String categoryName;

  private ActionButton findButton;

  private ActionButton mapButton;

  private SuggestionPanel searchField;

  private SuggestionPanel locationField;

  private TextInputItem keywordHeader;

  private TextInputItem locationHeader;

  /**
   * Static, so the LogBuffer call in onShow runs once per class load, on the first plain home
   * show.
   */
  private static boolean firstRun = true;

  public static int scrollOffset = 0;

  /**
   * Set on entering findnearbyPanel and not reset anywhere in this class; passed with every full
   * search, saved as the handler's map mode, and picks mapResults over results.
   */
  public static boolean nearbySearch = false;

  /**
   * Directory code of the last search (0, 1 or 2), saved into the LastSearchHandler on a status 0
   * reply.
   */
  private int searchType;

  private String searchMode = "search";

  /**
   * While true, the next buildSearchOptions recreates the checkboxes with the current
   * LocalizedStrings texts.
   */
  private boolean showingTemporary = false;

  private LabelledCheckbox yellowPagesOption;

  private LabelledCheckbox whitePagesOption;

  private LabelledCheckbox allDirectoriesOption;

  /**
   * Checkboxes in the order yellow, white, all; the checked index is kept when they are rebuilt.
   */
  private LabelledCheckbox[] directoryOptions;

  /**
   * Set when searchAround has no keyword and requests an address; onResponse then shows the first
   * item directly, and the flag is cleared after every response.
   */
  private boolean geoSearchPending = false;

  public NearbyState(GekkoMIDlet midlet) {
    super(midlet);

    // State names under which this single panel is shown; onShow, onEnter, applyLabels and others
    // branch on name for each of them.
    setEntries(new String[] { "home", "lookupPanel", "findnearbyPanel",
        "searchSelectOnMap", "searchByCategoryPanel",
        "searchSelectOnMapLookup" });

    mapButton = (ActionButton) createComponent(ActionButton.class, MIDlet.cardTheme);

    keywordHeader = (TextInputItem) createComponent(TextInputItem.class, MIDlet.baseStyle);

    searchField = (SuggestionPanel) createComponent(SuggestionPanel.class, MIDlet.bodyTheme);
    searchField.setStyle(MIDlet.inputStyle);

    locationHeader = (TextInputItem) createComponent(TextInputItem.class, MIDlet.baseStyle);

    locationField = (SuggestionPanel) createComponent(SuggestionPanel.class, MIDlet.bodyTheme);
    locationField.setStyle(MIDlet.inputStyle);

    findButton = (ActionButton) createComponent(ActionButton.class, MIDlet.rootTheme);

    directoryList = (ScrollableList) createComponent(ScrollableList.class);

    setFlags(16);
  }

  /**
   * Resets mode, location and category, then chooses by state name and additionalItem. Order
   * matters: home with a Venue starts a reverse lookup before the plain home check, so the
   * one-time log only happens on home without an item. Example: findnearbyPanel with a Venue sets
   * "near me" mode and the location, and sends no request.
   */
  public final void onShow(String navToState, Object item,
      Object additionalItem) {
    super.onShow(navToState, item, additionalItem);

    showingTemporary = false;

    searchMode = "search";
    selectedLocation = null;
    categoryName = null;

    if (additionalItem != null && name.equals("findnearbyPanel")) {
      searchMode = "near me";
      selectedLocation = (Venue) additionalItem;

      return;
    }

    if (name.equals("home") && additionalItem != null) {
      selectedLocation = (Venue) additionalItem;

      NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();

      // The reply comes back through onResponse, which handles it according to the current flags
      // and state name.
      request.requestAddressByLonLat(String.valueOf(selectedLocation.getLongitude()), String.valueOf(selectedLocation.getLatitude()), this);

      return;
    }

    if (name.equals("searchSelectOnMap")
        || name.equals("searchSelectOnMapLookup")) {
      selectedLocation = (Venue) additionalItem;

      return;
    }

    if (name.equals("home")) {
      if (firstRun) {
        firstRun = false;

        LogBuffer.log(0, null);
      }

      return;
    }

    if (name.equals("searchByCategoryPanel")) {
      categoryName = (String) additionalItem;
    }
  }

  /**
   * Clears both fields and resets layout on each entry, then restores texts by state.
   * searchSelectOnMap keeps the keyword saved before the map opened, searchSelectOnMapLookup
   * clears it, and other states restore both texts only when both statics are set.
   */
  public final void onEnter() {
    super.onEnter();

    if (name.equals("findnearbyPanel")) {
      nearbySearch = true;
    }

    mapButton.setWidth(GekkoMIDlet.getScreenWidth());
    mapButton.setLayout(Graphics.RIGHT);
    mapButton.setVisible(!isModal());

    scrollOffset = 0;

    setMargins(scrollOffset, scrollOffset, 0, scrollOffset);

    setPadding(0, 0, 0, 0);

    keywordHeader.setSelectable(false);
    keywordHeader.setSidePadding(Graphics.LEFT, 12);

    searchField.setText("");
    searchField.setLayout(Graphics.HCENTER);

    locationHeader.setSelectable(false);
    locationHeader.setSidePadding(Graphics.LEFT, 12);
    // Location header's top padding is the keyword header's top padding plus 2.
    locationHeader.setSidePadding(Graphics.TOP, keywordHeader.getPadding(Graphics.TOP) + 2);

    locationField.setText("");

    locationField.setLayout(Graphics.HCENTER);

    findButton.setLines(1);
    findButton.setLayout(Graphics.HCENTER);

    searchField.setWidth(getContentWidth());

    findButton.setWidth(getContentWidth());
    findButton.setSidePadding(Graphics.TOP, Styles.defaultStyle.getPadding() / 3);

    searchField.setVisible(true);

    directoryList.setVisible(true);
    directoryList.setSidePadding(Graphics.TOP, getStyle().getPadding() / 2);

    if (name.equals("searchSelectOnMap")) {
      searchField.setText(searchText);
    } else if (name.equals("searchSelectOnMapLookup")) {
      searchText = "";
      searchField.setText("");
    } else if (searchText != null && searchTerm != null) {
      // Restoring the location text also sets lastQuery, so a kept location still counts as
      // matching the field in onSelect.
      locationField.setText(lastQuery = searchTerm);
      searchField.setText(searchText);
    } else {
      locationField.setText("");
      searchField.setText("");
    }

    System.out.println(name + ":" + isModal() + ":" + LocalizedStrings.where);

    // applyLabels sets these again and overrides them for the lookup states; handleKey relies on
    // the right label being quit to allow exiting.
    defaultLeftLabel = LocalizedStrings.menu;
    defaultRightLabel = LocalizedStrings.quit;
    defaultMiddleLabel = LocalizedStrings.select;
    defaultCancelLabel = LocalizedStrings.cancel;

    setFocus(searchField);
  }

  /**
   * Sets texts per state. After a map selection the location field shows selectedOnMap, and the
   * same string goes into lastQuery so onSelect sees a match and searches around selectedLocation.
   * Lookup states keep only a close label and hide the keyword parts.
   */
  private void applyLabels() {
    defaultLeftLabel = LocalizedStrings.menu;
    defaultRightLabel = LocalizedStrings.quit;
    defaultMiddleLabel = LocalizedStrings.select;

    defaultCancelLabel = LocalizedStrings.cancel;

    mapButton.setLabel(LocalizedStrings.mapAndRoute);
    mapButton.setVisible(!isModal() && !isBackEnabled());

    keywordHeader.setText("<b>" + LocalizedStrings.keyword + "</b>");
    searchField.setLabel(LocalizedStrings.keywordFillLabel);

    locationHeader.setText("<b>" + LocalizedStrings.near + "</b>");

    locationField.setLabel(LocalizedStrings.locationFillLabel);

    findButton.setLabel(LocalizedStrings.find);

    if (name.equals("searchSelectOnMap")
        || name.equals("searchSelectOnMapLookup")) {
      locationField.setText(LocalizedStrings.selectedOnMap);
      lastQuery = LocalizedStrings.selectedOnMap;

      setFocus(locationField);
    }

    if (name.equals("lookupPanel") || name.equals("findnearbyPanel")
        || name.equals("searchSelectOnMapLookup")) {
      defaultLeftLabel = "";
      defaultRightLabel = LocalizedStrings.close;
      defaultMiddleLabel = "";

      defaultCancelLabel = "";

      if (name.equals("searchSelectOnMapLookup")) {
        keywordHeader.setVisible(false);

        searchField.setVisible(false);

        directoryList.setVisible(false);

        setFocus(locationField);
      }
    }

    if (name.equals("lookupPanel")) {
      keywordHeader.setVisible(false);

      searchField.setVisible(false);

      locationHeader.setText(LocalizedStrings.where);

      directoryList.setVisible(false);

      setFocus(locationField);
    }

    // The keyword field suggests from the things store; the location field gets the places store
    // plus entries from buildPlaceHistory.
    SearchHistory things = MIDlet.getThingsStore();

    searchField.setSuggestions(things);

    SearchHistory placeHistory = buildPlaceHistory();

    locationField.setSuggestions(placeHistory);
  }

  /**
   * Labels first, then the checkbox list; flag 16 goes to the two states for which isBackEnabled
   * is false, and flag 32 to all others.
   */
  public final void onShown() {
    super.onShown();

    applyLabels();

    directoryList.setItems(buildSearchOptions());

    System.out.println("Panel Name ; " + name);

    if (name.equals("home") || name.equals("searchSelectOnMap")) {
      System.out.println("SETTING POP MENU");

      setFlags(16);
    } else {
      setFlags(32);
    }

    showingTemporary = false;
  }

  /**
   * Remembers the index of the first checked box, recreates the boxes only when none exist yet or
   * showingTemporary is set, and then re-checks that index. Example: white checked (index 1) keeps
   * white checked after a rebuild; with nothing checked, selected stays MAX_VALUE and "all" is
   * checked. When the profile disables white pages, only yellow ends up checked.
   */
  private LabelledCheckbox[] buildSearchOptions() {
    int selected = Integer.MAX_VALUE;

    int i;
    if (directoryOptions != null) {
      for (i = 0; i < directoryOptions.length; ++i) {
        if (directoryOptions[i].isChecked()) {
          selected = i;

          break;
        }
      }

    }

    if (directoryOptions == null || showingTemporary) {
      yellowPagesOption = new LabelledCheckbox("pages", LocalizedStrings.yellowDirectory, 1);
      whitePagesOption = new LabelledCheckbox("pages", LocalizedStrings.whiteDirectory, 1);
      allDirectoriesOption = new LabelledCheckbox("pages", LocalizedStrings.allDirectories, 1);

      directoryOptions = new LabelledCheckbox[] { yellowPagesOption, whitePagesOption,
          allDirectoriesOption };

    }

    if (selected >= directoryOptions.length) {
      allDirectoriesOption.setChecked(true);
    } else {
      directoryOptions[selected].setChecked(true);
    }

    if (!MIDlet.profile.isWhitePageEnabled()) {
      for (i = 0; i < directoryOptions.length; ++i) {
        directoryOptions[i].setChecked(directoryOptions[i] == yellowPagesOption);
      }

    }

    // When page choice is disabled no list is returned, but the fields still hold the checked
    // state that startSearch reads.
    return MIDlet.profile.isPageChoiceEnabled() ? directoryOptions : null;
  }

  /**
   * Builds one of four menus depending on whether calling is enabled and an SMS handler exists;
   * showLast, preferences and help are always present, and their action codes match those tested
   * in handleCommand.
   */
  public final PanelCommand[] getCommands() {
    PanelCommand[] commands = null;

    if (MIDlet.profile.isCallEnabled()) {
      if (PlatformServices.createSmsHandler() != null) {
        commands = new PanelCommand[] { new PanelCommand(
            LocalizedStrings.showLast, 16384),
            new PanelCommand(LocalizedStrings.call118, 16),
            new PanelCommand(LocalizedStrings.sendApp, 32768),
            new PanelCommand(LocalizedStrings.preferences, 65536),
            new PanelCommand(LocalizedStrings.help, 32) };
      } else {
        commands = new PanelCommand[] { new PanelCommand(
            LocalizedStrings.showLast, 16384),
            new PanelCommand(LocalizedStrings.call118, 16),
            new PanelCommand(LocalizedStrings.preferences, 65536),
            new PanelCommand(LocalizedStrings.help, 32) };
      }
    } else if (PlatformServices.createSmsHandler() != null) {
      commands = new PanelCommand[] { new PanelCommand(
          LocalizedStrings.showLast, 16384),
          new PanelCommand(LocalizedStrings.sendApp, 32768),
          new PanelCommand(LocalizedStrings.preferences, 65536),
          new PanelCommand(LocalizedStrings.help, 32) };
    } else {
      commands = new PanelCommand[] { new PanelCommand(
          LocalizedStrings.showLast, 16384),
          new PanelCommand(LocalizedStrings.preferences, 65536),
          new PanelCommand(LocalizedStrings.help, 32) };
    }

    return commands;
  }

  /**
   * For the find button, a coordinate search runs only while lastQuery still equals the field.
   * Example: near me resolves to a description stored in both the field and lastQuery, so pressing
   * find searches around it; editing the field breaks the match and a text search runs instead.
   */
  public final void onSelect() {
    if (getFocused() == findButton) {
      // The keyword is handed to ResultsPanel before any request is sent.
      ResultsPanel.categoryName = this.searchField.getText();

      if ((pendingLocation != null || selectedLocation != null)
          && lastQuery != null
          && lastQuery.equals(locationField.getText())) {
        // Reuses the location from the last coordinate search when onShow has cleared
        // selectedLocation.
        if (pendingLocation != null && selectedLocation == null) {
          selectedLocation = pendingLocation;
        }

        startSearchAround();
      } else if ((name.equals("home") || name
          .equals("searchSelectOnMap"))
          && selectedLocation != null
          && lastQuery != null
          && lastQuery.equals(locationField.getText())) {
        startSearchAround();
      } else if (name.equals("searchSelectOnMapLookup")) {
        NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();

        request.requestAddressByLonLat(
            String.valueOf(selectedLocation.getLongitude()),
            String.valueOf(selectedLocation.getLatitude()), this);
      } else {
        startSearch();
      }
    } else if (getFocused() == mapButton) {
      // Reuses a stored map position; otherwise takes the locator's coordinates when its status is
      // 8, or the profile's, and stores them so the next press reuses them.
      if (MIDlet.getMapPosition() == null) {
        Venue venue = new Venue();
        locate: {
          if (MIDlet.getLocator() != null
              && MIDlet.getLocator().getStatus() == 8) {
            try {
              venue.setLatitude(MIDlet.getLocator().getLatitude());
              venue.setLongitude(MIDlet.getLocator().getLongitude());

              // Skips the profile fallback; if reading the locator throws, control falls through
              // to the profile coordinates.
              break locate;
            } catch (Exception e) {
            }
          }

          // fall back to the profile's position
          venue.setLatitude(MIDlet.profile.getLatitude());
          venue.setLongitude(MIDlet.profile.getLongitude());
        }

        MIDlet.setMapPosition(venue);
      }

      Panel.midlet.getGameEngine().show("showLocation", MIDlet.getMapPosition());
    }
  }

  /**
   * Checks the boxes in the order all, yellow, white, mapping them to types 2, 0 and 1.
   */
  private void startSearch() {
    if (this.allDirectoriesOption.isChecked()) {
      search(2);
    } else if (this.yellowPagesOption.isChecked()) {
      search(0);
    } else if (this.whitePagesOption.isChecked()) {
      search(1);
    }
  }

  private void startSearchAround() {
    if (this.allDirectoriesOption.isChecked()) {
      searchAround(2);
    } else if (this.yellowPagesOption.isChecked()) {
      searchAround(0);
    } else if (this.whitePagesOption.isChecked()) {
      searchAround(1);
    }
  }

  /**
   * lookupPanel ignores the hidden keyword field. An empty keyword with a non-empty location sends
   * a geo search on the location text; anything else sends a full search for page 1 with the
   * category, screen width and map height.
   */
  private void search(int type) {
    if (name.equals("lookupPanel")) {
      searchText = "";
    } else {
      searchText = searchField.getText();
    }

    searchTerm = locationField.getText();
    searchType = type;

    if (searchText.equals("") && !searchTerm.equals("")) {
      System.out.println("Search By Geo");

      NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();

      request.requestGeoSearch(locationField.getText(), type, searchMode, this);
    } else {
      System.out.println("Normal Search");

      NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();

      request.requestSearch(searchText, searchTerm, this.categoryName, null, null,
          null, type, 1, GekkoMIDlet.getScreenWidth(), getMapHeight(), searchMode,
          nearbySearch, getRequestWidth(), this);
    }
  }

  /**
   * Saves the location in pendingLocation for later reuse. Without a keyword it asks for the
   * address at the coordinates and sets geoSearchPending; with one it searches by latitude and
   * longitude strings and sends no location text.
   */
  private void searchAround(int type) {
    searchText = searchField.getText();
    searchTerm = locationField.getText();

    pendingLocation = selectedLocation;

    String latText = String.valueOf(selectedLocation.getLatitude());
    String lonText = String.valueOf(selectedLocation.getLongitude());

    searchType = type;

    if (searchField.getText().equals("")) {
      geoSearchPending = true;

      NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();

      request.requestAddressByLonLat(String.valueOf(selectedLocation.getLongitude()),
          String.valueOf(selectedLocation.getLatitude()), this);
    } else {
      String mode = "search";

      if (name.equals("findnearbyPanel")) {
        mode = "near me";
      }

      NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();

      request.requestSearch(this.searchField.getText(), null, null, null,
          latText, lonText, type, 1, GekkoMIDlet.getScreenWidth(), getMapHeight(),
          mode, nearbySearch,
          getRequestWidth(), this);
    }
  }

  /**
   * Handles three kinds of reply: a near-me address fill, a lookup-state reply, or a search
   * result. For a status 0 search result it builds a LastSearchHandler holding either the location
   * name or coordinates and saves it under the title of the state it shows, so showLast can replay
   * it.
   */
  public final void onResponse(PagedListings response) {
    System.out.println("HOME PANEL HANDLING SEARCH RESULTS");

    if (awaitingResults) {
      if (response.getStatus() == 0) {
        // The first item becomes the location, and its description goes into both the field and
        // lastQuery, so onSelect treats the location as current.
        selectedLocation = response.getFirstItem();

        locationField.setText(selectedLocation.getDescription());
        lastQuery = locationField.getText();
      } else {
        locationField.setText("");

        selectedLocation = null;
      }

      locationField.setSelectable(true);

      awaitingResults = false;
    } else if (name.equals("searchSelectOnMapLookup")) {
      if (0 == response.getStatus()) {
        Panel.midlet.getGameEngine().show("showLocationListing",
            response.getFirstItem(), true);
      }

      if (3 == response.getStatus()) {
        showMessage(LocalizedStrings.noResults,
            LocalizedStrings.ok, "");
      }
    } else {
      LastSearchHandler handler;
      if (0 == response.getStatus()) {
        handler = new LastSearchHandler();

        handler.setSearchText(searchText);
        handler.setSearchType(searchType);
        handler.setPageNum(1);
        handler.setMapMode(nearbySearch);

        if (selectedLocation == null) {
          handler.setLocationName(searchTerm);
        } else {
          handler.setLatitude(selectedLocation.getLatitude());
          handler.setLongitude(selectedLocation.getLongitude());
        }

        try {
          // Same test as in search(), so it marks replies to a geo search or to an empty-keyword
          // searchAround. In a geo search, more than one item on page 0 goes to disambiguation,
          // exactly one has its coordinates stored and its listing shown, and none shows no
          // results.
          if (searchText.equals("") && !searchTerm.equals("")) {
            if (geoSearchPending) {
              if (response.getStatus() == 0) {
                Panel.midlet.getGameEngine().show("showLocationListing", response.getFirstItem(), true);
              }
              if (3 == response.getStatus()) {
                showMessage(LocalizedStrings.noResults, LocalizedStrings.ok, "");
              }
            } else if (response.getPage(0).length > 1) {
              handler.setTitle("resultsMapDisambiguation");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("resultsMapDisambiguation", response, true);
            } else if (response.getPage(0).length > 0) {
              handler.setLatitude(response.getFirstItem().getLatitude());
              handler.setLongitude(response.getFirstItem().getLongitude());
              handler.setTitle("showLocationListing");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("showLocationListing", response.getFirstItem(), true);
            } else {
              showMessage(LocalizedStrings.noResults, LocalizedStrings.ok, "");
            }
          } else if (response.getResponseType() == 0) {
            if (nearbySearch) {
              handler.setTitle("mapResults");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("mapResults", response);
            } else {
              handler.setTitle("results");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("results", response, true);
            }
          } else {
            handler.setTitle("resultsDisambiguation");

            LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

            Panel.midlet.getGameEngine().show("resultsDisambiguation", response, true);
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }

      if (3 == response.getStatus()) {
        showMessage(LocalizedStrings.noResults,
            LocalizedStrings.ok, "");
      }

      MIDlet.synced = true;
    }

    geoSearchPending = false;

    Panel.midlet.updateScreen();
  }

  /**
   * During a near-me lookup, action -7 or FIRE cancels it and clears the field, and FIRE also
   * shuts down the network transport. Otherwise -7 exits only when the right label is quit and the
   * transport has no work left.
   */
  public final void handleKey(int keyCode, int action) {
    if (this.awaitingResults) {
      if (action == -7) {
        this.awaitingResults = false;

        this.locationField.setSelectable(true);
        this.locationField.setText("");
      } else if (action == Canvas.FIRE) {
        this.awaitingResults = false;

        this.locationField.setSelectable(true);
        this.locationField.setText("");

        ((MIDlet) Panel.midlet).getNetworkTransport().shutdown();
      }
    } else if ((action == -7)
        && defaultRightLabel.equals(LocalizedStrings.quit)
        && !((MIDlet) Panel.midlet).getNetworkTransport().hasWork()) {
      Panel.midlet.onExit();
    } else
      super.handleKey(keyCode, action);
  }

  /**
   * Uses the same action codes that getCommands attaches; preferences sets showingTemporary before
   * the preference panel is shown without push.
   */
  public final void handleCommand(PanelCommand command) {
    if (command.getAction() == 16384) {
      LastViewStore.forwardToLastHandler((MIDlet) Panel.midlet,
          GekkoMIDlet.getScreenWidth(), getMapHeight());
    } else if (command.getAction() == 16) {
      Panel.midlet.getGameEngine().show("callPanel");
    } else if (command.getAction() == 32768) {
      Panel.midlet.getGameEngine().showWithoutPush("sendApplicationPanel", null);
    } else if (command.getAction() == 65536) {
      this.showingTemporary = true;

      System.out.println("DISPLAYING TEMPORARY PANEL");

      Panel.midlet.getGameEngine().showWithoutPush("preferencePanel", null);
    } else if (command.getAction() == 32) {
      Panel.midlet.getGameEngine().show("helpPanel");
    }
  }

  /**
   * home and searchSelectOnMap never report back as enabled, which keeps the map button visible
   * there when the panel is not modal.
   */
  protected final boolean isBackEnabled() {
    return name.equals("home") || name.equals("searchSelectOnMap") ? false
        : super.isBackEnabled();
  }

  /**
   * Adds entries to the places store on each call: select-on-map always, and near-me only while
   * the locator reports status 8.
   */
  private SearchHistory buildPlaceHistory() {
    SearchHistory history = MIDlet.getPlacesStore();

    history.add(new NamedItem(LocalizedStrings.selectOnMap) {
      public final boolean execute() {
        super.execute();

        // Saves the keyword so onEnter in searchSelectOnMap can put it back after the map.
        NearbyState.searchText = NearbyState.this.searchField.getText();

        NamedStop stop = new NamedStop();

        // From lookupPanel or searchSelectOnMap the stop is named searchSelectOnMapLookup; from
        // other states it is named searchSelectOnMap.
        if (NearbyState.this.name.equals("lookupPanel")
            || NearbyState.this.name.equals("searchSelectOnMap")) {
          stop.setName("searchSelectOnMapLookup");
        } else {
          stop.setName("searchSelectOnMap");
        }

        // Only while MapPanel.guideShown is false does the stop get a starting position, from the
        // locator or, if reading it throws, from the profile.
        if (!MapPanel.guideShown) {
          try {
            selectedLocation = new Venue();
            selectedLocation.setLatitude(MIDlet.getLocator()
                .getLatitude());
            selectedLocation.setLongitude(MIDlet.getLocator()
                .getLongitude());
          } catch (Exception e) {
            selectedLocation = new Venue();
            selectedLocation.setLatitude(MIDlet.profile.getLatitude());
            selectedLocation.setLongitude(MIDlet.profile.getLongitude());
          }

          stop.setStop(selectedLocation);
        }

        Panel.midlet.getGameEngine().show("selectOnMapLocation", stop);

        return true;
      }
    });

    if (MIDlet.getLocator() != null
        && MIDlet.getLocator().getStatus() == 8) {
      history.add(new NamedItem(LocalizedStrings.nearMe) {
        public final boolean execute() {
          super.execute();

          // Set before the request so that onResponse treats the reply as an address fill; the
          // field stays unselectable until the reply or a cancel.
          NearbyState.this.awaitingResults = true;

          NearbyState.this.locationField.setText(LocalizedStrings.retrieveAddress);
          NearbyState.this.locationField.setSelectable(false);

          NetworkRequests request = ((MIDlet) Panel.midlet).getNetworkRequests();

          try {
            request.requestAddressByLonLat(String
                .valueOf(MIDlet.getLocator().getLongitude()), String
                .valueOf(MIDlet.getLocator()
                    .getLatitude()), NearbyState.this);
          } catch (Exception e) {
            // If the request throws, the pending state is undone so the field is usable again.
            NearbyState.this.awaitingResults = false;
            NearbyState.this.locationField.setSelectable(true);
            NearbyState.this.locationField.setText("");
          }

          return true;
        }
      });
    }

    return history;
  }

  /**
   * Applies the same visibility rule as applyLabels and resizes the button to the screen width.
   */
  public final void updateMapButton() {
    this.mapButton.setWidth(GekkoMIDlet.getScreenWidth());
    this.mapButton.setVisible(!isModal() && !isBackEnabled());
  }

}
