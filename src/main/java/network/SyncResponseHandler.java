/*
 * Sends one request and handles its reply. The constructor encodes a message onto the output
 * stream and registers itself as its own listener. onResponse decodes the reply and sorts its
 * child elements by name: language entries go to the callback, suggestion lists are added to an
 * array, and a version element is parsed. It then sets the callback status to 0, passes the
 * callback and suggestion array to the callback's panel, and shows an upgrade if version info
 * arrived. onFailure sets status 2, shows the preference panel and picks an error message.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.midlet.GameView;
import com.veltenia.net.Communication;
import com.veltenia.net.ProtocolReader;
import com.veltenia.net.ResponseListener;
import com.veltenia.panels.Panel;

import data.LanguageEntry;
import data.SearchHistory;

import java.util.Date;
import java.util.Vector;

import midlet.LocalizedStrings;
import midlet.MIDlet;

public final class SyncResponseHandler extends Communication implements ResponseListener {

    /**
     * Receives the language entries and status, and supplies the panel that is told when the reply
     * is done.
     */
    private ResultPage callback;

    /**
     * Stays null until a suggestion reply with at least one child arrives, so the panel may
     * receive null.
     */
    private SuggestionBuffer[] suggestionSets;

    public SyncResponseHandler(Element message, ResultPage callback) {
        this.callback = callback;
        // The message is written before the listener is attached; the listener only matters once a
        // reply is read.
        MessageTypes.registry.write(message, this.openOutput());
        this.setListener(this);
    }

    public void onResponse(String messageName, ProtocolReader in) throws Exception {
        Element message = MessageTypes.registry.read(in);

        VersionInfo versionInfo = null;

        Element[] messages;
        // A reply with no children skips the loop, but the status is still set and the panel is
        // still notified below.
        if ((messages = message.getChildren()) != null && messages.length > 0) {
            for (int i = 0; i < messages.length; i++) {

                System.out.println("                                                                         " + messages[i].getName());
                if (messages[i].getName().equals("languageResponse")) {
                    Vector items = new Vector();

                    Element[] itemElements = messages[i].getChildren();
                    for (int j = 0; j < itemElements.length; j++) {
                        String key;
                        String value;

                        key = (String) itemElements[j].getAttribute("languageKey");
                        value = (String) itemElements[j].getAttribute("languageValue");

                        items.addElement(new LanguageEntry(key, value));
                    }

                    // An empty languageResponse leaves the callback's existing items untouched.
                    if (items.size() > 0) {
                        LanguageEntry[] languages = new LanguageEntry[items.size()];
                        items.copyInto(languages);

                        callback.setItems(languages);
                    }
                } else if (messages[i].getName().equals("GET_SUGGESTIONS_REPLY")) {
                    storeSuggestions(messages[i]);
                } else if (messages[i].getName().equals("versionResponce")) {
                    versionInfo = VersionInfo.parse(messages[i]);
                }

            }
        }

        // This runs only after every child is handled, so the panel sees every suggestion set from
        // this reply.
        callback.setStatus(0);
        callback.getPanel().onLanguageResponse(callback, suggestionSets);


        // The upgrade prompt comes after the panel notification, so it appears on top of whatever
        // the panel showed.
        if (versionInfo != null) {
            MIDlet midlet = (MIDlet) Panel.midlet;
            midlet.showUpgrade(versionInfo);
        }
    }

    public void onFailure(Throwable error) {
        error.printStackTrace();

        callback.setStatus(2);
        Panel.midlet.getGameEngine().show("preferencePanel");

        // The match ignores case and searches the whole toString, so "java.lang.SecurityException:
        // denied" contains "security" and gets the security message.
        if (error.toString().toLowerCase().indexOf("security") > -1) {
            GameView.currentPanel.showMessage(LocalizedStrings.serverSecurityError, LocalizedStrings.ok, "");
        } else {
            GameView.currentPanel.showMessage(LocalizedStrings.serverError, LocalizedStrings.ok, "");
        }
    }

    private void storeSuggestions(Element message) {
        String setKey = (String) message.getAttribute("suggestionList");
        SuggestionBuffer set = new SuggestionBuffer(setKey);

        Date lastUpdate;

        // Requires the suggestionUpdate attribute to hold a Long of epoch milliseconds.
        lastUpdate = new Date(((Long) message.getAttribute("suggestionUpdate")).longValue());

        Element[] suggestions;
        // A reply with no keyword children is dropped, and no empty set is stored.
        if ((suggestions = message.getChildren()) != null && suggestions.length > 0) {
            String[] keywords = new String[suggestions.length];
            for (int i = 0; i < keywords.length; i++) {
                keywords[i] = (String) suggestions[i].getValue();
            }

            set.setEntry(new SearchHistory(null, null, keywords, lastUpdate));

            // Add
            if (suggestionSets == null) {
                suggestionSets = new SuggestionBuffer[1];
                suggestionSets[0] = set;
            } else {
                // The array grows by one through copying. For example, two stored sets are copied
                // into a new array of length 3, and the new set goes to index 2.
                SuggestionBuffer[] temp = suggestionSets;
                suggestionSets = new SuggestionBuffer[suggestionSets.length + 1];
                System.arraycopy(temp, 0, suggestionSets, 0, temp.length);
                suggestionSets[suggestionSets.length - 1] = set;
            }
        }
    }

}
