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

    public MapListingViewHandler(){}
    
    public MapListingViewHandler(String name, PagedListings listing){
        this.handlerKey = name;
        this.listing = listing;
    }
    
    public void open(MIDlet fromMIDlet, int e, int key) {
        ((GekkoMIDlet)fromMIDlet).getGameEngine().show(handlerKey, listing);
    }

    public void load(DataInputStream toInput) throws IOException {
        this.handlerKey = toInput.readUTF();
        
        String headline = toInput.readUTF();
        String subtitle = toInput.readUTF();

        String line1 = toInput.readUTF();
        String line2 = toInput.readUTF();
        String line3 = toInput.readUTF();
        String line4 = toInput.readUTF();
        int count = toInput.readInt();
        int id = toInput.readInt();
        int drawLimit = toInput.readInt();

        this.listing = new PagedListings(headline, subtitle, line1, line2, line3, line4, count, id, drawLimit);
        this.listing.setSelected(toInput.readInt());
        this.listing.setLatitude(toInput.readDouble());
        this.listing.setLongitude(toInput.readDouble());
        this.listing.setRank(toInput.readInt());
        this.listing.setStartA(toInput.readInt());
        this.listing.setStartB(toInput.readInt());

        count = toInput.readInt();
        for (int i = 0; i < count - 1; ++i) {
        	this.listing.addItem(RecordCodec.readRecord(toInput));
        }
        boolean hasSelected = toInput.readBoolean();
        
        if (hasSelected) {
        	this.listing.setSelectedListing(RecordCodec.readRecord(toInput));
        }
    }

    public void save(DataOutputStream toOutput) throws IOException {
        toOutput.writeUTF(handlerKey);
        toOutput.writeUTF(Strings.nullToEmpty(listing.getHeadline()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getSubtitle()));

        toOutput.writeUTF(Strings.nullToEmpty(listing.getLine1()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getLine2()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getLine3()));
        toOutput.writeUTF(Strings.nullToEmpty(listing.getLine4()));
        toOutput.writeInt(listing.getTotal());
        toOutput.writeInt(listing.getCount());
        toOutput.writeInt(PagedListings.getMode());
        toOutput.writeInt(listing.getSelected());
        toOutput.writeDouble(listing.getLatitude());
        toOutput.writeDouble(listing.getLongitude());
        toOutput.writeInt(listing.getRank());
        toOutput.writeInt(listing.getStartA());
        toOutput.writeInt(listing.getStartB());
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

    public String getKey() {
        return "lastMapListingViewHandler";
    }

	public void setHandlerKey(String handlerKey) {
		this.handlerKey = handlerKey;
	}
}
