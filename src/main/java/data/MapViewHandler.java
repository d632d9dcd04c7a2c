/*
 * Saves and restores a single-venue view as its handler key followed by the venue record. It
 * reopens the view by showing that key with the venue. load reads the fields in the order save
 * writes them, so the two must change together.
 */
package data;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import helper.RecordCodec;
import midlet.MIDlet;

public final class MapViewHandler implements ViewHandler {
    private Venue listing;
    private String handlerKey;

    public MapViewHandler(){}
    
    public MapViewHandler(String name, Venue listing){
        this.handlerKey = name;
        this.listing = listing;
    }
    
    /**
     * Passes true as the third argument to show, as ListingItem does when it first opens this
     * view.
     */
    public void open(MIDlet midlet, int width, int height) {
        ((GekkoMIDlet)midlet).getGameEngine().show(handlerKey, listing, true);
    }

    public void load(DataInputStream toInput) throws IOException {
        this.handlerKey = toInput.readUTF();
        // The venue record is read by the same RecordCodec format that save writes with
        // writeRecord.
        this.listing = RecordCodec.readRecord(toInput);
    }
    
    public void save(DataOutputStream toOutput) throws IOException {
        toOutput.writeUTF(handlerKey);
        RecordCodec.writeRecord(toOutput, listing);
    }

    public String getKey() {
        return "lastMapViewHandler";
    }

	public void setHandlerKey(String handlerKey) {
		this.handlerKey = handlerKey;
	}
}
