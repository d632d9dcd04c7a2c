/*
 * Saves and restores a paged map listing view so it can be reopened later. save writes the handler
 * key, the search fields, the map position and totals, the page's venues and an optional selected
 * venue. load reads these back in the same order into a new PagedListings, and open then shows the
 * view named by the handler key with that listing. Any change to the field order must be made in
 * both methods together.
 */
package data;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import helper.RecordCodec;
import helper.Strings;
import midlet.MIDlet;
import network.PagedListings;

public final class MapListingViewHandler implements ViewHandler {
    private PagedListings listing;
    private String handlerKey;

    /**
     * No-argument form, left empty for load to fill in.
     */
    public MapListingViewHandler(){}
    
    public MapListingViewHandler(String name, PagedListings listing){
        this.handlerKey = name;
        this.listing = listing;
    }
    
    /**
     * Shows the view with the two-argument form of show, unlike MapViewHandler, which passes true
     * as a third argument.
     */
    public void open(MIDlet midlet, int width, int height) {
        ((GekkoMIDlet)midlet).getGameEngine().show(handlerKey, listing);
    }

    public void load(DataInputStream toInput) throws IOException {
        this.handlerKey = toInput.readUTF();
        
        String keyword = toInput.readUTF();
        String locationName = toInput.readUTF();

        String searchLatitude = toInput.readUTF();
        String searchLongitude = toInput.readUTF();
        String categoryKey = toInput.readUTF();
        String locationKey = toInput.readUTF();
        int searchType = toInput.readInt();
        int pageNum = toInput.readInt();
        int mode = toInput.readInt();

        // The mode written by save comes from a static on PagedListings and is handed back here
        // through the constructor.
        this.listing = new PagedListings(keyword, locationName, searchLatitude, searchLongitude, categoryKey, locationKey, searchType, pageNum, mode);
        this.listing.setResponseType(toInput.readInt());
        this.listing.setLatitude(toInput.readDouble());
        this.listing.setLongitude(toInput.readDouble());
        this.listing.setZoom(toInput.readInt());
        this.listing.setTotalYellowItems(toInput.readInt());
        this.listing.setTotalWhiteItems(toInput.readInt());

        int count = toInput.readInt();
        // Reads count - 1 venues to match the extra one that save adds to the count.
        for (int i = 0; i < count - 1; ++i) {
        	this.listing.addItem(RecordCodec.readRecord(toInput));
        }
        // A boolean flag comes before the optional selected venue.
        boolean hasSelected = toInput.readBoolean();
        
        if (hasSelected) {
        	this.listing.setSelectedListing(RecordCodec.readRecord(toInput));
        }
    }

    public void save(DataOutputStream toOutput) throws IOException {
        toOutput.writeUTF(handlerKey);
        // Null strings are written as empty because writeUTF cannot take null, so load returns
        // empty strings where nulls were saved.
        toOutput.writeUTF(Strings.nullToEmpty(listing.getKeyword()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getLocationName()));

        toOutput.writeUTF(Strings.nullToEmpty(listing.getSearchLatitude()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getSearchLongitude()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getCategoryKey()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getLocationKey()));
        toOutput.writeInt(listing.getSearchType());
        toOutput.writeInt(listing.getPageNum());
        // The mode comes from PagedListings itself, not from this listing.
        toOutput.writeInt(PagedListings.getMode());
        toOutput.writeInt(listing.getResponseType());
        toOutput.writeDouble(listing.getLatitude());
        toOutput.writeDouble(listing.getLongitude());
        toOutput.writeInt(listing.getZoom());
        toOutput.writeInt(listing.getTotalYellowItems());
        toOutput.writeInt(listing.getTotalWhiteItems());
        // The stored count is one more than the number of venues, e.g. 3 venues store 4. Both
        // loops run count - 1 times, so an empty page stores 1 and load reads no venues.
        int count = listing.getItems().size() + 1;
        toOutput.writeInt(count);
        for (int i = 0; i < count - 1; ++i) {
            RecordCodec.writeRecord(toOutput, (Venue)listing.getItems().elementAt(i));
        }
        
		if (listing.getSelectedListing() != null) {
			toOutput.writeBoolean(true);
			RecordCodec.writeRecord(toOutput, listing.getSelectedListing());
		} else {
			toOutput.writeBoolean(false);
		}
    }

    /**
     * A fixed key, distinct from the keys the other handlers return.
     */
    public String getKey() {
        return "lastMapListingViewHandler";
    }

	public void setHandlerKey(String handlerKey) {
		this.handlerKey = handlerKey;
	}
}
