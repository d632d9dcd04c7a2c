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

import log.LogBuffer;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import network.NetworkRequests;
import network.PagedListings;
import network.ResponseListener;

public final class NearbyState extends BasePanel implements ResponseListener {
  private ScrollableList resultsList;

  private String lastQuery;

  public static String searchText;

  public static String searchTerm;

  public static boolean active, returnHome;

  public static final int DEFAULT_PAD = 4;

  private boolean awaitingResults = false;

  private Venue selectedLocation;

  private Venue pendingLocation;

  private String categoryName;

  private ActionButton nearbyList;

  private ActionButton listView;

  private SuggestionPanel searchField;

  private SuggestionPanel locationField;

  private TextInputItem nearbyHeader;

  private TextInputItem searchHeader;

  private static boolean firstRun = true;

  public static int scrollOffset = 0;

  public static boolean nearbySearch = false;

  private int searchType;

  private String searchMode = "search";

  private boolean showingTemporary = false;

  private LabelledCheckbox nearbyOption;

  private LabelledCheckbox cityOption;

  private LabelledCheckbox currentOption;

  private LabelledCheckbox[] searchOptions;

  private boolean geoSearchPending = false;

  public NearbyState(GekkoMIDlet dlet) {
    super(dlet);

    setEntries(new String[] { "home", "lookupPanel", "findnearbyPanel",
        "searchSelectOnMap", "searchByCategoryPanel",
        "searchSelectOnMapLookup" });

    listView = (ActionButton) createComponent(ActionButton.class, MIDlet.cardTheme);

    nearbyHeader = (TextInputItem) createComponent(TextInputItem.class, MIDlet.baseStyle);

    searchField = (SuggestionPanel) createComponent(SuggestionPanel.class, MIDlet.bodyTheme);
    searchField.setStyle(MIDlet.inputStyle);

    searchHeader = (TextInputItem) createComponent(TextInputItem.class, MIDlet.baseStyle);

    locationField = (SuggestionPanel) createComponent(SuggestionPanel.class, MIDlet.bodyTheme);
    locationField.setStyle(MIDlet.inputStyle);

    nearbyList = (ActionButton) createComponent(ActionButton.class, MIDlet.rootTheme);

    resultsList = (ScrollableList) createComponent(ScrollableList.class);

    b(16);
  }

  public final void onShow(String navToState, Object item,
      Object additionalItem) {
    super.onShow(navToState, item, additionalItem);

    showingTemporary = false;

    searchMode = "search";
    selectedLocation = null;
    categoryName = null;

    if (additionalItem != null && l.equals("findnearbyPanel")) {
      searchMode = "near me";
      selectedLocation = (Venue) additionalItem;

      return;
    }

    if (l.equals("home") && additionalItem != null) {
      selectedLocation = (Venue) additionalItem;

      NetworkRequests request = ((MIDlet) Panel.midlet).resumeApp();

      request.a(String.valueOf(selectedLocation.d()), String.valueOf(selectedLocation.c()), this);

      return;
    }

    if (l.equals("searchSelectOnMap")
        || l.equals("searchSelectOnMapLookup")) {
      selectedLocation = (Venue) additionalItem;

      return;
    }

    if (l.equals("home")) {
      if (firstRun) {
        firstRun = false;

        LogBuffer.log(0, null);
      }

      return;
    }

    if (l.equals("searchByCategoryPanel")) {
      categoryName = (String) additionalItem;
    }
  }

  public final void onEnter() {
    super.onEnter();

    if (l.equals("findnearbyPanel")) {
      nearbySearch = true;
    }

    listView.setWidth(GekkoMIDlet.getScreenWidth());
    listView.setLayout(8);
    listView.setVisible(!f_());

    scrollOffset = 0;

    setMargins(scrollOffset, scrollOffset, 0, scrollOffset);

    setPadding(0, 0, 0, 0);

    nearbyHeader.setSelectable(false);
    nearbyHeader.setSidePadding(4, 12);

    searchField.setText("");
    searchField.setLayout(1);

    searchHeader.setSelectable(false);
    searchHeader.setSidePadding(4, 12);
    searchHeader.setSidePadding(16, nearbyHeader.getPadding(16) + 2);

    locationField.setText("");

    locationField.setLayout(1);

    nearbyList.setLines(1);
    nearbyList.setLayout(1);

    searchField.setWidth(getContentWidth());

    nearbyList.setWidth(getContentWidth());
    nearbyList.setSidePadding(16, Styles.defaultStyle.getPadding() / 3);

    searchField.setVisible(true);

    resultsList.setVisible(true);
    resultsList.setSidePadding(16, getStyle().getPadding() / 2);

    if (l.equals("searchSelectOnMap")) {
      searchField.setText(searchText);
    } else if (l.equals("searchSelectOnMapLookup")) {
      searchText = "";
      searchField.setText("");
    } else if (searchText != null && searchTerm != null) {
      locationField.setText(lastQuery = searchTerm);
      searchField.setText(searchText);
    } else {
      locationField.setText("");
      searchField.setText("");
    }

    System.out.println(l + ":" + f_() + ":" + LocalizedStrings.where);

    p = LocalizedStrings.menu;
    r = LocalizedStrings.quit;
    q_2 = LocalizedStrings.select;
    s = LocalizedStrings.cancel;

    b(searchField);
  }

