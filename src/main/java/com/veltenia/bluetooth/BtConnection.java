/*
 * Runs one Bluetooth stream session on its own thread. It idles in 500 ms steps until a URL is
 * set, then opens the connection and wakes whoever waits on the discoverer's lock. It then polls
 * every 100 ms, sending any queued message and reading replies until a "K" is exchanged or an
 * error occurs. attach must be called before start, since run uses the discoverer as soon as the
 * URL appears. Afterwards the streams are closed and run returns, so each instance serves one
 * session.
 */
package com.veltenia.bluetooth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class BtConnection extends Thread {

    private RemoteDevice device;
    private DeviceDiscoverer discoverer;
    /**
     * Written by the discovery callback thread and read by run, hence volatile; run stays idle
     * while it is null.
     */
    private volatile String url;
    
    private String pendingMessage = null;
    private volatile Object writeLock = new Object();
    
    private boolean closing = false;
    private boolean finished = false;
    
    public final void attach(DeviceDiscoverer discoverer, Object remoteDevice) {
        this.discoverer = discoverer;
        this.device = (RemoteDevice)remoteDevice;
        this.device.getBluetoothAddress();
    }
    
    public final RemoteDevice getDevice() {
        return device;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
    
    public void run() {
        while (true) {
            if (!closing) {
                if (url != null) {
                    StreamConnection connection = null;
                    OutputStream out = null;
                    InputStream in = null;
                    DataInputStream din = null;
                    DataOutputStream dout = null;
                    
                    try {
                        connection = (StreamConnection)Connector.open(url);

                        out = connection.openOutputStream();
                        in = connection.openInputStream();
                        din = new DataInputStream(in);
                        dout = new DataOutputStream(out);
    
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        // Setting finished skips the session loop; the close calls below then meet
                        // null streams, and their exceptions are swallowed.
                        finished = true;
                    }

                    // wake the thread waiting on the discoverer's lock
                    
                    synchronized (discoverer.getLock()) {
                        // Notified whether or not the open succeeded, so a waiting thread is
                        // released either way.
                        discoverer.getLock().notify();
                    }
 
                    // writeLock is held only for the send, so it is free during the read and the
                    // sleep. Once closing is seen, "K" replaces any queued message and goes out as
                    // the last message.
                    while (!finished) try {
                        synchronized (writeLock) {
                            if (closing) {
                                pendingMessage = "K";
                                finished = true;
                            }
                            if (pendingMessage != null) {
                                dout.writeUTF(pendingMessage);
                                dout.flush();
                                pendingMessage = null;
                            }
                        }
 
                        // available() keeps readUTF from blocking when nothing has arrived; a "K"
                        // from the peer ends the session, and any other reply is read and dropped.
                        if (!finished && din.available() > 0) {
                            String response = din.readUTF();
                            if (response.equals("K")) {
                                finished = true;
                            }
                        }
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        finished = true;
                        ex.printStackTrace();
                    }
                    
                    closing = true;
                     
                    try {
                        dout.close();
                    } catch (Exception ex) {
                    }
                    try {
                        din.close();
                    } catch (Exception ex) {
                    }
                    try {
                        connection.close();
                    } catch (Exception ex) {
                    }
                    return;
                }                
            }
                
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }
    }
}
