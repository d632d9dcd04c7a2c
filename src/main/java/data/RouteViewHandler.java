/*
 * Saves and restores a route view as its handler key, its start and end venues and a reversed
 * flag. It reopens the view by building a two-stop RouteList named with the handler key and
 * requesting that route over the network. load reads the fields in the order save writes them.
 */
package data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import helper.RecordCodec;
import helper.Strings;
import midlet.MIDlet;

public final class RouteViewHandler implements ViewHandler {
    private Venue start;
    private Venue end;
    private String handlerKey;
    private boolean reversed = false;
    
    public RouteViewHandler(){ }
    
    public RouteViewHandler(String name, Venue start, Venue end, boolean reversed){
        this.handlerKey = name;
        this.start = start;
        this.end = end;
        this.reversed = reversed;
    }
    
    public void open(MIDlet midlet, int width, int height) {
        // The route is requested from start to end, with the saved handler key as the list's name.
        RouteList routeList = new RouteList(start, end);
        routeList.setName(handlerKey);
        midlet.getNetworkRequests().requestRoute(routeList);
    }

    public void load(DataInputStream toInput) throws IOException {
        this.handlerKey = toInput.readUTF();
        this.start = RecordCodec.readRecord(toInput);
        this.end = RecordCodec.readRecord(toInput);
        this.reversed = toInput.readBoolean();
    }

    public void save(DataOutputStream toOutput) throws IOException {
        // A null key is saved as an empty string, so load then gives an empty key rather than
        // null.
        toOutput.writeUTF(Strings.nullToEmpty(handlerKey));
        RecordCodec.writeRecord(toOutput, start);
        RecordCodec.writeRecord(toOutput, end);
        toOutput.writeBoolean(reversed);
    }

    public String getKey() {
        return "lastRouteViewHandler";
    }
}
