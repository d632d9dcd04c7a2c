/*
 * Runs a MIDP listings application: at start it registers images, reads ten persisted record
 * slots, restores server strings, the terms flag, the search histories, the panels and the saved
 * session, and then either asks the server for a sync or shows a panel. The storedRecords array is
 * the shared state: loaders read fixed slots, save methods fill them in memory, and only
 * saveStores writes the whole array back. Network callbacks set a small numeric state, and
 * onSynchronized stores the registration id and name/value strings before showing the home or
 * terms panel. onLayout builds the static styles and themes that other code reads.
 */
package midlet;

import com.veltenia.graphics.ImageCache;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.GameView;
import com.veltenia.midp.Locator;
import com.veltenia.net.Communication;
import com.veltenia.panels.MenuPanel;
import com.veltenia.panels.Panel;
import com.veltenia.panels.Styles;

import data.LanguageEntry;
import data.MapSettings;
import data.RouteList;
import data.SearchHistory;
import data.Venue;

import helper.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import log.LogBuffer;
import log.LogCodec;

import network.ListingResponseHandler;
import network.NetworkRequests;
import network.ResultPage;
import network.RouteResponseHandler;
import network.SearchResponseHandler;
import network.GeoSearchResponseHandler;
import network.ServerAddresses;
import network.ServerConfig;
import network.SuggestionBuffer;
import network.TileRequestQueue;
import network.VersionInfo;

import panels.BasePanel;
import panels.DirectionPanel;
import panels.InfoPanel;
import panels.MapPanel;
import panels.PreferencePanel;
import panels.ResultDetailsPanel;
import panels.ResultsPanel;
import panels.NearbyState;
import panels.SendMessagePanel;
import panels.SplashPanel;
import panels.TermsPanel;

import themes.BulletTheme;
import themes.ButtonTheme;
import themes.HighlightedBulletTheme;
import themes.PointerTheme;
import themes.TextAreaTheme;
import themes.TextFocusTheme;
import themes.WhiteFillTheme;
import themes.YellowFillTheme;

import components.MapComponent;
import components.list.BaseItem;
import components.list.HeaderItem;
import components.list.ImageLabelItem;
import components.list.ListingDetailItem;
import components.list.ListingItem;

public class MIDlet extends GekkoMIDlet {

    /**
     * Order matters: saveStores writes, and loadStores reads, one length-prefixed block per name
     * in this order, so block n of slots 6 and 7 belongs to storeNames[n].
     */
    public static final String[] storeNames = { "places", "things" };

    /**
     * Maps a store name to its SearchHistory; loadStores fills the names in storeNames, and
     * onSynchronized may add further keys taken from server suggestions.
     */
    public static final Hashtable stores = new Hashtable();

    /**
     * Returns null unless Panel.midlet is set and location is marked ready; even then it can be
     * null while the background thread started by setLocationReady is still creating the locator,
     * or after that creation failed.
     */
    public static Locator getLocator() {
        if (Panel.midlet != null && ((MIDlet) Panel.midlet).isLocationReady()) {
            return locator;
        }
        return null;
    }

    private static Locator locator;

    /**
     * Set once in initGame to the current time in milliseconds since the epoch, as a decimal
     * string.
     */
    private static String startTime;

    /**
     * Replaced from slot 8 by loadSavedState; its latitude and longitude are sent with the sync
     * request in checkLogin.
     */
    public static MapSettings profile = new MapSettings();


    /**
     * These styles and themes stay null until onLayout assigns them.
     */
    public static Style contentStyle;

    public static Style buttonStyle;

    public static Style baseStyle;

    public static Style focusStyle;

    public static Style headerStyle;

    public static Style inputStyle;

    public static Style bannerStyle;

    public static Style separatorStyle;

    public static Style tabStyle;

     public static YellowFillTheme menuTheme;

     public static WhiteFillTheme dialogTheme;

    public static ButtonTheme rootTheme;
     public static TextFocusTheme bodyTheme;
     public static PointerTheme cardTheme;
     public static BulletTheme tooltipTheme;
    public static TextAreaTheme screenTheme;

     /**
      * Set by onSynchronized whatever status the server returned.
      */
     public static boolean synced = false;


    private NetworkRequests networkRequests;

    public ImageCache images = new ImageCache();

