/*
 * Builds the element trees that the client sends to the server and queues each one on the app's
 * network transport, paired with a handler object that will process the reply. Most public request
 * methods create a root element and fill it from shared private builders: metadata, search data,
 * language sync, operator config and log data. When VersionInfo.buildRequest returns non-null,
 * they also append a version child before calling enqueue. addLogData drains the static log
 * buffer, so each buffered action is sent with whichever request next calls it. Search and geo
 * requests also carry language and operator sync while MIDlet.synced is false.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import components.MapComponent;
import components.Tile;

import data.GeoPoint;
import data.Itinerary;
import data.RouteList;
import data.SearchHistory;
import data.Venue;

import helper.Strings;

import midlet.MIDlet;

import panels.PreferencePanel;

import java.util.Vector;

public final class NetworkRequests {

    /**
     * Supplies the app properties, the language settings and the network transport that every
     * request is enqueued on. It is set once in the constructor and never reassigned.
     */
    private MIDlet app;

    public NetworkRequests(MIDlet app) {
        this.app = app;
    }

    // MESSAGE BUILDERS
    public final void requestSync(String languageVersion, String language, String latitude, String longitude, MIDlet midlet, int width, int height) {
        // The registration child carries the device platform, the screen size and the version from
        // the app descriptor property. RegistrationRequest handles the reply, and the ServerConfig
        // built from the midlet receives the outcome.
        Element request = new Element("DO_SYNC");
        Element d = new Element("DO_REGISTRATION");
        d.setAttribute("phonePlatForm", GekkoMIDlet.getPlatform());
        d.setAttribute("phoneWidth", new Integer(width));
        d.setAttribute("phoneHeight", new Integer(height));
        d.setAttribute("phoneVersion", app.getAppProperty("MIDlet-Version"));
        request.addChild(d);

        // add language synchronisation data
        request.addChild(buildLanguageSync(languageVersion, language));
        //Add OpCo Sync
        request.addChild(buildOpCoConfig(latitude, longitude));

        // add version info
        final Element versionInfo =
                VersionInfo.buildRequest();
        // VersionInfo.buildRequest may return null, and then no version element is sent. Most
        // request methods below repeat this guard.
        if (versionInfo != null) {
            request.addChild(versionInfo);
        }

        // send to server
        app.getNetworkTransport().enqueue(new RegistrationRequest(request, new ServerConfig(midlet)));
    }

    /**
     * Creates the opCo config request
     */
    private static Element buildOpCoConfig(String latitude, String longitude) {
        // Latitude and longitude are passed through as strings unchanged. Search callers convert
        // the profile's doubles with String.valueOf before calling this, while requestSync
        // forwards its own string arguments. The country code is the same fixed literal used by
        // the other builders.
        Element config = new Element("opCoConfigData");

        config.setAttribute("countryCode", "fonecta");
        config.setAttribute("defaultLatitude", latitude);
        config.setAttribute("defaultLongitude", longitude);

        return config;
    }

    public final void requestSuggestions(String languageVersion, String language, PreferencePanel prefPanel) {
        // Unlike requestSync, the language sync element is the root itself rather than a child.
        // The reply goes to SyncResponseHandler with a ResultPage tied to the preference panel.
        Element request = buildLanguageSync(languageVersion, language);

        // add version info
        final Element versionInfo =
                VersionInfo.buildRequest();
        if (versionInfo != null) {
            request.addChild(versionInfo);
        }

        // send request
        app.getNetworkTransport().enqueue(new SyncResponseHandler(request, new ResultPage(prefPanel)));
    }

    public final void requestSearch(String keyword,
            String locationName,
            String keyCat,
            String keyLoc,
            String latitude,
            String longitude,
            int searchType,
            int pageNum,
            int width,
            int height,
            String context,
            boolean viewOn,
            int scrollWidth, ResponseListener responseHandler) {
        // The assignment inside the parentheses both initializes request and adds the search data
        // child in one expression. The resulting child order is search data, then metadata, then
        // log data, then any sync and version elements.
        final Element request;
        (request =
                new Element("DO_SEARCH")).addChild(buildSearchData(keyword,
                locationName,
                keyCat,
                keyLoc,
                latitude,
                longitude,
                viewOn,
                scrollWidth));

        System.out.println("REQUESTING PAGE NUM: " + pageNum);
        // pageNum travels both in the metadata and to the PagedListings handler, so the reply can
        // be matched to the page that was asked for.
        request.addChild(buildMetaData(searchType, pageNum, width, height, context));

        // log data
        addLogData(request);

        // add sync data
        if (!MIDlet.synced) {
            // Language sync and operator config are added only while MIDlet.synced is false. They
            // use the app's current language and the profile's default coordinates. MIDlet.profile
            // must already be set here, because its getters are called without a null check.
            request.addChild(buildLanguageSync(app.getLanguageVersion(), app.getLanguage()));
            request.addChild(buildOpCoConfig(String.valueOf(MIDlet.profile.getLatitude()), String.valueOf(MIDlet.profile.getLongitude())));
        }

        // add version info
        final Element versionInfo =
                VersionInfo.buildRequest();
        if (versionInfo != null) {
            request.addChild(versionInfo);
        }

        // send request
        app.getNetworkTransport().enqueue(new SearchResponseHandler(request, new PagedListings(keyword, locationName, latitude, longitude, keyCat, keyLoc, searchType, pageNum, 0, responseHandler)));
    }

    private Element buildLanguageSync(String languageVersion, String language) {
        Element d;
        (d = new Element("DO_LANGUAGE_SYNC")).setAttribute("languageVersion", languageVersion);
        d.setAttribute("languageLang", language);
        d.setAttribute("countryCode", "fonecta");

        // add search suggestions for keywords
        final SearchHistory keys =
                (SearchHistory) MIDlet.stores.get(MIDlet.storeNames[1]);

        // The timestamp is sent as milliseconds since the epoch wrapped in a Long. For example, an
        // update time of epoch plus 1000 ms is sent as 1000.
        d.setAttribute("keywordSuggestionUpdate", new Long(keys.getUpdated().getTime()));

        // add search suggestions for locations
        final SearchHistory locations =
                (SearchHistory) MIDlet.stores.get(MIDlet.storeNames[0]);

        d.setAttribute("locationSuggestionUpdate", new Long(locations.getUpdated().getTime()));
        return d;
    }

    public final void requestSearchDetail(Venue selected, int pageNum, int width, int height, String language, int scrollWidth, String context, ResponseListener responseHandler) {
        Element request =
                new Element("DO_SEARCH_DETAIL");
        // This metadata takes its search type and ranking from the selected venue rather than from
        // arguments. It is built before the detail element but added after it, so the child order
        // is detail data first, then metadata.
        final Element meta = buildMetaData(selected, pageNum, width, height, context);

        // add detail search data
        final Element search =
                new Element("SEARCH_DETAIL_DATA");
        // The venue's listing id is the only thing that identifies which listing's detail is
        // requested. Language, screen width and scrollbar width shape the returned content.
        search.setAttribute("detailQuery", selected.getListingId());
        search.setAttribute("detailLanguage", language);
        search.setAttribute("detailScreenWidth", new Integer(width));
        search.setAttribute("detailScrollbarWidth", new Integer(scrollWidth));
        request.addChild(search);
        request.addChild(meta);

        // log data
        addLogData(request);

        // add version info
        final Element versionInfo =
                VersionInfo.buildRequest();
        if (versionInfo != null) {
            request.addChild(versionInfo);
        }

        // send to server
        app.getNetworkTransport().enqueue(new SearchResponseHandler(request, new PagedListings(selected, responseHandler)));
    }

    public final void requestRouteSearch(String text, ResponseListener responseHandler) {
        // A route free-text search sends no metadata and no version info. Its reply goes to
        // ListingResponseHandler rather than SearchResponseHandler.
        final Element root =
                new Element("DO_SEARCH_ROUTE");

        // add search data
        root.setAttribute("routeFreeText", text);
        root.setAttribute("countryCode", "fonecta");

        // log data
        addLogData(root);

        // send to server
        app.getNetworkTransport().enqueue(new ListingResponseHandler(root, new PagedListings(responseHandler)));
    }

    public final void requestAddressByLonLat(String lon, String lat, ResponseListener responseHandler) {
        System.out.println("Search address by lon and lat");
        // The parameters arrive longitude first, but the element is written latitude first. Each
        // value is sent exactly as given, with no parsing.
        final Element root;
        (root =
                new Element("DO_SEARCH_ADDRESS_BY_LONLAT")).setAttribute("addressLat", lat);
        root.setAttribute("addressLon", lon);

        // log data
        addLogData(root);

        // add version info
        final Element versionInfo =
                VersionInfo.buildRequest();
        if (versionInfo != null) {
            root.addChild(versionInfo);
        }

        // send to server
        app.getNetworkTransport().enqueue(new SearchResponseHandler(root, new PagedListings(responseHandler)));
    }

    public final void requestGeoSearch(String text, int searchType, String ctx, ResponseListener responseHandler) {
        final Element root;
        (root =
                new Element("DO_SEARCH_BY_GEO")).setAttribute("routeFreeText", text);

        root.setAttribute("countryCode", "fonecta");
        // Geo search metadata uses page 0 and a zero map size, whatever the screen is. The handler
        // below is still constructed with the literal 1 alongside the query text.
        root.addChild(buildMetaData(searchType, 0, 0, 0, ctx));

        // log data
        addLogData(root);

        // add sync data
        if (!MIDlet.synced) {
            root.addChild(buildLanguageSync(app.getLanguageVersion(), app.getLanguage()));
            root.addChild(buildOpCoConfig(String.valueOf(MIDlet.profile.getLatitude()), String.valueOf(MIDlet.profile.getLongitude())));
        }

        // add version info
        final Element versionInfo =
                VersionInfo.buildRequest();
        if (versionInfo != null) {
            root.addChild(versionInfo);
        }

        // send to server
        app.getNetworkTransport().enqueue(new GeoSearchResponseHandler(root, new PagedListings(text, 1, responseHandler)));
    }

    public final void requestMapTile(MapComponent map, int zoomLevel, double lat, double lon) {
        final Element request;
        (request =
                new Element("GET_MAP_LATLON")).addChild(buildImageRequest());
        request.addChild(buildLatLonRequest(zoomLevel, lat, lon));

        System.out.println("............ADDING TILE REQUEST: " + zoomLevel + ":" + lat + "-" + lon);

        app.getNetworkTransport().enqueue(new TileLoader(request, map, null));

    }

    public final void requestRoute(RouteList route) {
        // Passing null bounds makes sendRouteRequest leave out the routeBounds child entirely.
        sendRouteRequest(route, null);
    }

    public final void requestRouteInBounds(RouteList route, GeoPoint center, double extra) {

        // The box spans extra on each side of the centre, in the same units as the coordinates.
        // For a centre of 60.0, 25.0 with extra 0.5, latitude runs from 60.5 down to 59.5 and
        // longitude from 24.5 up to 25.5. Latitude start is therefore the larger value, and
        // longitude start the smaller.
        final double latitudeStart = center.getLatitude() + extra;
        final double latitudeEnd = center.getLatitude() - extra;
        final double longitudeStart = center.getLongitude() - extra;
        final double longitudeEnd = center.getLongitude() + extra;

        System.out.println("getting route in bounding box: " + latitudeStart + ":" + latitudeEnd + " - " + longitudeStart + ":" + longitudeEnd);

        Element routeBounds = new Element("routeBounds");
        routeBounds.setAttribute("routeBoundsLatStart", String.valueOf(latitudeStart));
        routeBounds.setAttribute("routeBoundsLatEnd", String.valueOf(latitudeEnd));
        routeBounds.setAttribute("routeBoundsLonStart", String.valueOf(longitudeStart));
        routeBounds.setAttribute("routeBoundsLonEnd", String.valueOf(longitudeEnd));

        // The route records the centre that produced these bounds before the request is built and
        // queued.
        route.setBoundsCenter(center);

        sendRouteRequest(route, routeBounds);


    }

    private void sendRouteRequest(RouteList route, Element routeBounds) {
        // When bounds are given they become the first child, ahead of the route points and the
        // metadata.
        Element request = new Element("GET_ROUTE_LAT_LON");

        if (routeBounds != null) {
            request.addChild(routeBounds);
        }

        Element routePoints = new Element("routePoints");
        Element routePoint;
        Venue[] arr = route.getStops();
        // Each stop adds one routePoint, in stop order. For example, three stops give three
        // routePoint children, and an empty stop array sends an empty routePoints element.
        for (int i = 0; i < arr.length; i++) {
            routePoint = new Element("routePoint");
            routePoint.setAttribute("routePointLat", String.valueOf(arr[i].getLatitude()));
            routePoint.setAttribute("routePointLon", String.valueOf(arr[i].getLongitude()));
            routePoints.addChild(routePoint);
        }
        request.addChild(routePoints);

        // route requests send an empty search type
        Element meta = new Element("metaData");
        // This inline metadata mirrors buildMetaData, with four differences: searchType and
        // ranking are empty, the map size comes from the current screen rather than from
        // parameters, and the context comes from the route.
        meta.setAttribute("appId", GekkoMIDlet.getSessionId());
        meta.setAttribute("appType", "JAVA");
        meta.setAttribute("countryCode", "fonecta");
        meta.setAttribute("numHits", new Integer(9));
        meta.setAttribute("searchType", "");
        meta.setAttribute("pageNum", new Integer(0));
        meta.setAttribute("mapWidth", new Integer(GekkoMIDlet.getCurrentScreen().getWidth()));
        meta.setAttribute("mapHeight", new Integer(GekkoMIDlet.getCurrentScreen().getHeight()));
        meta.setAttribute("context", route.getContext());
        meta.setAttribute("clientTime", new Long(System.currentTimeMillis()));
        meta.setAttribute("ranking", "");

        final MapComponent myLocation =
                ((MIDlet) Panel.midlet).getMyLocation();

        // Map centre and zoom are included only when the location map exists and is currently
        // shown. Otherwise these attributes are simply absent rather than empty.
        if (myLocation != null && myLocation.isShown()) {
            meta.setAttribute("cenLat", "" + myLocation.getCenterLatitude());
            meta.setAttribute("cenLon", "" + myLocation.getCenterLongitude());
            meta.setAttribute("corZoom", new Integer(myLocation.getZoom()));
        }
        request.addChild(meta);

        request.setAttribute("transportMode", new Integer(route.getTransportMode()));
        request.setAttribute("routeAction", new Integer(route.getRouteAction()));
        request.setAttribute("routeDirection", route.getDirection());
        request.setAttribute("routeActionId", new Integer(route.getActionId()));
        request.setAttribute("routeBusinessID", route.getBusinessId());
        // This boolean is encoded as "Y" or "N", whereas other flags in this class are sent as the
        // Integers 1 and 0.
        request.setAttribute("routeIsUserLocation", route.isUserLocation() ? "Y" : "N");

        request.setAttribute("adverttype", route.getAdvertType());

        request.setAttribute("classification", route.getClassification());

        // add user language
        request.setAttribute("languageLang", app.getLanguage());

        // Insert log data
        addLogData(request);

        // send to server
        System.out.println("ADDING TO ROUTE QUEUE!!!!");
        // The RouteList itself is handed to the response handler together with the request, so the
        // reply is applied to the same route object.
        app.getNetworkTransport().enqueue(new RouteResponseHandler(request, route));
    }

    public final void queueTile(Tile tile) {
        // Tiles skip the element builders and go straight onto the transport's own tile queue.
        app.getNetworkTransport().queueTile(tile);
    }

    private static String searchTypeName(int searchType) {
        // For example, 0 maps to YELLOWPAGES and 1 to WHITEPAGES. Any other value, such as 2 or
        // -1, falls through to ALL.
        switch (searchType) {
            case 0:
                return "YELLOWPAGES";
            case 1:
                return "WHITEPAGES";
            default:
                return "ALL";
        }
    }

    /**
     * Ranking is always empty for list searches. clientTime is the device clock in milliseconds at
     * the moment the element is built, not when it is sent.
     */
    private static Element buildMetaData(int searchType, int pageNum, int mapWidth, int mapHeight, String context) {
        Element meta;
        (meta =
                new Element("metaData")).setAttribute("appId", GekkoMIDlet.getSessionId());
        meta.setAttribute("appType", "JAVA");
        meta.setAttribute("countryCode", "fonecta");
        meta.setAttribute("numHits", new Integer(9));
        meta.setAttribute("searchType", searchTypeName(searchType));
        meta.setAttribute("pageNum", new Integer(pageNum));
        meta.setAttribute("mapWidth", new Integer(mapWidth));
        meta.setAttribute("mapHeight", new Integer(mapHeight));
        meta.setAttribute("context", context);
        meta.setAttribute("clientTime", new Long(System.currentTimeMillis()));
        meta.setAttribute("ranking", "");

        final MapComponent myLocation =
                ((MIDlet) Panel.midlet).getMyLocation();

        if (myLocation != null && myLocation.isShown()) {
            meta.setAttribute("cenLat", "" + myLocation.getCenterLatitude());
            meta.setAttribute("cenLon", "" + myLocation.getCenterLongitude());
            meta.setAttribute("corZoom", new Integer(myLocation.getZoom()));
        }
        return meta;
    }

    private static Element buildMetaData(final Venue selected, int pageNum, int width, int height, String context) {
        Element meta;
        (meta =
                new Element("metaData")).setAttribute("appId", GekkoMIDlet.getSessionId());
        meta.setAttribute("appType", "JAVA");
        meta.setAttribute("countryCode", "fonecta");
        meta.setAttribute("numHits", new Integer(9));
        meta.setAttribute("searchType", searchTypeName(selected.getSearchType()));
        meta.setAttribute("pageNum", new Integer(pageNum));
        meta.setAttribute("mapWidth", new Integer(width));
        meta.setAttribute("mapHeight", new Integer(height));
        meta.setAttribute("context", context);
        meta.setAttribute("clientTime", new Long(System.currentTimeMillis()));
        // The venue's zero-based index is sent one-based. For example, the third listing, index 2,
        // is sent as "3".
        meta.setAttribute("ranking", "" + (selected.getIndex() + 1));

        final MapComponent myLocation =
                ((MIDlet) Panel.midlet).getMyLocation();

        if (myLocation != null && myLocation.isShown()) {
            meta.setAttribute("cenLat", "" + myLocation.getCenterLatitude());
            meta.setAttribute("cenLon", "" + myLocation.getCenterLongitude());
            meta.setAttribute("corZoom", new Integer(myLocation.getZoom()));
        }
        return meta;
    }

    private static Element buildSearchData(String keyword,
            String locationName,
            String categoryKey,
            String locationKey,
            String latitude,
            String longitude,
            boolean viewOn,
            int scrollWidth) {
        final Element result =
                new Element("searchdata");
        // Null arguments are sent as empty strings, so every attribute is always present.
        result.setAttribute("keyword", Strings.nullToEmpty(keyword));
        // When both coordinates are non-empty, the location name is sent empty and only the
        // coordinates describe the place. For example, latitude "60.1" and longitude "24.9" with
        // name "Centre" send location "". If either coordinate is empty, the name is sent instead.
        if (Strings.isNotEmpty(latitude) && Strings.isNotEmpty(longitude)) {
            result.setAttribute("location", "");
        } else {
            result.setAttribute("location", Strings.nullToEmpty(locationName));
        }
        result.setAttribute("catKey", Strings.nullToEmpty(categoryKey));
        result.setAttribute("locKey", Strings.nullToEmpty(locationKey));
        result.setAttribute("latitude", Strings.nullToEmpty(latitude));
        result.setAttribute("longitude", Strings.nullToEmpty(longitude));
        result.setAttribute("viewOn", viewOn ? new Integer(1) : new Integer(0));
        result.setAttribute("detailScrollbarWidth", new Integer(scrollWidth));


        return result;
    }

    private static Element buildImageRequest() {
        final Element request =
                new Element("requestImageType");
        // The GIF flag is 1 on BlackBerry devices and 0 on all others.
        request.setAttribute("requestGIF", GekkoMIDlet.isBlackBerry() ? new Integer(1) : new Integer(0));
        return request;
    }

    private static Element buildLatLonRequest(int zoomLevel, double lat, double lon) {
        final Element d =
                new Element("reqLatLon");
        // The coordinates are formatted with Double.toString, so full precision goes to the
        // server.
        d.setAttribute("rLat", Double.toString(lat));
        d.setAttribute("rLon", Double.toString(lon));
        d.setAttribute("rZoom", new Integer(zoomLevel));
        return d;
    }

    /**
     * Appends one LOG_DATA child to the given root. Almost every request in this class calls it,
     * and because it drains the log buffer, the order of requests decides which one carries the
     * pending actions.
     */
    protected static void addLogData(Element root) {
        Element data;
        (data =
                new Element("LOG_DATA")).setAttribute("logAppVer", ((MIDlet) Panel.midlet).getAppVersion());
        data.setAttribute("logAppId", GekkoMIDlet.getSessionId());
        data.setAttribute("logOpCo", "fonecta");
        data.setAttribute("appType", "JAVA");

        // Any Throwable from the locator leaves both coordinates empty. If the latitude call
        // succeeds but the longitude call throws, the catch overwrites the latitude with an empty
        // string too.
        try {
            data.setAttribute("logLocationLatitude", String.valueOf(MIDlet.getLocator().getLatitude()));
            data.setAttribute("logLocationLongitude", String.valueOf(MIDlet.getLocator().getLongitude()));
        } catch (Throwable e) {
            data.setAttribute("logLocationLatitude", "");
            data.setAttribute("logLocationLongitude", "");
        }

        data.setAttribute("logLang", ((MIDlet) Panel.midlet).getLanguage());

        // Each buffered entry, cast to Itinerary, becomes a LOG_ACTION_DATA child, and the buffer
        // is cleared only afterwards, so each entry is sent once. A null vector skips both the
        // loop and the clear.
        final Vector v = log.LogBuffer.getEntries();

        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                data.addChild(buildLogAction((Itinerary) v.elementAt(i)));
            }

            log.LogBuffer.clear();
        }

        // build session id
        final Element session;
        (session = new Element("SESSION")).setAttribute("sessionId", MIDlet.getStartTime());

        // The session element carries the app start time as its session id and is added after all
        // the log actions.
        data.addChild(session);

        root.addChild(data);
    }

    private static Element buildLogAction(Itinerary source) {
        final Element data;
        (data = new Element("LOG_ACTION_DATA")).setAttribute("logActionId", new Integer(source.getId()));
        // A null context is sent as an empty string. The date is sent as epoch milliseconds.
        data.setAttribute("logActionContext", source.getContext() != null ? source.getContext() : "");
        data.setAttribute("logActionDate", new Long(source.getDate().getTime()));

        // Each parameter string becomes its own LOG_ACTION_PARAMS child, in order. A null
        // parameter list adds none.
        if (source.getParams() != null) {
            for (int i = 0; i < source.getParams().size(); i++) {
                final Element params;
                (params = new Element("LOG_ACTION_PARAMS")).setAttribute("paramsValue", (String) source.getParams().elementAt(i));
                data.addChild(params);
            }
        }

        return data;
    }
}
