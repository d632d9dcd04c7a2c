/*
 * Sends a search request and turns the server's reply into PagedListings, localized strings,
 * cached suggestions, map settings and an update offer. The constructor makes the object its own
 * listener and writes the request through MessageTypes.registry; onResponse handles a reply and
 * onFailure a failed exchange. onResponse checks responseStatus, sends each child of the reply by
 * name to parseSearch, applyLanguages or inline handling, may swap the searchState field with its
 * parent, and finally passes the resulting state to the owner. parseSearch copies the current
 * PagedListings and fills the copy with Venue objects whose detail arrays come from the add
 * helpers and parseListing.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.midlet.GameView;
import com.veltenia.net.Communication;
import com.veltenia.net.ProtocolReader;
import com.veltenia.net.ResponseListener;
import com.veltenia.panels.Panel;

import data.MapSettings;
import data.NamePair;
import data.Point;
import data.SearchHistory;
import data.Venue;

import helper.SourceTypes;

import java.util.Date;
import java.util.Hashtable;

import midlet.LocalizedStrings;
import midlet.MIDlet;

import panels.MapPanel;

/**
 * Processes the response of the server and instigates parsing of the data and object mappings.
 */
public final class SearchResponseHandler extends Communication implements ResponseListener {
    /**
     * The current search state.
     */
    private PagedListings searchState;

    public SearchResponseHandler(Element request, PagedListings searchInfo) {
        // searchState is stored and the listener set before the request is written, since both
        // reply handlers depend on them.
        searchState = searchInfo;
        setListener(this);
        System.out.println(request.toString());
        MessageTypes.registry.write(request, openOutput());
    }

    public final void onFailure(Throwable ex) {
        // Every failure marks the current search state with status 2 before a message is chosen;
        // the owner is not notified on this path.
        searchState.setStatus(2);
        // On an OutOfMemoryError the panel found under the name mapResult is repainted before the
        // error message is shown.
        if (ex instanceof OutOfMemoryError) {
            ((MapPanel) ((MIDlet) Panel.midlet).getGameEngine().findPanel("mapResult")).getView().repaint();
        }
        // Throwable.toString includes the class name, so a SecurityException matches this
        // case-insensitive search as well as any message containing "security".
        if (ex.toString().toLowerCase().indexOf("security") > -1) {
            GameView.currentPanel.showMessage(LocalizedStrings.serverSecurityError, LocalizedStrings.ok, "");
        } else {
            GameView.currentPanel.showMessage(LocalizedStrings.serverError, LocalizedStrings.ok, "");
        }
    }

