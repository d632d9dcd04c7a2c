/*
 * Sends a request element to the server and turns the reply's listing elements into Venue objects
 * on a shared PagedListings. The constructor makes the object its own response listener and then
 * writes the request through MessageTypes.registry. onResponse looks two levels below the reply
 * root for elements named listing, adds each as a Venue, and then hands the updated PagedListings
 * to its owner. onFailure shows a localized error chosen by the exception text.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.midlet.GameView;
import com.veltenia.net.Communication;
import com.veltenia.net.ProtocolReader;
import com.veltenia.net.ResponseListener;

import data.Venue;

import midlet.LocalizedStrings;

public final class ListingResponseHandler extends Communication implements ResponseListener {
    private PagedListings searchState;

    public ListingResponseHandler(Element req, PagedListings listing) {
        // The listener is set and the state stored before the request is written, because both
        // reply handlers read searchState.
        setListener(this);
        this.searchState = listing;
        MessageTypes.registry.write(req, openOutput());
    }

    public final void onFailure(Throwable ex) {
        ex.printStackTrace();
        // Throwable.toString includes the class name, so a SecurityException matches this
        // case-insensitive search as well as any message containing "security".
        if (ex.toString().toLowerCase().indexOf("security") > -1) {
            GameView.currentPanel.showMessage(LocalizedStrings.serverSecurityError, LocalizedStrings.ok, "");
        } else {
            GameView.currentPanel.showMessage(LocalizedStrings.serverError, LocalizedStrings.ok, "");
        }
    }

    public final void onResponse(String userdata, ProtocolReader in) throws Exception {
        Element message = MessageTypes.registry.read(in);
        // Status 3 is set before parsing; it becomes 0 only once at least one listing is added, so
        // a reply without listings reaches the owner with status 3.
        searchState.setStatus(3);
        Element[] res, items;
        if ((res = message.getChildren()) != null) {
            for (int a = 0; a < res.length; a++) {
                items = res[a].getChildren();
                for (int b = 0; b < items.length; b++) {
                    if ("listing".equals(items[b].getName())) {
                        System.out.println(items[b].getName());
                        Venue venue = new Venue((String) items[b].getAttribute("title"),
                                (String) items[b].getAttribute("lastName"),
                                (String) items[b].getAttribute("firstName"),
                                (String) items[b].getAttribute("street"),
                                (String) items[b].getAttribute("city"),
                                (String) items[b].getAttribute("postcode"),
                                (String) items[b].getAttribute("lat"),
                                (String) items[b].getAttribute("lon"),
                                (String) items[b].getAttribute(""),
                                (String) items[b].getAttribute("mainNumber"),
                                searchState.getSearchType(),
                                (String) items[b].getAttribute("query"));
                        searchState.addItem(venue);
                        searchState.setStatus(0);
                    }
                }
            }
        }
        // The owner is notified whether or not any listing was found.
        searchState.getOwner().onResponse(searchState);
    }
}
