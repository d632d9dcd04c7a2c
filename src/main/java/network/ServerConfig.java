/*
 * Holds a MIDlet reference, a registration id and an integer status. The status starts at 1, and
 * any caller can read or overwrite any of these fields except the MIDlet.
 */
package network;

import midlet.MIDlet;

public final class ServerConfig {

    private MIDlet midlet;
    private String registrationId;

    private int status;

    public ServerConfig(MIDlet midlet) {
        this.midlet = midlet;
        this.status = 1;
    }

    public MIDlet getMidlet() {
        return midlet;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