    public final void onResponse(String userdata, ProtocolReader in) throws Exception {
        // info stays null unless a versionResponce child is parsed, and it is acted on only after
        // the owner has been notified.
        VersionInfo info = null;         //check if have any update
        // The search type is captured before parsing because searchState may be replaced below;
        // cur is later compared with 2 to decide whether to fall back to the parent.
        int cur = searchState.getSearchType();
        //read server response
        Element message = MessageTypes.registry.read(in);
        // Status 3 is set before parsing, so a null message or a non-zero responseStatus reaches
        // the owner with status 3.
        searchState.setStatus(3);
        if (message != null) {

            // responseStatus must be an Integer attribute; only 0 leads to parsing, and any other
            // value skips straight to notifying the owner.
            Integer iRespStatus = (Integer) message.getAttribute("responseStatus");
            System.out.println("Response Status : " + iRespStatus.intValue());
            if (iRespStatus.intValue() == 0) {
                //parse the response
                int searchType = SourceTypes.typeCode((String) message.getAttribute("searchType"));
                Element[] res;
                if ((res = message.getChildren()) != null) {
                    for (int a = 0; a < res.length; a++) {
                        if (res[a].getName().equals("searchResponse")) {
                            //do returned search match with current search type
                            PagedListings parsed = parseSearch(res[a], searchState);
                            // When the parsed type equals the root's, the copy becomes the new
                            // searchState and inherits the old parent; otherwise the copy is kept
                            // as the parent of the unchanged state. E.g. root type 1 with parsed
                            // type 1 replaces the state, while parsed type 2 is stored as its
                            // parent.
                            if (parsed.getSearchType() == searchType) {

                                parsed.setParent(searchState.getParent());
                                searchState = parsed;
                            } else {
                                searchState.setParent(parsed);
                            }
                        } else if (res[a].getName().equals("languageSyncReply")) {
                            System.out.println("get new language");
                            applyLanguages(res[a]);
                        } else if (res[a].getName().equals("opCoConfigReply")) {
                            // The coordinates arrive as strings; a missing or malformed value
                            // throws here and ends onResponse before the owner is notified.
                            double defaultLatitude = Double.parseDouble((String) res[a].getAttribute("defaultLatitude"));
                            double defaultLongitude = Double.parseDouble((String) res[a].getAttribute("defaultLongitude"));
                            // Each flag is an Integer attribute where only 1 gives true; any other
                            // value, such as 0 or 2, gives false.
                            boolean configWhitePage = ((Integer) res[a].getAttribute("configWhitePage")).intValue() == 1 ? true : false;
                            boolean configCall = ((Integer) res[a].getAttribute("configCall")).intValue() == 1 ? true : false;
                            boolean configPageChoice = ((Integer) res[a].getAttribute("configPageChoice")).intValue() == 1 ? true : false;

                            // Replaces the shared MIDlet.profile; the constructor takes
                            // configPageChoice before configCall, which is not the order they are
                            // read above.
                            MIDlet.profile = new MapSettings(defaultLatitude, defaultLongitude, configWhitePage, configPageChoice, configCall);

                            System.out.println("Default Latitude" + MIDlet.profile.getLatitude());
                            System.out.println("Default Longitude" + MIDlet.profile.getLongitude());
                        } else if (res[a].getName().equals("versionResponce")) {
                            //application update reply, get latest version info
                            info = VersionInfo.parse(res[a]);
                        }
                    }
                }
                // After parsing, a non-empty item list marks status 0. Otherwise, only when the
                // type captured before parsing was 2, a parent with items is swapped in and the
                // empty state becomes its parent; e.g. a state with 0 items and a parent with 5
                // becomes the 5-item state whose parent is the empty one.
                if (searchState.getItems() != null && searchState.getItems().size() > 0) {
                    searchState.setStatus(0);
                } else if (searchState.getParent() != null
                        && searchState.getParent().getItems() != null &&
                        searchState.getParent().getItems().size() > 0
                        && cur == 2) {
                    //No results here but the parent has some: swap back to the parent
                    PagedListings old = searchState;
                    searchState = old.getParent();
                    // Swapping links the two states both ways, so the empty state stays reachable
                    // from the one the owner receives.
                    searchState.setParent(old);
                    searchState.setStatus(0);
                }
            }
        }
        // The owner is notified whatever the outcome, with the searchState that may have been
        // replaced above.
        searchState.getOwner().onResponse(searchState);
        // The upgrade prompt is shown only after the owner has handled the results.
        if (info != null) {
            ((MIDlet) Panel.midlet).showUpgrade(info);
        }
    }

    /**
     * Adds a NamePair (category) to a NamePair array.
     */
    private static NamePair[] addCategory(NamePair[] cats, NamePair newCat) {

        // Each call copies into an array one longer, with the new pair last; a null array starts a
        // one-element array. E.g. 2 existing pairs plus one give a 3-element array.
        NamePair[] result;
        if (cats == null) {

            result = new NamePair[1];
            result[0] = newCat;
        } else {

            NamePair[] old = cats;
            result = new NamePair[cats.length + 1];
            System.arraycopy(old, 0, result, 0, old.length);
            result[result.length - 1] = newCat;
        }
        return result;
    }

