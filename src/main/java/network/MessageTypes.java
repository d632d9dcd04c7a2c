/*
 * Builds one Schema when the class is first initialised and exposes it through a static field, so
 * every caller shares the same set of element definitions. The static block registers 54
 * ElementType entries in one fixed sequence. Each has a name, an int id, a byte-cast argument and,
 * for most entries, an array of Attribute name and int code pairs. All 54 ids are distinct, and
 * the order of registration does not follow the order of the ids. Attribute names such as
 * countryCode or responseStatus recur under several elements, so the same name is defined
 * separately under each element that carries it.
 */
package network;

import com.veltenia.cxml.Attribute;
import com.veltenia.cxml.ElementType;
import com.veltenia.cxml.Schema;

/**
 * Declared final so it cannot be extended; all of its content is the static registry below.
 */
public final class MessageTypes {

    /**
     * The final modifier fixes only the reference. The Schema it points to stays open to further
     * register calls, since register is called here from another package and so must be public.
     * The first read of this field from outside the class triggers the static block, which assigns
     * it before registering anything.
     */
    public static final Schema registry;

    static {
        // The Schema is created before any register call, and each call below adds to this one
        // instance. The JVM runs the whole block once per class loader, under its
        // class-initialisation lock.
        registry = new Schema();

        // The three-argument constructor is used where an element carries no attributes. The id is
        // passed as a plain int literal while the third argument needs a (byte) cast, because Java
        // method invocation does not narrow int constants.
        registry.register(new ElementType("DO_SEARCH", 1, (byte) 0));
        // responseStatus uses code 2 here, the same code it has under DO_REGISTRATION_RESPONSE and
        // DO_SYNC_REPLY. searchType uses code 1, as in searchResponse and metaData. The trailing
        // comma inside the array initializer is legal Java and adds no element.
        registry.register(new ElementType("DO_SEARCH_REPLY", 2, (byte) 0, new Attribute[]{
            new Attribute("responseStatus", 2),
            new Attribute("searchType", 1),}));
        // Registered with id 55 although it sits between ids 2 and 5 in the sequence, so ids are
        // set explicitly rather than following position. cenLat, cenLon and corZoom appear with
        // codes 1, 1 and 2, matching metaData.
        registry.register(new ElementType("searchResponse", 55, (byte) 0, new Attribute[]{
            new Attribute("cenLat", 1),
            new Attribute("cenLon", 1),
            new Attribute("corZoom", 2),
            new Attribute("responseType", 2),
            new Attribute("totalYellowItems", 2),
            new Attribute("totalWhiteItems", 2),
            new Attribute("searchType", 1),}));
        // The widest element, at 22 attributes. The six selected and unselected Background,
        // Foreground and Border attributes plus listingIsRedirect use code 2; the other 15, lat
        // and lon included, use code 1.
        registry.register(new ElementType("listing", 5, (byte) 0, new Attribute[]{
            new Attribute("title", 1),
            new Attribute("firstName", 1),
            new Attribute("lastName", 1),
            new Attribute("street", 1),
            new Attribute("city", 1),
            new Attribute("postcode", 1),
            new Attribute("lat", 1),
            new Attribute("lon", 1),
            new Attribute("mainNumber", 1),
            new Attribute("catkey", 1),
            new Attribute("lockey", 1),
            new Attribute("query", 1),
            new Attribute("extraText", 1),
            new Attribute("formatText", 1),
            new Attribute("selectedBackground", 2),
            new Attribute("unselectedBackground", 2),
            new Attribute("selectedForeground", 2),
            new Attribute("unselectedForeground", 2),
            new Attribute("selectedBorder", 2),
            new Attribute("unselectedBorder", 2),
            new Attribute("logContent", 1),
            new Attribute("listingIsRedirect", 2),}));

        // First entry with byte argument 4. detailScreenWidth and detailScrollbarWidth are
        // declared here and again under SEARCH_DETAIL_DATA, both times with code 2, so a change to
        // one definition leaves the other untouched.
        registry.register(new ElementType("searchdata", 7, (byte) 4, new Attribute[]{
            new Attribute("keyword", 1),
            new Attribute("location", 1),
            new Attribute("catKey", 1),
            new Attribute("locKey", 1),
            new Attribute("latitude", 1),
            new Attribute("longitude", 1),
            new Attribute("viewOn", 2),
            new Attribute("detailScreenWidth", 2),
            new Attribute("detailScrollbarWidth", 2),}));
        // clientTime is one of five attributes in this schema with code 3, alongside
        // keywordSuggestionUpdate, locationSuggestionUpdate, suggestionUpdate and logActionDate.
        registry.register(new ElementType("metaData", 8, (byte) 4, new Attribute[]{
            new Attribute("appId", 1),
            new Attribute("appType", 1),
            new Attribute("numHits", 2),
            new Attribute("searchType", 1),
            new Attribute("countryCode", 1),
            new Attribute("pageNum", 2),
            new Attribute("mapWidth", 2),
            new Attribute("mapHeight", 2),
            new Attribute("context", 1),
            new Attribute("clientTime", 3),
            new Attribute("cenLat", 1),
            new Attribute("cenLon", 1),
            new Attribute("corZoom", 2),
            new Attribute("ranking", 1),}));
        registry.register(new ElementType("GET_MAP_LATLON", 9, (byte) 0));
        // reqLatLon and reqTileNum both define rZoom with code 2. They differ in that reqLatLon's
        // coordinates use code 1 while reqTileNum's rX and rY use code 2.
        registry.register(new ElementType("reqLatLon", 10, (byte) 4, new Attribute[] {
            new Attribute("rLat", 1),
            new Attribute("rLon", 1),
            new Attribute("rZoom", 2),}));
        // tile is one of two entries registered with byte argument 5; the other is businessLogo.
        registry.register(new ElementType("tile", 11, (byte) 5, new Attribute[] {
            new Attribute("lat", 1),
            new Attribute("lon", 1),
            new Attribute("latSize", 1),
            new Attribute("lonSize", 1),
            new Attribute("xTile", 2),
            new Attribute("yTile", 2),
            new Attribute("zoom", 2),}));
        registry.register(new ElementType("GET_MAP_REPLY", 12, (byte) 0));
        registry.register(new ElementType("GET_MAP_TILENUM", 13, (byte) 0));
        registry.register(new ElementType("reqTileNum", 14, (byte) 4, new Attribute[] {
            new Attribute("rX", 2),
            new Attribute("rY", 2),
            new Attribute("rZoom", 2),}));
        // Unlike GET_MAP_LATLON, GET_MAP_REPLY and GET_MAP_TILENUM, this GET_ entry is registered
        // with an attribute array, nine entries long.
        registry.register(new ElementType("GET_ROUTE_LAT_LON", 15, (byte) 0, new Attribute[] {
            new Attribute("transportMode", 2),
            new Attribute("routeAction", 2),
            new Attribute("routeDirection", 1),
            new Attribute("routeActionId", 2),
            new Attribute("routeBusinessID", 1),
            new Attribute("routeIsUserLocation", 1),
            new Attribute("adverttype", 1),
            new Attribute("classification", 1),
            new Attribute("languageLang", 1),}));
        // routePoints (42) has no attributes. routePoint (43) and routeBounds (45) define their
        // coordinates under prefixed names such as routePointLat rather than reusing lat and lon.
        registry.register(new ElementType("routePoints", 42, (byte) 0));
        registry.register(new ElementType("routePoint", 43, (byte) 4, new Attribute[] {
            new Attribute("routePointLat", 1),
            new Attribute("routePointLon", 1)}));
        registry.register(new ElementType("routeBounds", 45, (byte) 4, new Attribute[] {
            new Attribute("routeBoundsLatStart", 1),
            new Attribute("routeBoundsLatEnd", 1),
            new Attribute("routeBoundsLonStart", 1),
            new Attribute("routeBoundsLonEnd", 1)}));

        // Carries cenLat and cenLon with code 1 like searchResponse and metaData, but no corZoom;
        // its only code-2 attribute is routeZoomLevel.
        registry.register(new ElementType("GET_ROUTE_REPLY", 16, (byte) 0, new Attribute[] {
            new Attribute("rdistUnit", 1),
            new Attribute("rdist", 1),
            new Attribute("rtime", 1),
            new Attribute("routeZoomLevel", 2),
            new Attribute("cenLat", 1),
            new Attribute("cenLon", 1),}));
        // ris takes id 46 while ri, registered right after it, takes 17, so neighbouring entries
        // need not have neighbouring ids.
        registry.register(new ElementType("ris", 46, (byte) 0));
        registry.register(new ElementType("ri", 17, (byte) 4, new Attribute[] {
            new Attribute("riId", 2),
            new Attribute("riLen", 1),
            new Attribute("riTime", 1),
            new Attribute("riTxt", 1),
            new Attribute("riLat", 1),
            new Attribute("riLon", 1),
            new Attribute("riFlag", 2),}));
        registry.register(new ElementType("lp", 18, (byte) 4, new Attribute[] {
            new Attribute("lpY", 1),
            new Attribute("lpX", 1),
            new Attribute("lpZ", 2),}));
        registry.register(new ElementType("DO_SEARCH_DETAIL", 19, (byte) 0));
        registry.register(new ElementType("SEARCH_DETAIL_DATA", 20, (byte) 4, new Attribute[] {
            new Attribute("detailQuery", 1),
            new Attribute("detailLanguage", 1),
            new Attribute("detailScreenWidth", 2),
            new Attribute("detailScrollbarWidth", 2),}));
        // telData through mobileData (ids 21 to 25) each hold a single code-1 attribute and share
        // byte argument 4.
        registry.register(new ElementType("telData", 21, (byte) 4, new Attribute[]{
            new Attribute("telNumber", 1)}));
        registry.register(new ElementType("emailData", 22, (byte) 4, new Attribute[]{
            new Attribute("emailAddress", 1)}));
        registry.register(new ElementType("webpageData", 23, (byte) 4, new Attribute[]{
            new Attribute("webpageAddress", 1)}));
        registry.register(new ElementType("faxData", 24, (byte) 4, new Attribute[]{
            new Attribute("faxNumber", 1)}));
        registry.register(new ElementType("mobileData", 25, (byte) 4, new Attribute[]{
            new Attribute("mobileNumber", 1)}));
        // languageLang has code 1 here, as it does under GET_ROUTE_LAT_LON and versionRequest.
        registry.register(new ElementType("DO_LANGUAGE_SYNC", 26, (byte) 0, new Attribute[]{
            new Attribute("languageVersion", 1),
            new Attribute("languageLang", 1),
            new Attribute("countryCode", 1),
            new Attribute("keywordSuggestionUpdate", 3),
            new Attribute("locationSuggestionUpdate", 3),}));
        // languageSyncReply is registered with id 28 before languageResponse with 27; the order of
        // these calls does not follow the ids.
        registry.register(new ElementType("languageSyncReply", 28, (byte) 0));
        registry.register(new ElementType("languageResponse", 27, (byte) 0));
        registry.register(new ElementType("languageData", 29, (byte) 4, new Attribute[]{
            new Attribute("languageKey", 1),
            new Attribute("languageValue", 1)}));
        // DO_SEARCH_ROUTE and DO_SEARCH_BY_GEO declare the same two attributes with the same
        // codes. Their names and ids, 30 and 32, are all that set the two definitions apart.
        registry.register(new ElementType("DO_SEARCH_ROUTE", 30, (byte) 0, new Attribute[]{
            new Attribute("routeFreeText", 1),
            new Attribute("countryCode", 1),}));
        registry.register(new ElementType("DO_SEARCH_ADDRESS_BY_LONLAT", 31, (byte) 0, new Attribute[]{
            new Attribute("addressLon", 1),
            new Attribute("addressLat", 1),}));
        registry.register(new ElementType("DO_SEARCH_BY_GEO", 32, (byte) 0, new Attribute[]{
            new Attribute("routeFreeText", 1),
            new Attribute("countryCode", 1),}));
        // DO_REGISTRATION and DO_REGISTRATION_RESPONSE use byte argument 4, unlike the other DO_
        // entries, which all use 0.
        registry.register(new ElementType("DO_REGISTRATION", 33, (byte) 4, new Attribute[]{
            new Attribute("phonePlatForm", 1),
            new Attribute("phoneWidth", 2),
            new Attribute("phoneHeight", 2),
            new Attribute("phoneVersion", 1),}));
        registry.register(new ElementType("DO_REGISTRATION_RESPONSE", 34, (byte) 4, new Attribute[]{
            new Attribute("responseStatus", 2),
            new Attribute("registrationId", 1),}));
        registry.register(new ElementType("GET_SUGGESTIONS_REPLY", 36, (byte) 0, new Attribute[]{
            new Attribute("suggestionList", 1),
            new Attribute("suggestionUpdate", 3),}));
        // The only entry registered with byte argument 1.
        registry.register(new ElementType("suggestion", 37, (byte) 1));
        registry.register(new ElementType("LOG_DATA", 38, (byte) 0, new Attribute[]{
            new Attribute("logAppVer", 1),
            new Attribute("logAppId", 1),
            new Attribute("logOpCo", 1),
            new Attribute("appType", 1),
            new Attribute("logLocationLatitude", 1),
            new Attribute("logLocationLongitude", 1),
            new Attribute("logLang", 1),}));
        registry.register(new ElementType("LOG_ACTION_DATA", 39, (byte) 0, new Attribute[]{
            new Attribute("logActionId", 2),
            new Attribute("logActionContext", 1),
            new Attribute("logActionDate", 3),}));
        registry.register(new ElementType("LOG_ACTION_PARAMS", 40, (byte) 4, new Attribute[]{
            new Attribute("paramsValue", 1),}));

        registry.register(new ElementType("DO_SYNC", 47, (byte) 0));
        // The array holds one attribute; the trailing comma and line break before the closing
        // brace add nothing.
        registry.register(new ElementType("DO_SYNC_REPLY", 48, (byte) 0, new Attribute[]{
            new Attribute("responseStatus", 2),
        }));
        registry.register(new ElementType("mobileWebAddressData", 49, (byte) 4, new Attribute[]{
            new Attribute("mobileWebAddr", 1),}));
        registry.register(new ElementType("categoryData", 50, (byte) 4, new Attribute[]{
            new Attribute("categoryText", 1),
            new Attribute("categoryKey", 1),}));
        registry.register(new ElementType("categoryBannerData", 51, (byte) 4, new Attribute[]{
            new Attribute("categoryBannerImageUrl", 1),
            new Attribute("categoryBannerLinkUrl", 1),}));
        // opCoConfigData and opCoConfigReply both declare defaultLatitude and defaultLongitude
        // with code 1. Only the reply adds the three code-2 config attributes.
        registry.register(new ElementType("opCoConfigData", 52, (byte) 4, new Attribute[]{
            new Attribute("countryCode", 1),
            new Attribute("defaultLatitude", 1),
            new Attribute("defaultLongitude", 1),}));
        registry.register(new ElementType("businessLogo", 53, (byte) 5));
        registry.register(new ElementType("opCoConfigReply", 54, (byte) 4, new Attribute[]{
            new Attribute("defaultLatitude", 1),
            new Attribute("defaultLongitude", 1),
            new Attribute("configWhitePage", 2),
            new Attribute("configPageChoice", 2),
            new Attribute("configCall", 2),}));

        // The ids from 128 to 132 start well above the highest earlier id, 55. Passing them as int
        // literals needs no cast; only the third argument is cast to byte.
        registry.register(new ElementType("versionRequest", 128, (byte) 4, new Attribute[]{
            new Attribute("languageLang", 1),
            new Attribute("versionCurrent", 1),
            new Attribute("countryCode", 1),}));
        registry.register(new ElementType("versionResponce", 129, (byte) 4, new Attribute[]{
            new Attribute("versionMessage", 1),
            new Attribute("versionUrl", 1),
            new Attribute("versionForce", 2),}));

        registry.register(new ElementType("categoryBanner", 130, (byte) 0));
        registry.register(new ElementType("requestImageType", 131, (byte) 4, new Attribute[] {
            new Attribute("requestGIF", 2),
            }));

        // SESSION is the last registration and carries one code-1 attribute, sessionId.
        registry.register(new ElementType("SESSION", 132, (byte) 4, new Attribute[] {
            new Attribute("sessionId", 1),}));
    }

}
