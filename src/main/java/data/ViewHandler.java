/*
 * Contract for a restorable view: open shows it at a given size, save writes its state, and getKey
 * returns its identifying key.
 */
package data;

import java.io.DataOutputStream;
import java.io.IOException;

import midlet.MIDlet;

public abstract interface ViewHandler {
    public abstract void open(MIDlet midlet, int width, int height);
    
    public abstract void save(DataOutputStream dos)
            throws IOException;
    
    public abstract String getKey();
}