  private void applyLabels() {
    p = LocalizedStrings.menu;
    r = LocalizedStrings.quit;
    q_2 = LocalizedStrings.select;

    s = LocalizedStrings.cancel;

    listView.setLabel(LocalizedStrings.mapAndRoute);
    listView.setVisible(!f_() && !isBackEnabled());

    nearbyHeader.setText("<b>" + LocalizedStrings.keyword + "</b>");
    searchField.setLabel(LocalizedStrings.keywordFillLabel);

    searchHeader.setText("<b>" + LocalizedStrings.near + "</b>");

    locationField.setLabel(LocalizedStrings.locationFillLabel);

    nearbyList.setLabel(LocalizedStrings.find);

    if (l.equals("searchSelectOnMap")
        || l.equals("searchSelectOnMapLookup")) {
      locationField.setText(LocalizedStrings.selectedOnMap);
      lastQuery = LocalizedStrings.selectedOnMap;

      b(locationField);
    }

    if (l.equals("lookupPanel") || l.equals("findnearbyPanel")
        || l.equals("searchSelectOnMapLookup")) {
      p = "";
      r = LocalizedStrings.close;
      q_2 = "";

      s = "";

      if (l.equals("searchSelectOnMapLookup")) {
        nearbyHeader.setVisible(false);

        searchField.setVisible(false);

        resultsList.setVisible(false);

        b(locationField);
      }
    }

    if (l.equals("lookupPanel")) {
      nearbyHeader.setVisible(false);

      searchField.setVisible(false);

      searchHeader.setText(LocalizedStrings.where);

      resultsList.setVisible(false);

      b(locationField);
    }

    SearchHistory things = MIDlet.getThingsStore();

    searchField.setSuggestions(things);

    SearchHistory placeHistory = buildPlaceHistory();

    locationField.setSuggestions(placeHistory);
  }

  public final void onShown() {
    super.onShown();

    applyLabels();

    resultsList.setItems(buildSearchOptions());

    System.out.println("Panel Name ; " + l);

    if (l.equals("home") || l.equals("searchSelectOnMap")) {
      System.out.println("SETTING POP MENU");

      b(16);
    } else {
      b(32);
    }

    showingTemporary = false;
  }

  private LabelledCheckbox[] buildSearchOptions() {
    int selected = 2147483647;

    int i;
    if (searchOptions != null) {
      for (i = 0; i < searchOptions.length; ++i) {
        if (searchOptions[i].f()) {
          selected = i;

          break;
        }
      }

    }

    if (searchOptions == null || showingTemporary) {
      nearbyOption = new LabelledCheckbox("pages", LocalizedStrings.yellowDirectory, 1);
      cityOption = new LabelledCheckbox("pages", LocalizedStrings.whiteDirectory, 1);
      currentOption = new LabelledCheckbox("pages", LocalizedStrings.allDirectories, 1);

      searchOptions = new LabelledCheckbox[] { nearbyOption, cityOption,
          currentOption };

    }

    if (selected >= searchOptions.length) {
      currentOption.b(true);
    } else {
      searchOptions[selected].b(true);
    }

    if (!MIDlet.profile.isShowLabels()) {
      for (i = 0; i < searchOptions.length; ++i) {
        searchOptions[i].b(searchOptions[i] == nearbyOption);
      }

    }

    return MIDlet.profile.isShowRoutes() ? searchOptions : null;
  }