    // record slots: 0 server config, 1 terms, 2/3 location flags, 5 unique id,
    // 6/7 stores, 8 profile, 9 log
    public byte[][] storedRecords;

    /**
     * Name/value table decoded from slot 0 by loadServerConfig.
     */
    private Hashtable serverConfig;
    /**
     * Read from slot 1; true leads to the "home" panel, and false (also the value for a missing
     * slot) leads to "termspanel".
     */
    private boolean termsRequired = false;

    private String languageVersion = "";
    private String language = "";

    private TileRequestQueue networkTransport;
    /**
     * Creates the queue on first call over the channels list and registers this object as its
     * listener, so later calls share one queue.
     */
    public final TileRequestQueue getNetworkTransport() {
        if (networkTransport == null) {
            networkTransport = new TileRequestQueue(channels, 1, 1, 2);
            networkTransport.addListener(this);
        }
        return networkTransport;
    }

    private static RouteList routeList = null;
   private static Venue mapPosition = null;
    public static Venue getMapPosition() {
        return mapPosition;
    }
  public static RouteList getRouteList() {
        return routeList;
    }
     public static void setRouteList(RouteList route) {
     	 routeList = route;
     }

    public static void setMapPosition(Venue position) {
        mapPosition = position;
    }
    
    /**
     * When above zero, saveLog records it as a log entry with code 5010 before serializing the
     * log.
     */
    public static int tileCount = 0;

/**
 * Socket address first, HTTP address second; passed as given to the TileRequestQueue.
 */
static private final String channels[] = {        
        ServerAddresses.socketUrl,
       ServerAddresses.httpUrl,
};

    /**
     * 0 for idle or any other event, 1 after a search, listing or geo search handler, 2 after a
     * route handler.
     */
    private int networkState = 0;


    public MIDlet() {
        appId = "listings";
    }

    /**
     * Maps the handler type to networkState; it is synchronized together with resetNetworkState,
     * while getNetworkState reads the field without a lock.
     */
    public final synchronized void onNetworkEvent(Communication event) {
        if (event instanceof RouteResponseHandler) {
            this.networkState = 2;
        } else if (event instanceof SearchResponseHandler || event instanceof ListingResponseHandler ||
                event instanceof GeoSearchResponseHandler) {
            this.networkState = 1;
        } else {
            this.networkState = 0;
        }
    }

    public final synchronized void resetNetworkState() {
        this.networkState = 0;
    }

    public final int getNetworkState() {
        return this.networkState;
    }

    /**
     * Built lazily on first call and reused afterwards.
     */
    public final NetworkRequests getNetworkRequests() {
        if (this.networkRequests == null) {
            this.networkRequests = new NetworkRequests(this);
        }
        return this.networkRequests;
    }

    /**
     * initRecords must run before loadServerConfig, loadTerms, loadStores and loadSavedState,
     * because those index storedRecords directly and loadStores assumes at least eight slots
     * exist.
     */
    protected final void initGame() {
        startTime = currentTimestamp();

        registerImages();
        initRecords();
        loadServerConfig();
        loadTerms();
        loadStores();
        registerPanels();
        loadSavedState();
    }

    protected final void startLoop() {
        checkLogin();
    }

    /**
     * After initRecords there are at least ten slots. A null slot 5 decodes to a null id, which
     * setUniqueId passes through unchanged.
     */
    private void loadSavedState() {
        if (storedRecords == null || storedRecords.length < 10) return;

        setUniqueId(ValueCodec.decodeString(storedRecords[5]));
        profile = MapSettings.fromBytes(storedRecords[8]);
        LogBuffer.appendAll(
                LogCodec.deserialize(storedRecords[9]));
    }

