package data;

import java.io.DataOutputStream;
import java.io.IOException;

import midlet.MIDlet;

public abstract interface ViewHandler {
    public abstract void open(MIDlet midlet, int i, int i1);
    
    public abstract void save(DataOutputStream dataoutputstream)
            throws IOException;
    
    public abstract String getKey();
}