  public final PanelCommand[] getCommands() {
    PanelCommand[] commands = null;

    if (MIDlet.profile.isShowTraffic()) {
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

  public final void onSelect() {
    if (getFocused() == nearbyList) {
      ResultsPanel.categoryName = this.searchField.getText();

      if ((pendingLocation != null || selectedLocation != null)
          && lastQuery != null
          && lastQuery.equals(locationField.getText())) {
        if (pendingLocation != null && selectedLocation == null) {
          selectedLocation = pendingLocation;
        }

        startSearchAround();
      } else if ((l.equals("home") || l
          .equals("searchSelectOnMap"))
          && selectedLocation != null
          && lastQuery != null
          && lastQuery.equals(locationField.getText())) {
        startSearchAround();
      } else if (l.equals("searchSelectOnMapLookup")) {
        NetworkRequests request = ((MIDlet) Panel.midlet).resumeApp();

        request.a(
            String.valueOf(selectedLocation.d()),
            String.valueOf(selectedLocation.c()), this);
      } else {
        startSearch();
      }
    } else if (getFocused() == listView) {
      if (MIDlet.getSession() == null) {
        Venue venue = new Venue();
        locate: {
          if (MIDlet.getLocator() != null
              && MIDlet.getLocator().getStatus() == 8) {
            try {
              venue.a(MIDlet.getLocator().c());
              venue.b(MIDlet.getLocator().b());

              break locate;
            } catch (Exception e) {
            }
          }

          // fall back to the profile's position
          venue.a(MIDlet.profile.getLatitude());
          venue.b(MIDlet.profile.getLongitude());
        }

        MIDlet.setSession(venue);
      }

      Panel.midlet.getGameEngine().show("showLocation", MIDlet.getSession());
    }
  }

  private void startSearch() {
    if (this.currentOption.f()) {
      search(2);
    } else if (this.nearbyOption.f()) {
      search(0);
    } else if (this.cityOption.f()) {
      search(1);
    }
  }

  private void startSearchAround() {
    if (this.currentOption.f()) {
      searchAround(2);
    } else if (this.nearbyOption.f()) {
      searchAround(0);
    } else if (this.cityOption.f()) {
      searchAround(1);
    }
  }

  private void search(int type) {
    if (l.equals("lookupPanel")) {
      searchText = "";
    } else {
      searchText = searchField.getText();
    }

    searchTerm = locationField.getText();
    searchType = type;

    if (searchText.equals("") && !searchTerm.equals("")) {
      System.out.println("Search By Geo");

      NetworkRequests request = ((MIDlet) Panel.midlet).resumeApp();

      request.requestGeoSearch(locationField.getText(), type, searchMode, this);
    } else {
      System.out.println("Normal Search");

      NetworkRequests request = ((MIDlet) Panel.midlet).resumeApp();

      request.requestSearch(searchText, searchTerm, this.categoryName, null, null,
          null, type, 1, GekkoMIDlet.getScreenWidth(), z(), searchMode,
          nearbySearch, getRequestWidth(), this);
    }
  }

  private void searchAround(int type) {
    searchText = searchField.getText();
    searchTerm = locationField.getText();

    pendingLocation = selectedLocation;

    String latText = String.valueOf(selectedLocation.c());
    String lonText = String.valueOf(selectedLocation.d());

    searchType = type;

    if (searchField.getText().equals("")) {
      geoSearchPending = true;

      NetworkRequests request = ((MIDlet) Panel.midlet).resumeApp();

      request.a(String.valueOf(selectedLocation.d()),
          String.valueOf(selectedLocation.c()), this);
    } else {
      String mode = "search";

      if (l.equals("findnearbyPanel")) {
        mode = "near me";
      }

      NetworkRequests request = ((MIDlet) Panel.midlet).resumeApp();

      request.requestSearch(this.searchField.getText(), null, null, null,
          latText, lonText, type, 1, GekkoMIDlet.getScreenWidth(), z(),
          mode, nearbySearch,
          getRequestWidth(), this);
    }
  }

  public final void onResponse(PagedListings response) {
    System.out.println("HOME PANEL HANDLING SEARCH RESULTS");

    if (awaitingResults) {
      if (response.d() == 0) {
        selectedLocation = response.getFirstItem();

        locationField.setText(selectedLocation.getDescription());
        lastQuery = locationField.getText();
      } else {
        locationField.setText("");

        selectedLocation = null;
      }

      locationField.setSelectable(true);

      awaitingResults = false;
    } else if (l.equals("searchSelectOnMapLookup")) {
      if (0 == response.d()) {
        Panel.midlet.getGameEngine().show("showLocationListing",
            response.getFirstItem(), true);
      }

      if (3 == response.d()) {
        a(LocalizedStrings.noResults,
            LocalizedStrings.ok, "");
      }
    } else {
      LastSearchHandler handler;
      if (0 == response.d()) {
        handler = new LastSearchHandler();

        handler.a(searchText);
        handler.b(searchType);
        handler.a(1);
        handler.a(nearbySearch);

        if (selectedLocation == null) {
          handler.b(searchTerm);
        } else {
          handler.a(selectedLocation.c());
          handler.b(selectedLocation.d());
        }

        try {
          if (searchText.equals("") && !searchTerm.equals("")) {
            if (geoSearchPending) {
              if (response.d() == 0) {
                Panel.midlet.getGameEngine().show("showLocationListing", response.getFirstItem(), true);
              }
              if (3 == response.d()) {
                a(LocalizedStrings.noResults, LocalizedStrings.ok, "");
              }
            } else if (response.getPage(0).length > 1) {
              handler.c("resultsMapDisambiguation");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("resultsMapDisambiguation", response, true);
            } else if (response.getPage(0).length > 0) {
              handler.a(response.getFirstItem().c());
              handler.b(response.getFirstItem().d());
              handler.c("showLocationListing");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("showLocationListing", response.getFirstItem(), true);
            } else {
              a(LocalizedStrings.noResults, LocalizedStrings.ok, "");
            }
          } else if (response.getSelected() == 0) {
            if (nearbySearch) {
              handler.c("mapResults");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("mapResults", response);
            } else {
              handler.c("results");

              LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

              Panel.midlet.getGameEngine().show("results", response, true);
            }
          } else {
            handler.c("resultsDisambiguation");

            LastViewStore.saveLastHandler((MIDlet) Panel.midlet, handler);

            Panel.midlet.getGameEngine().show("resultsDisambiguation", response, true);
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }

      if (3 == response.d()) {
        a(LocalizedStrings.noResults,
            LocalizedStrings.ok, "");
      }

      MIDlet.synced = true;
    }

    geoSearchPending = false;

    Panel.midlet.updateScreen();
  }

  public final void handleKey(int keyState, int keyCode) {
    if (this.awaitingResults) {
      if (keyCode == -7) {
        this.awaitingResults = false;

        this.locationField.setSelectable(true);
        this.locationField.setText("");
      } else if (keyCode == 8) {
        this.awaitingResults = false;

        this.locationField.setSelectable(true);
        this.locationField.setText("");

        ((MIDlet) Panel.midlet).isVersionCompatible().shutdown();
      }
    } else if ((keyCode == -7)
        && r.equals(LocalizedStrings.quit)
        && !((MIDlet) Panel.midlet).isVersionCompatible().isOpen()) {
      Panel.midlet.onExit();
    } else
      super.handleKey(keyState, keyCode);
  }

  public final void handleCommand(PanelCommand command) {
    if (command.getAction() == 16384) {
      LastViewStore.forwardToLastHandler((MIDlet) Panel.midlet,
          GekkoMIDlet.getScreenWidth(), z());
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

  protected final boolean isBackEnabled() {
    return l.equals("home") || l.equals("searchSelectOnMap") ? false
        : super.isBackEnabled();
  }

  private SearchHistory buildPlaceHistory() {
    SearchHistory history = MIDlet.getPlacesStore();

    history.add(new NamedItem(LocalizedStrings.selectOnMap) {
      public final boolean execute() {
        super.execute();

        NearbyState.searchText = NearbyState.this.searchField.getText();

        NamedStop stop = new NamedStop();

        if (NearbyState.this.l.equals("lookupPanel")
            || NearbyState.this.l.equals("searchSelectOnMap")) {
          stop.setName("searchSelectOnMapLookup");
        } else {
          stop.setName("searchSelectOnMap");
        }

        if (!MapPanel.guideShown) {
          try {
            selectedLocation = new Venue();
            selectedLocation.a(MIDlet.getLocator()
                .c());
            selectedLocation.b(MIDlet.getLocator()
                .b());
          } catch (Exception e) {
            selectedLocation = new Venue();
            selectedLocation.a(MIDlet.profile.getLatitude());
            selectedLocation.b(MIDlet.profile.getLongitude());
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

          NearbyState.this.awaitingResults = true;

          NearbyState.this.locationField.setText(LocalizedStrings.retrieveAddress);
          NearbyState.this.locationField.setSelectable(false);

          NetworkRequests request = ((MIDlet) Panel.midlet).resumeApp();

          try {
            request.a(String
                .valueOf(MIDlet.getLocator().b()), String
                .valueOf(MIDlet.getLocator()
                    .c()), NearbyState.this);
          } catch (Exception e) {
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

  public final void u() {
    this.listView.setWidth(GekkoMIDlet.getScreenWidth());
    this.listView.setVisible(!f_() && !isBackEnabled());
  }

}