    /**
     * Only a non-empty slot 0 is decoded; the language comes from LocalizedStrings.lang after the
     * strings load, and languageVersion is left as it was.
     */
    public final void loadServerConfig() {
        if (storedRecords != null && storedRecords.length > 0 && storedRecords[0] != null &&
                storedRecords[0].length > 0) {
            serverConfig = ValueCodec.decodeNameValues(storedRecords[0]);
            LocalizedStrings.loadStrings(serverConfig);
            setLanguage(LocalizedStrings.lang);
        }
    }
/**
 * decodeFlag skips a leading UTF string and returns the boolean after it; a null slot gives false.
 */
private void loadTerms() {
        if (storedRecords != null && storedRecords.length > 1) {
            termsRequired = ValueCodec.decodeFlag(storedRecords[1]);
        }
    }
    private void loadStores() {
        SearchHistory hist;
        // Creates any missing history first, so the lookups in the two loops below never return
        // null.
        for (int i = 0; i < storeNames.length; i++) {
            hist = (SearchHistory) stores.get(storeNames[i]);
            if (hist == null) {
                hist = new SearchHistory();
                stores.put(storeNames[i], hist);
            }
        }

        // Slot 6 holds, for each store in order, an int length followed by that many bytes; two
        // stores of 5 and 3 bytes give 4+5+4+3 = 16 bytes.
        if (storedRecords[6] != null && storedRecords[6].length > 0) {

            ByteArrayInputStream byteStream =
                    new ByteArrayInputStream(storedRecords[6]);
            DataInputStream inStream = new DataInputStream(byteStream);
            for (int i = 0; i < storeNames.length; i++) {
                hist = (SearchHistory) stores.get(storeNames[i]);
                try {
                    byte[] buf = new byte[inStream.readInt()];
                    inStream.read(buf);
                    hist.loadRecents(buf);
                } catch (IOException e) {}
            }
        }

        // Slot 7 has the same length-prefixed layout as slot 6 but feeds loadOthers.
        if (storedRecords[7] != null && storedRecords[7].length > 0) {
            ByteArrayInputStream byteStream =
                    new ByteArrayInputStream(storedRecords[7]);
            DataInputStream inStream = new DataInputStream(byteStream);
            for (int i = 0; i < storeNames.length; i++) {
                hist = (SearchHistory) stores.get(storeNames[i]);
                try {
                    byte[] buf = new byte[inStream.readInt()];
                    inStream.read(buf);
                    hist.loadOthers(buf);
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Clears the favorites of the places history on every call before returning it; getThingsStore
     * returns its history untouched.
     */
    public static SearchHistory getPlacesStore() {
        SearchHistory hist =
                (SearchHistory) stores.get("places");
        hist.clearFavorites();
        return hist;
    }

    public static SearchHistory getThingsStore() {
        SearchHistory hist =
                (SearchHistory) stores.get("things");
        return hist;
    }

    /**
     * screenTheme and rootTheme are passed as they stand at this moment; they are null unless
     * onLayout has already run.
     */
    private void registerPanels() {

        MenuPanel menuPanel;
        menuPanel =
                new
                        MenuPanel(this, screenTheme,
                        rootTheme);
        menuPanel.setStyle(buttonStyle);
        getGameEngine().addPanel(menuPanel);
        this.getGameEngine().addPanel(new
                TermsPanel(this));
        getGameEngine().addPanel(new
                NearbyState(this));
        getGameEngine().addPanel(new
                MapPanel(this));
        getGameEngine().addPanel(new
                ResultsPanel(this));
        getGameEngine().addPanel(new
                ResultDetailsPanel(this));
        getGameEngine().addPanel(new
                InfoPanel(this));
        getGameEngine().addPanel(new
                SendMessagePanel(this));

        getGameEngine().addPanel(new
                DirectionPanel(this));

        getGameEngine().addPanel(new
                PreferencePanel(this));

        // Zeroes the border and padding of the panel the engine finds under the name
        // gekkoMenuPanel.
        getGameEngine().findPanel("gekkoMenuPanel").getStyle().setBorder(
                0, 0, 0, 0);
        getGameEngine().findPanel("gekkoMenuPanel").getStyle().setPadding(
                0, 0, 0, 0);

    }

    /**
     * The home logo and background are registered only when Image.createImage loads the resource
     * without an IOException; titleImage is registered with no such check.
     */
    private void registerImages() {

           this.images.addImage("removeSuggestion", "/removeSuggestion.png");

        Image logo;
        try {
            // With a screen width of 176, getLogoSize returns 240, giving "/LOGO_240_home.png"; a
            // width of 200 gives "/LOGO_176_home.png".
            logo =
                    Image.createImage("/LOGO_" + getLogoSize() + "_home.png");
            if (logo != null) {
                this.images.addImage("homeTitleImage",
                        "/LOGO_" + getLogoSize() +
                        "_home.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.images.addImage("titleImage", "/LOGO_" + getLogoSize() +".png");
        try {
            logo = Image.createImage("/bg.png");
            if (logo != null) {
                this.images.addImage("backgroundImage","/bg.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Each style copies an earlier one, so the order counts: focusStyle copies contentStyle,
     * bodyTheme copies rootTheme, screenTheme copies bodyTheme, and the item styles copy
     * BaseItem.defaultStyle.
     */
    protected final void onLayout() {

        Styles.defaultStyle.setBorderColors(0,
                1, 0,
                1);

        Styles.defaultStyle.setPadding(0, 0, 0,
                0);

        Style barStyle = new
                Style(Styles.defaultStyle);
        barStyle.setHighlightColors(16777215,
                1, 16777215,
                1);
        // setBottomBar is called twice in this method, first with barStyle and at the end with
        // highlightTheme.
        setBottomBar(barStyle);

        headerStyle =
                new Style(Styles.defaultStyle);
        headerStyle.setBarColors(0, 0);

        contentStyle =
                new Style(Styles.defaultStyle);
        contentStyle.setHighlightColors(16777215,
                1,
                5470233, 1);
        contentStyle.setFillColor(0, 16777215);

        focusStyle =
                new Style(contentStyle);
        focusStyle.setBarColors(0, 0);
        focusStyle.setHighlightColors(16777215,
                1, 0,
                1);

        buttonStyle =
                new Style(Styles.defaultStyle);
        buttonStyle.setBarColors(0, 0);
        buttonStyle.setFillColor(0, 0);
        buttonStyle.setHighlightColors(0,
                1, 0,
                1);

        baseStyle =
                new Style(Styles.defaultStyle);
        baseStyle.setHighlightColors(0,
                1, 0,
                1);
        baseStyle.setFillColor(0, 0);
        baseStyle.setBarColors(0, 0);
     


        rootTheme =
                new ButtonTheme(barStyle);
        rootTheme.setBarColors(0, 0);
        rootTheme.setBorderColors(16777215,
                1,
                16777215,
                1);
        rootTheme.setHighlightColors(16777215,
                1,
                16777215,
                1);
        rootTheme.setBorder(0,
                10, 0,
                10);


        bodyTheme =
                new TextFocusTheme(rootTheme);
        bodyTheme.setBorderColors(13421772,
                0, 13421772, 0);
        bodyTheme.setHighlightColors(0, 0, 0,
                0);
        bodyTheme.setPadding(0,
                12, 0,
                12);
        bodyTheme.setBorder(0,
                10, 0,
                10);

        inputStyle =
                new Style(Styles.defaultStyle);
        inputStyle.setFillColor(16777215,
                16777215);
        inputStyle.setBarColors(14277081,
                14277081);

        inputStyle.setBorderFor(4,
                inputStyle.getFontHeight());
        screenTheme =
                new TextAreaTheme(bodyTheme);
        screenTheme.setPadding(6,
                12,
                6,
                12);
        screenTheme.setBorder(4,
                10,
                4,
                10);
        

        menuTheme =
                new YellowFillTheme(baseStyle);
        dialogTheme =
                new WhiteFillTheme(baseStyle);

        cardTheme =
                new PointerTheme(baseStyle);
        cardTheme.setBorderColors(16777215,
                1,
                1664415,
                1);
        cardTheme.setBarColors(0, 0);

        tooltipTheme =
                new BulletTheme(baseStyle);
        tooltipTheme.setBorderColors(16777215,
                1,
                1664415,
                1);
        tooltipTheme.setBarColors(0, 0);

        bannerStyle =
                new Style(Styles.defaultStyle);
        bannerStyle.setHighlightColors(16777215, 0,
                16777215, 0);

        separatorStyle =
                new Style(Styles.defaultStyle);
        separatorStyle.setHighlightColors(13421772,
                1,
                13421772,
                1);

        separatorStyle.setPaddingFor(8, 0);
        separatorStyle.setBorderFor(8, 0);


        tabStyle =
                new Style(Styles.defaultStyle);
        // The vertical padding is a quarter of the default font height, so a 16-pixel font gives 4
        // pixels.
        tabStyle.setPaddingFor(60,
                Styles.defaultStyle.getFontHeight() /
                4);
        tabStyle.setBorderFor(60, 0);
        tabStyle.setHighlightColors(16777215, 0, 0,
                0);
        tabStyle.setBorderColors(16777215,
                0, 0, 0);

        tabStyle.setFillColor(16777215,
                16777215);

        BaseItem.defaultStyle =
                new Style(baseStyle);
        BaseItem.defaultStyle.setHighlightColors(16777215,
                1,

                87192, 1);
        BaseItem.defaultStyle.setFillColor(87192, 0); // focused rows: white text on the blue of the others' text

        // Copied from BaseItem.defaultStyle after its colors are set, so headers inherit the
        // focused-row fill unless overridden.
        HeaderItem.sharedStyle =
                new Style(
                        BaseItem.defaultStyle);
        HeaderItem.sharedStyle.setHighlightColors(0,
                1, 0,
                1);

        ListingItem.sharedStyle =
                new Style(
                        BaseItem.defaultStyle);
        ListingItem.sharedStyle.setHighlightColors(16777215,
                0, 0, 0);

        ListingDetailItem.sharedStyle =
                new Style(
                        BaseItem.defaultStyle);
        // Keeps the focused highlight color inherited from BaseItem.defaultStyle and replaces only
        // the remaining three arguments.
        ListingDetailItem.sharedStyle.setHighlightColors(
                ListingDetailItem.sharedStyle.getHighlightColor(true),
                0,
                -16777216,
                0);


        // Styles.defaultStyle changes only here, after most copies were taken, so only styles
        // created later, such as highlightTheme, see these colors.
        Styles.defaultStyle.setHighlightColors(3421236, 0,
                3421236, 0);

        Styles.defaultStyle.setFillColor(16777215,
                16777215);


        ImageLabelItem.sharedStyle =
                new Style(
                        BaseItem.defaultStyle);
        // Both highlight colors are set back to the values already held; only the two 0 arguments
        // change.
        ImageLabelItem.sharedStyle.setHighlightColors(
                ImageLabelItem.sharedStyle.getHighlightColor(true),
                0,
                ImageLabelItem.sharedStyle.getHighlightColor(false),
                0);
        HighlightedBulletTheme highlightTheme;

        highlightTheme =
                new HighlightedBulletTheme(Styles.defaultStyle);
        highlightTheme.setBarColors(2050171,
                9079434);
        highlightTheme.setFillColor(7039851,
                7039851);
        highlightTheme.setBorderColors(16777215,
                1,
                16777215,
                1);
        highlightTheme.setPadding(0,
                2, 0, 2);


        highlightTheme.setBorder(0, 0, 0, 0);

        setBottomBar(highlightTheme);

    }

    /**
     * Pads the stored array to ten slots, copying any existing ones, so later code can index slots
     * 0 to 9; slots with no data stay null.
     */
    public final void initRecords() {

        storedRecords = readRecords(true);

        if (storedRecords == null) {
            storedRecords =
                    new byte[10][];
        } else if (storedRecords.length < 10) {
            byte[][] temp =
                    storedRecords;
            storedRecords =
                    new byte[10][];
            System.arraycopy(temp, 0,
                    storedRecords, 0,
                    temp.length);
        }

        // Slot 3 holds the location-enabled flag and slot 2 the ready flag; a null slot defaults
        // to true, and force=false leaves the slots unchanged. A true ready flag starts the
        // locator thread.
        setLocationEnabled(ValueCodec.decodeBoolean(
                storedRecords[3], true), false);

        setLocationReady(ValueCodec.decodeBoolean(
                storedRecords[2], true), false);

    }

    /**
     * Writes the whole record array, not just slots 6 and 7, so slots filled by saveProfile and
     * saveLog are persisted only when this runs after them, as in onExit.
     */
    public final void saveStores() {
        System.out.println("Write Data to RMS");
        ByteArrayOutputStream recentsBAOS =
                new ByteArrayOutputStream();
        DataOutputStream recentsDOS =
                new DataOutputStream(
                        recentsBAOS);
        ByteArrayOutputStream othersBAOS =
                new ByteArrayOutputStream();

        DataOutputStream othersDOS = new
                DataOutputStream(
                othersBAOS);

        SearchHistory hist;
        byte[] recents, others;

        try {
            // Only names in storeNames are saved; extra keys that onSynchronized adds to stores
            // are not written.
            for (int i = 0; i < storeNames.length; i++) {
                hist = (SearchHistory) stores.get(storeNames[i]);
                recents = hist.serializeRecents();
                recentsDOS.writeInt(recents.length);
                System.out.println("writing " + recents.length + " bytes (user)");
                recentsDOS.write(recents);

                others = hist.serializeOthers();
                othersDOS.writeInt(others.length);
                System.out.println("writing " + others.length + " bytes (static)");
                othersDOS.write(others);
            }
            recentsDOS.flush();

            othersDOS.flush();

        } catch (IOException e) {}

        // An IOException leaves the buffers with whatever was written before it, and that partial
        // data is still stored.
        storedRecords[6] = recentsBAOS.toByteArray();
        storedRecords[7] = othersBAOS.toByteArray();


        writeRecordsWithHeader(storedRecords, true);
    }

    public final void saveProfile() {
        // Updates slot 8 in memory only; saveStores persists it.
        storedRecords[8] = MapSettings.toBytes(profile);
    }

    /**
     * Serializes every buffered log entry into slot 9 in memory, after first adding the tile count
     * entry when it is positive.
     */
    public final void saveLog() {
        if (tileCount > 0) {
            Vector params;
            (params =
                    new Vector()).addElement(String.valueOf(
                    tileCount));
            LogBuffer.log(
                    5010,
                    null, params);
        }
        storedRecords[9] =
                LogCodec.serialize(LogBuffer.getEntries());
    }

    public final void paint(Graphics g) {
        g.setColor(16724788);
        g.setClip(0, 0, getScreenWidth(), getScreenHeight());
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        g.setColor(0x000000);
        g.drawString(LocalizedStrings.loading, getScreenWidth() / 2,
                getScreenHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(LocalizedStrings.copyright,
                getScreenWidth() / 2, getScreenHeight(), Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Registers the splash panel, loads its two images into static fields, initializes BasePanel
     * and returns the splash panel name.
     */
    public final String getSavedData() {
        this.getGameEngine().addPanel(new SplashPanel(this));
        SplashPanel.logoImage = loadImage("/splash_logo.png");
        SplashPanel.backgroundImage = loadImage("/splash_bg.png");
        BasePanel.initialize();
        return SplashPanel.PANEL_NAME;
    }

    public final String getLanguageVersion() {
        return languageVersion;
    }

    public final String getLanguage() {
        return language;
    }
    /**
     * saveProfile and saveLog must come before saveStores, because saveStores writes the record
     * array they update. The dialog is shown only after saving.
     */
    public final void onExit() {

        saveProfile();
        saveLog();
        saveStores();
        GameView.currentPanel.showDialog(LocalizedStrings.confirmQuit,
                        LocalizedStrings.yes,
                        LocalizedStrings.no, 4);

        setFullScreen(true);

    }

    public final void setLanguageVersion(String languageVersion) {
        this.languageVersion = languageVersion;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Without a session id, a sync request goes out with the language data, the profile
     * coordinates and the screen size, passing this object along with it. With an id, the terms
     * flag picks the panel, the same choice onSynchronized makes.
     */
    public final void checkLogin() {
        if (!Strings.isNotEmpty(getSessionId())) {
            setLanguageVersion(getLanguageVersion());

            getNetworkRequests().
                    requestSync(getLanguageVersion(),
                    getLanguage(),
                    String.valueOf(profile.getLatitude()),
                    String.valueOf(profile.getLongitude()), this,
                    getScreenWidth(), getScreenHeight());
        } else {
            if (termsRequired) {
                getGameEngine().show("home");
            } else {
                   getGameEngine().show("termspanel", null, false);
            }
        }
    }

    /**
     * Appends ";;" plus the store name unless the id already holds ";;", so "abc" becomes "abc;;"
     * followed by the store name, and an id reloaded from slot 5 is not suffixed twice. A null id
     * is stored as null.
     */
    public static void setUniqueId(String id) {

        System.out.println("setUnique id: " + id);
        if (null != id && -1 == id.indexOf(";;")) {
            System.out.println("setUniqueID adding channel: " + ServerAddresses.storeName);
            id += ";;" + ServerAddresses.storeName;
        }

        GekkoMIDlet.sessionId = id;
    }

    /**
     * Only a status of 0 updates the id, slot 5, the server strings in slot 0 and the stores; for
     * any status, synced is set and a panel is shown.
     */
    public final void onSynchronized(ServerConfig cfg,
            ResultPage page, SuggestionBuffer[] suggestions) {
        System.out.println("Response synchronization");

        if (cfg.getStatus() == 0) {
            LogBuffer.log(8500, null);
            setUniqueId(cfg.getRegistrationId());
            System.out.println("Unique ID : " + getSessionId());
            // Stores the suffixed session id, so the value read back later already contains ";;".
            storedRecords[5] = ValueCodec.encodeString(getSessionId());
            if(page.getItems() != null && page.getItems().length > 0){
                  storedRecords[0] = ValueCodec.encodeNameValues(page.getItems());
                   // Builds a table from the response items for LocalizedStrings; the version and
                   // lang keys become languageVersion and language, and they are null when absent.
                   Hashtable serverConfig = new Hashtable();
                        for(int i=0; i< page.getItems().length; i++){
                             LanguageEntry keyValue = page.getItems()[i];
                               serverConfig.put(keyValue.getKey(), keyValue.getValue());
                          }
                     LocalizedStrings.loadStrings(serverConfig);
                     setLanguageVersion((String)serverConfig.get("version"));
                   setLanguage((String)serverConfig.get("lang"));
            }



            if (suggestions != null) {
                SearchHistory local;

                for (int i = 0; i < suggestions.length; i++) {
                    local = (SearchHistory) stores.get(suggestions[i].getKey());

                    // A suggestion whose key matches an existing store is merged into it with
                    // argument 2; an unknown key is added as a new store entry.
                    if (local != null) {
                        local.merge(suggestions[i].getEntry(),
                                2);
                    } else {
                        stores.put(suggestions[i].getKey(), suggestions[i].getEntry());
                    }
                }
            }
        }
        synced = true;
        if (termsRequired) {
            getGameEngine().show("home");
        } else {
            getGameEngine().show("termspanel", null, false);
        }

    }

    
    /**
     * Milliseconds since the epoch, as a decimal string.
     */
    private static String currentTimestamp() {
        return String.valueOf(new Date().getTime());
    }

    public static String getStartTime() {

        return startTime;
    }

    public final String getAppVersion() {
        // Reads the MIDlet-Version attribute from the application descriptor or manifest.
        return getAppProperty("MIDlet-Version");
    }

    private boolean locationEnabled;

    /**
     * With force, also writes the flag into slot 3 in memory; without it, only the field changes.
     */
    public final void setLocationEnabled(boolean flag, boolean force) {

        if (force) {
            storedRecords[3] = ValueCodec.encodeBoolean(flag);
        }
        this.locationEnabled = flag;
    }

    public final boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    private boolean locationReady;

    /**
     * With force, the flag also goes into slot 2. A true flag with no locator yet starts a thread
     * to create one, and any Throwable during creation leaves locator null.
     */
    public final void setLocationReady(boolean flag, boolean force) {

        if (force) {
            storedRecords[2] = ValueCodec.encodeBoolean(flag);
        }
        this.locationReady = flag;
        if (flag) {
            if (locator == null) {
                (new
                        Thread() {
                    public final void run() {
                        System.out.println(
                                "                                                             @@");
                       try {
                        	locator = com.veltenia.midp.PlatformServices.createLocator();
                        	} catch(Throwable t) {
                        		
                        	}
                    }
                }).start();

            }
        }
    }

    public final boolean isLocationReady() {
        return this.locationReady;
    }

    /**
     * Casts whatever panel is registered as "myLocation" to MapPanel and returns its view.
     */
    public final MapComponent getMyLocation() {
        return ((MapPanel)
                getGameEngine().findPanel("myLocation")).getView();
    }

    public final void showUpgrade(VersionInfo caps) {
        getGameEngine().show("upgradePanel", caps);
    }


    /**
     * Widths below 150 give 128, below 220 give 176, and anything else gives 240; for example, a
     * width of 200 gives 176.
     */
    private static int getLogoSize() {
        if (getScreenWidth() < 150) {
            return 128;
        }
        if (getScreenWidth() < 220) {
            return 176;
        }
        return 240;
    }
}
