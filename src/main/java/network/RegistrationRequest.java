/*
 * Sends the registration and sync request and turns the server's reply into client state. The
 * constructor writes the element through the message registry and registers this object as its own
 * listener, so onResponse or onFailure runs later. On a status of 0, the reply's children are
 * dispatched by name. The registration id goes to the ServerConfig, and language and suggestion
 * data are collected in fields. Operator config replaces MIDlet.profile, and a version reply is
 * kept. The midlet is then notified through onSynchronized, followed by an upgrade prompt when
 * version data arrived.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.midlet.GameView;
import com.veltenia.net.Communication;
import com.veltenia.net.ProtocolReader;
import com.veltenia.net.ResponseListener;
import com.veltenia.panels.Panel;

import data.LanguageEntry;
import data.MapSettings;
import data.SearchHistory;

import java.util.Date;

import midlet.LocalizedStrings;
import midlet.MIDlet;

public final class RegistrationRequest extends Communication implements ResponseListener {

    /**
     * Holds the status and registration id outcomes and gives access to the midlet that is
     * notified at the end.
     */
    ServerConfig callback;
    /**
     * Set only when the reply contains a languageResponse element. Otherwise it stays null and is
     * passed to onSynchronized as null.
     */
    ResultPage languages;
    /**
     * Grows by one for each suggestion list that has items. It stays null when no such list
     * arrives.
     */
    SuggestionBuffer[] suggestionLists;

    public RegistrationRequest(Element request, ServerConfig callback) {
        this.callback = callback;
        // send request
        MessageTypes.registry.write(request, openOutput());
        // The request is already written to the output before the listener is attached. Replies
        // come back through this class's ResponseListener methods.
        setListener(this);
    }

    public final void onFailure(Throwable error) {
        // The status is set before the message, for either message branch.
        callback.setStatus(2);
        // The security message is chosen when the error's string form contains "security", for
        // example a security exception raised by the platform.
        if (error.toString().indexOf("security") > -1) {
            GameView.currentPanel.showMessage(LocalizedStrings.registrationSecurityError, LocalizedStrings.ok, "");
        } else {
            GameView.currentPanel.showMessage(LocalizedStrings.registrationError, LocalizedStrings.ok, "");
        }
    }

    public final void onResponse(String tag,
            ProtocolReader reader) throws Exception {
        Element response;
        VersionInfo versionInfo = null;

        // The responseStatus attribute must be an Integer, or the cast fails before any status is
        // set.
        final int responseStatus = ((Integer) (response = MessageTypes.registry.read(reader)).getAttribute("responseStatus")).intValue();
        // Any non-zero status sets status 2 and skips all parsing. onSynchronized is still called,
        // then with null languages and null suggestions.
        if (responseStatus == 0) {
            callback.setStatus(0);

            // if reply is ok, then parse data and store registration ID
            final Element[] sync =
                    response.getChildren();
            for (int i = 0; i < sync.length; i++) {
                final Element reply = sync[i];

                // Children are matched by exact name, and unrecognised names are ignored.
                if (reply.getName().equals("DO_REGISTRATION_RESPONSE")) {
                    callback.setRegistrationId((String) reply.getAttribute("registrationId"));
                } else if (reply.getName().equals("languageSyncReply")) {
                    // parse languages
                    parseSyncReply(reply);
                } else if (reply.getName().equals("opCoConfigReply")) {
                    // The default coordinates arrive as strings and are parsed to doubles. Each of
                    // the three flags is an Integer, where only 1 means true.
                    final double defaultLatitude =
                            Double.parseDouble((String) reply.getAttribute("defaultLatitude"));
                    final double defaultLongitude =
                            Double.parseDouble((String) reply.getAttribute("defaultLongitude"));
                    final boolean configWhitePage =
                            ((Integer) reply.getAttribute("configWhitePage")).intValue() == 1;
                    final boolean configCall =
                            ((Integer) reply.getAttribute("configCall")).intValue() == 1;
                    final boolean configPageChoice =
                            ((Integer) reply.getAttribute("configPageChoice")).intValue() == 1;

                    // This replaces the global profile whose coordinates later search requests
                    // send in their operator config.
                    MIDlet.profile =
                            new MapSettings(defaultLatitude, defaultLongitude, configWhitePage,
                            configPageChoice, configCall);
                } else if (reply.getName().equals("versionResponce")) {
                    // If several version replies arrive, the last one parsed is the one shown.
                    versionInfo = VersionInfo.parse(reply);
                }
            }
        } else {
            callback.setStatus(2);
        }

        // call observer when registration is completed
        callback.getMidlet().onSynchronized(callback, languages, suggestionLists);
        // The upgrade prompt appears only after the midlet has processed the sync results.
        if (versionInfo != null) {
            ((MIDlet) Panel.midlet).showUpgrade(versionInfo);
        }
    }

    private void parseSuggestions(Element reply) {
        SuggestionBuffer result;
        System.out.println("In Suggestion");
        String listName = (String) reply.getAttribute("suggestionList");
        System.out.println("List name : " + listName);
        result = new SuggestionBuffer(listName);
        // The update time arrives as a Long of epoch milliseconds.
        Date updateDate = new Date(((Long) reply.getAttribute("suggestionUpdate")).longValue());

        Element[] replies;
        // A list with no children is dropped entirely, so no empty SuggestionBuffer is ever
        // stored.
        if ((replies = reply.getChildren()) != null && replies.length > 0) {
            String[] items;
            items = new String[replies.length];
            for (int i = 0; i < items.length; i++) {
                Element e =
                        replies[i];
                // Each child's value is one suggestion, and the server's order is kept.
                items[i] = (String) e.getValue();
            }
            result.setEntry(new SearchHistory(null, null, items, updateDate));

            // The array grows by exactly one per stored list by copying, so lists keep their
            // arrival order.
            if (this.suggestionLists == null) {
                this.suggestionLists = new SuggestionBuffer[1];
                this.suggestionLists[0] = result;
            } else {
                SuggestionBuffer[] dest = this.suggestionLists;
                this.suggestionLists = new SuggestionBuffer[this.suggestionLists.length + 1];
                System.arraycopy(dest, 0, suggestionLists, 0, dest.length);
                suggestionLists[suggestionLists.length - 1] = result;
            }

        }

    }

    private void parseSyncReply(Element reply) {
        Element[] data;

        if ((data = reply.getChildren()) != null && data.length > 0) {
            // loop through all elements
            for (int j = 0; j < data.length; j++) {
                System.out.println("Registration Element : " + data[j].getName());
                // Each child of languageResponse supplies one key and value pair. If there are no
                // children, dest stays null and the ResultPage receives null items.
                if (data[j].getName().equals("languageResponse")) {
                    final Element[] lang = data[j].getChildren();
                    LanguageEntry[] dest = null;

                    for (int k = 0; k < lang.length; k++) {
                        final String key = (String) lang[k].getAttribute("languageKey");
                        final String value = (String) lang[k].getAttribute("languageValue");
                        final LanguageEntry e = new LanguageEntry(key, value);

                        if (dest == null) {
                            dest = new LanguageEntry[1];
                            dest[0] = e;
                        } else {
                            LanguageEntry[] t = dest;
                            dest = new LanguageEntry[dest.length + 1];
                            System.arraycopy(t, 0, dest, 0, t.length);
                            dest[dest.length - 1] = e;
                        }
                    }

                    // A later languageResponse replaces any ResultPage built from an earlier one.
                    languages = new ResultPage();
                    languages.setItems(dest);
                } else if (data[j].getName().equals("GET_SUGGESTIONS_REPLY")) {
                    parseSuggestions(data[j]);
                }
            }
        }
    }

}
