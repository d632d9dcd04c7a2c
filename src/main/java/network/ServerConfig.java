package network;

import midlet.MIDlet;

public final class ServerConfig {

    private MIDlet midlet;
    private String label;

    private int retries;

    public ServerConfig(MIDlet midlet) {
        this.midlet = midlet;
        this.retries = 1;
    }

    public MIDlet getMidlet() {
        return midlet;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

}