    /**
     * Adds a non-empty email, webpage, fax or mobile web address to an array.
     */
    private static String[] addAddresses(Element[] elements, String[] values, int index,
                                         String key) {

        // The attribute is cast to String; an empty value leaves the array unchanged, so it stays
        // null when no non-empty entry has been seen.
        String value = (String) elements[index].getAttribute(key);
        if (!value.equals("")) {

            if (values == null) {

                values = new String[1];
                values[0] = value;
            } else {

                String[] old = values;
                values = new String[values.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
                values[values.length - 1] = value;
            }
        }
        return values;
    }

    /**
     * Adds a telephone or mobile number.
     */
    private static String[] addNumbers(Element[] elements, String[] values, int index,
                                       String key) {

        // Same growth rule as addAddresses: an empty value is skipped, null starts a one-element
        // array, and otherwise the array is copied into one that is one longer.
        String value = (String) elements[index].getAttribute(key);
        if (!value.equals("")) {

            if (values == null) {

                values = new String[1];
                values[0] = value;
            } else {

                String[] old = values;
                values = new String[values.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
                values[values.length - 1] = value;
            }
        }
        return values;
    }

    /**
     * Reads the returned suggestions and stores them in the suggestion cache.
     */
    private static void cacheSuggestions(Element arg) {
        System.out.println("Return Suggestion ");
        // The suggestionList attribute names the store entry, and suggestionUpdate must be a Long,
        // read by Date as milliseconds since the epoch.
        String key = (String) arg.getAttribute("suggestionList");
        SuggestionBuffer buffer = new SuggestionBuffer(key);
        Date updated = new Date(((Long) arg.getAttribute("suggestionUpdate")).longValue());
        Element[] suggestions;
        // Without children nothing is stored, so any existing cache entry under the key stays
        // unchanged.
        if ((suggestions = arg.getChildren()) != null && suggestions.length > 0) {

            String[] strings = new String[suggestions.length];
            for (int a = 0; a < strings.length; a++) {

                strings[a] = (String) suggestions[a].getValue();
            }
            // The suggestion strings are kept in child order, with the download time as the
            // entry's timestamp.
            buffer.setEntry(new SearchHistory(null, null, strings, updated));
            SearchHistory existing;
            // An existing entry in MIDlet.stores under the same key has the new one merged into it
            // with argument 2; otherwise the buffered entry is stored as is.
            if ((existing = (SearchHistory) MIDlet.stores.get(key)) != null) {

                existing.merge(buffer.getEntry(), 2);
            } else {

                MIDlet.stores.put(key, buffer.getEntry());
            }
        }
    }

    /**
     * Applies the returned language keys and their values to the localized strings
     * and caches returned suggestions.
     *
     * @param arg The parsed reply from the server.
     */
    private void applyLanguages(Element arg) {

        Element[] replies = arg.getChildren();
        Hashtable languages = new Hashtable(); //key: language key; value: value for specified key for current language
        if (replies != null && replies.length > 0) {

            for (int a = 0; a < replies.length; a++) {

                // Only children named languageResponse or GET_SUGGESTIONS_REPLY are handled; any
                // other name is ignored.
                if (replies[a].getName().equals("languageResponse")) {

                    Element[] entries = replies[a].getChildren();
                    for (int b = 0; b < entries.length; b++) {

                        // The same Hashtable accumulates across every languageResponse child, so a
                        // later key overwrites an earlier one and each load passes all keys seen
                        // so far; a missing key or value makes Hashtable.put throw
                        // NullPointerException.
                        languages.put(entries[b].getAttribute("languageKey"),
                                entries[b].getAttribute("languageValue"));
                    }
                    // Strings are loaded only when at least one pair has been collected.
                    if (languages.size() > 0) {
                        LocalizedStrings.loadStrings(languages);
                    }
                } else if (replies[a].getName().equals("GET_SUGGESTIONS_REPLY")) {
                    System.out.println("get new suggestion");
                    cacheSuggestions(replies[a]);
                }
            }
        }
    }

    /**
     * Builds a copy of the search information filled with the contents of a search response.
     *
     * @param response The response from the server.
     * @param info     Information on the search.
     * @return Search information with responses added.
     */
    private PagedListings parseSearch(Element response, PagedListings info) {

        // Working on a copy lets onResponse decide afterward whether it replaces the current state
        // or becomes its parent.
        PagedListings result = info.copy();

        int searchType = SourceTypes.typeCode((String) response.getAttribute("searchType"));
        result.setSearchType(searchType);
        // A NumberFormatException leaves the values copied from info; if cenLat parses but cenLon
        // does not, only the latitude is updated.
        try {
            result.setLatitude(Double.parseDouble((String) response.getAttribute("cenLat")));
            result.setLongitude(Double.parseDouble((String) response.getAttribute("cenLon")));
        } catch (NumberFormatException ex) {
        }
        // These Integer attributes are unboxed directly, so a missing one throws and aborts the
        // parse.
        result.setZoom(((Integer) response.getAttribute("corZoom")).intValue());
        result.setTotalYellowItems(((Integer) response.getAttribute("totalYellowItems")).intValue());
        result.setTotalWhiteItems(((Integer) response.getAttribute("totalWhiteItems")).intValue());

        System.out.println("Total Yellow Items : " + result.getTotalYellowItems());
        System.out.println("Total White Items : " + result.getTotalWhiteItems());

        // responseType 0 selects full listings with contact details; any other value selects the
        // short three-field listings in the second branch.
        int responseType = (Integer) response.getAttribute("responseType");
        result.setResponseType(responseType);
        Element[] data = response.getChildren();
        // Without children the copy is returned with only its header values set.
        if (responseType == 0 && data != null) {
            Element[] items;
            for (int a = 0; a < data.length; a++) {
                if (data[a].getName().equals("listing")) {
                    // Full listings use the twelve-argument Venue constructor with the response's
                    // searchType, not the one copied from info.
                    Venue venue = new Venue((String) data[a].getAttribute("title"),
                            (String) data[a].getAttribute("lastName"),
                            (String) data[a].getAttribute("firstName"),
                            (String) data[a].getAttribute("street"),
                            (String) data[a].getAttribute("city"),
                            (String) data[a].getAttribute("postcode"),
                            (String) data[a].getAttribute("lat"),
                            (String) data[a].getAttribute("lon"),
                            (String) data[a].getAttribute(""),
                            (String) data[a].getAttribute("mainNumber"),
                            searchType,
                            (String) data[a].getAttribute("query"));

                    venue.setExtra((String) data[a].getAttribute("extraText"));
                    venue.setFormatText((String) data[a].getAttribute("formatText"));

                    // Each Point holds the selected color in X and the unselected color in Y; the
                    // same pattern follows for foreground and border.
                    Point background = new Point();
                    background.setX(((Integer) data[a].getAttribute("selectedBackground")).intValue());
                    background.setY(((Integer) data[a].getAttribute("unselectedBackground")).intValue());
                    venue.setBackgroundColors(background);

                    Point foreground = new Point();
                    foreground.setX(((Integer) data[a].getAttribute("selectedForeground")).intValue());
                    foreground.setY(((Integer) data[a].getAttribute("unselectedForeground")).intValue());
                    venue.setForegroundColors(foreground);

                    Point border = new Point();
                    border.setX(((Integer) data[a].getAttribute("selectedBorder")).intValue());
                    border.setY(((Integer) data[a].getAttribute("unselectedBorder")).intValue());
                    venue.setBorderColors(border);

                    Element logoData;
                    // Here the businessLogo bytes are set as the thumbnail, whereas parseListing
                    // passes them to setImageData.
                    if ((logoData = data[a].getChild("businessLogo")) != null) {
                        venue.setThumbnail((byte[]) logoData.getValue());
                        System.out.println("Byte : " + venue.getThumbnail());
                    }
                    Element[] inners = data[a].getChildren();
                    String[] nbrs = null;
                    String[] emails = null;
                    String[] webs = null;
                    String[] faxes = null;
                    String[] mobiles = null;
                    String[] mobiWebs = null;
                    NamePair[] cats = null;
                    // The detail setters and logContent are applied only when the listing has
                    // children; a childless listing gets none of these calls.
                    if (inners != null && inners.length > 0) {
                        // Repeated child elements of the same kind append to one array, so two
                        // telData children give a two-element phone array.
                        for (int b = 0; b < inners.length; b++) {
                            if (inners[b].getName().equals("telData")) {
                                nbrs = addNumbers(inners, nbrs, b, "telNumber");
                            } else if (inners[b].getName().equals("emailData")) {
                                emails = addAddresses(inners, emails, b, "emailAddress");
                            } else if (inners[b].getName().equals("webpageData")) {
                                webs = addAddresses(inners, webs, b, "webpageAddress");
                            } else if (inners[b].getName().equals("faxData")) {
                                faxes = addAddresses(inners, faxes, b, "faxNumber");
                            } else if (inners[b].getName().equals("mobileData")) {
                                mobiles = addNumbers(inners, mobiles, b, "mobileNumber");
                            } else if (inners[b].getName().equals("mobileWebAddressData")) {
                                mobiWebs = addAddresses(inners, mobiWebs, b, "mobileWebAddr");
                            } else if (inners[b].getName().equals("categoryData")) {

                                String key = (String) inners[b].getAttribute("categoryKey");
                                String value = (String) inners[b].getAttribute("categoryText");
                                cats = addCategory(cats, new NamePair(key, value));
                            }
                        }
                        venue.setPhones(nbrs);
                        venue.setEmails(emails);
                        venue.setWebsites(webs);
                        venue.setFaxes(faxes);
                        venue.setMobiles(mobiles);
                        venue.setUrls(mobiWebs);
                        venue.setCategories(cats);
                        venue.setLogContent((String) data[a].getAttribute("logContent"));
                    }

                    // 0 means not a redirect and any other value means a redirect.
                    venue.setRedirect(((Integer) data[a].getAttribute("listingIsRedirect")).intValue() == 0
                            ? false : true);
                    result.addItem(venue);
                } else if (data[a].getName().equals("categoryBannerData")) {
                    System.out.println("Category");
                    System.out.println("Image URL : " + data[a].getAttribute("categoryBannerImageUrl"));
                    System.out.println("Link URL : " + data[a].getAttribute("categoryBannerLinkUrl"));
                } else if (data[a].getName().equals("categoryBanner")) {

                    // Each child of a categoryBanner becomes a sub-listing, not an item, so it
                    // does not count toward the non-empty item check in onResponse.
                    items = data[a].getChildren();
                    for (int b = 0; b < items.length; b++) {
                        Venue venue = parseListing(items[b], searchType);
                        result.addSubListing(venue);
                    }
                    System.out.println("*********************** Category Banner : " + result.getSubListings().length);
                }
            }

        } else if (data != null) {
            for (int a = 0; a < data.length; a++) {
                if (data[a].getName().equals("listing")) {
                    // Short listings carry only title, catkey and lockey and no contact details.
                    Venue venue = new Venue((String) data[a].getAttribute("title"),
                            (String) data[a].getAttribute("catkey"),
                            (String) data[a].getAttribute("lockey"));
                    result.addItem(venue);
                } else if (data[a].getName().equals("categoryBannerData")) {
                    System.out.println("Category");
                    System.out.println("Image URL : " + data[a].getAttribute("categoryBannerImageUrl"));
                    System.out.println("Link URL : " + data[a].getAttribute("categoryBannerLinkUrl"));
                } else if (data[a].getName().equals("categoryBanner")) {

                    // Banner children are handled the same way in both branches, through
                    // parseListing with the response's searchType.
                    Element[] subs = data[a].getChildren();
                    for (int b = 0; b < subs.length; b++) {

                        result.addSubListing(parseListing(subs[b], searchType));
                    }
                    System.out.println("*********************** Category Banner : " + result.getSubListings().length);
                }
            }
        }
        return result;
    }

    /**
     * Parses a listing entry to a venue object.
     */
    private Venue parseListing(Element entity, int searchType) {

        // Builds a full Venue the same way as the listing branch of parseSearch, except that the
        // logo bytes go through setImageData.
        Venue result = new Venue((String) entity.getAttribute("title"),
                (String) entity.getAttribute("lastName"),
                (String) entity.getAttribute("firstName"),
                (String) entity.getAttribute("street"),
                (String) entity.getAttribute("city"),
                (String) entity.getAttribute("postcode"),
                (String) entity.getAttribute("lat"),
                (String) entity.getAttribute("lon"),
                (String) entity.getAttribute(""),
                (String) entity.getAttribute("mainNumber"),
                searchType,
                (String) entity.getAttribute("query"));

        result.setExtra((String) entity.getAttribute("extraText"));
        result.setFormatText((String) entity.getAttribute("formatText"));

        // As in parseSearch, X holds the selected color and Y the unselected one.
        Point background = new Point();
        background.setX(((Integer) entity.getAttribute("selectedBackground")).intValue());
        background.setY(((Integer) entity.getAttribute("unselectedBackground")).intValue());
        result.setBackgroundColors(background);

        Point foreground = new Point();
        foreground.setX(((Integer) entity.getAttribute("selectedForeground")).intValue());
        foreground.setY(((Integer) entity.getAttribute("unselectedForeground")).intValue());
        result.setForegroundColors(foreground);

        Point border = new Point();
        border.setX(((Integer) entity.getAttribute("selectedBorder")).intValue());
        border.setY(((Integer) entity.getAttribute("unselectedBorder")).intValue());
        result.setBorderColors(border);

        Element logoData;
        if ((logoData = entity.getChild("businessLogo")) != null) {
            result.setImageData((byte[]) logoData.getValue());
            System.out.println("Category Banner Logo Byte : " + result.getThumbnail());
        }
        Element[] inners = entity.getChildren();
        String[] nbrs = null;
        String[] emails = null;
        String[] webs = null;
        String[] faxes = null;
        String[] mobiles = null;
        String[] mobiWebs = null;
        NamePair[] cats = null;
        // Details and logContent are set only when the entry has children.
        if (inners != null && inners.length > 0) {
            for (int b = 0; b < inners.length; b++) {
                if (inners[b].getName().equals("telData")) {
                    nbrs = addNumbers(inners, nbrs, b, "telNumber");
                } else if (inners[b].getName().equals("emailData")) {
                    emails = addAddresses(inners, emails, b, "emailAddress");
                } else if (inners[b].getName().equals("webpageData")) {
                    webs = addAddresses(inners, webs, b, "webpageAddress");
                } else if (inners[b].getName().equals("faxData")) {
                    faxes = addAddresses(inners, faxes, b, "faxNumber");
                } else if (inners[b].getName().equals("mobileData")) {
                    mobiles = addNumbers(inners, mobiles, b, "mobileNumber");
                } else if (inners[b].getName().equals("mobileWebAddressData")) {
                    mobiWebs = addAddresses(inners, mobiWebs, b, "mobileWebAddr");
                } else if (inners[b].getName().equals("categoryData")) {

                    String key = (String) inners[b].getAttribute("categoryKey");
                    String value = (String) inners[b].getAttribute("categoryText");
                    cats = addCategory(cats, new NamePair(key, value));
                }
            }
            result.setPhones(nbrs);
            result.setEmails(emails);
            result.setWebsites(webs);
            result.setFaxes(faxes);
            result.setMobiles(mobiles);
            result.setUrls(mobiWebs);
            result.setCategories(cats);
            result.setLogContent((String) entity.getAttribute("logContent"));
        }

        // 0 means not a redirect and any other value means a redirect.
        result.setRedirect(((Integer) entity.getAttribute("listingIsRedirect")).intValue() == 0
                ? false : true);

        System.out.println("Category Banner isRedirect flag : " + result.isRedirect());

        return result;
    }
}
